/*
 * Tests the share feed, the message list and the personal page against the test server. They cover
 * paging as a list is scrolled, and check that tapping an item opens the picture with the matching
 * Id. The expected orders assume picture ids follow creation order, starting at 1.
 */
package com.unicom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.unicom.xml.BeanBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FeedTest extends JobTestBase {

	/**
	 * Reads the Id attribute of the adapter item at the given position.
	 */
	static String id(Activity a, int listId, int position) {
		return ((BeanBase) ((ListView) a.findViewById(listId)).getAdapter().getItem(position)).getAttribute("Id");
	}

	static List<String> ids(Activity a, int listId) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < count(a, listId); i++)
			ids.add(id(a, listId, i));
		return ids;
	}

	/**
	 * A friendship needs a request from a and an acceptance by b.
	 */
	private void befriend(String a, String b) throws Exception {
		api("AddFriend?userId=" + a + "&addFriendId=" + b);
		api("PassFriendAddRequest?userId=" + b + "&addFriendId=" + a);
	}

	@Test
	public void shareFeedHasMyAndMyFriendsPicturesNewestFirst() throws Exception {
		// Nine pictures are made in order: alice's is 1, bob's is 2, carol's is 3, then alice and
		// bob alternate from 4 to 9. carol is not alice's friend, so the feed expects 9 down to 4,
		// then 2 and 1, without 3.
		String alice = login("alice"), bob = login("bob"), carol = login("carol");
		befriend(alice, bob);
		pic(alice, 1, "a1");
		pic(bob, 1, "b1");
		pic(carol, 1, "c1");
		for (int i = 0; i < 3; i++) {
			pic(alice, 2, "a");
			pic(bob, 2, "b");
		}
		Home.userid = alice;
		// Slows the request for the page starting at 4, so the later scrolls happen while that
		// page is still loading.
		server.slow("start=4&");
		ShareActivity share = start(ShareActivity.class);
		ListView list = (ListView) share.findViewById(R.id.sharelist);
		waitFor(() -> count(share, R.id.sharelist) >= 3);
		// Selecting rows near the end of what has loaded brings in more; the waits at 3, 6 and 8
		// rows track each page arriving.
		list.setSelection(2);
		waitFor(() -> count(share, R.id.sharelist) >= 6);
		list.setSelection(5);
		waitFor(() -> count(share, R.id.sharelist) == 8);
		// Lets pending loads finish so that the exact-list check also catches duplicated rows.
		settle();
		assertEquals(Arrays.asList("9", "8", "7", "6", "5", "4", "2", "1"), ids(share, R.id.sharelist));
		tapItem(share, R.id.sharelist, 1);
		Intent show = next(share);
		assertEquals(".ShowImageActivity", target(show));
		assertEquals(id(share, R.id.sharelist, 1), show.getStringExtra("Id"));
		click(share, R.id.search);
		assertEquals(".FindFriendsActivity", target(next(share)));
	}

	@Test
	public void messagesTellWhatOthersDidToMyPictures() throws Exception {
		String alice = login("alice"), bob = login("bob");
		int p = pic(alice, 1, "a");
		api("UserZanPic?userId=" + bob + "&picId=" + p);
		api("AddComments?userId=" + bob + "&picId=" + p + "&commentContent=" + "nice");
		api("UserZanPic?userId=" + alice + "&picId=" + p);
		Home.userid = alice;
		MessageActivity m = start(MessageActivity.class);
		// Two messages are expected because the owner's own zan yields none. The comment, made
		// after the zan, is listed first.
		waitFor(() -> count(m, R.id.messagelist) == 2);
		ListView list = (ListView) m.findViewById(R.id.messagelist);
		assertEquals("bob评论了你的照片：nice", ((BeanBase) list.getAdapter().getItem(0)).getAttribute("Message"));
		assertEquals("bob赞了你的照片", ((BeanBase) list.getAdapter().getItem(1)).getAttribute("Message"));
		tapItem(m, R.id.messagelist, 0);
		assertEquals(String.valueOf(p), next(m).getStringExtra("Id"));
	}

	@Test
	public void myProfileShowsCountsAndPagesMyPhotos() throws Exception {
		String alice = login("alice"), bob = login("bob");
		befriend(bob, alice);
		pic(alice, 1, "a1");
		pic(alice, 1, "a2");
		pic(alice, 1, "a3");
		pic(bob, 1, "b1");
		Home.userid = alice;
		PersonActivity me = start(PersonActivity.class);
		// Counts appear as a label and a number on two lines; here there are three photos and the
		// one friend made above.
		waitFor(() -> text(me, R.id.foto).equals("照片\n3"));
		assertEquals("alice", text(me, R.id.name));
		assertEquals("好友\n1", text(me, R.id.friends));
		waitFor(() -> count(me, R.id.fotolist) >= 2);
		((ListView) me.findViewById(R.id.fotolist)).setSelection(1);
		waitFor(() -> count(me, R.id.fotolist) == 3);
		settle();
		assertEquals(Arrays.asList("3", "2", "1"), ids(me, R.id.fotolist));
		tapItem(me, R.id.fotolist, 0);
		assertEquals(id(me, R.id.fotolist, 0), next(me).getStringExtra("Id"));
		click(me, R.id.setting);
		assertEquals(".SettingActivity", target(next(me)));
		click(me, R.id.friends);
		assertEquals(".FriendsActivity", target(next(me)));

		// With an Id extra the page shows that user instead; bob's only photo was the fourth one
		// created.
		PersonActivity bobs = start(PersonActivity.class, new Intent().putExtra("Id", bob));
		waitFor(() -> text(bobs, R.id.name).equals("bob") && count(bobs, R.id.fotolist) > 0);
		settle();
		assertEquals(Arrays.asList("4"), ids(bobs, R.id.fotolist));
	}
}
