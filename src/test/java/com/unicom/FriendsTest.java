/*
 * Drives the friends screens end to end against the stub web service that JobTestBase starts.
 * Users are created with login, and friend relations are made directly through api calls. Screens
 * are then started and polled with waitFor until their lists fill from the server, and list
 * contents are read as BeanBase items from the adapters. Navigation is checked by reading each
 * started Intent with next. Because login leaves Home.userid on the last user created, a test sets
 * it to the viewing user before starting a screen.
 */
package com.unicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.unicom.xml.BeanBase;

import java.util.Arrays;

import org.junit.Test;

public class FriendsTest extends JobTestBase {

	/**
	 * Reads the UserName attribute of the adapter item at position. The casts assume the view is a
	 * ListView whose adapter holds BeanBase items.
	 */
	private static String name(android.app.Activity a, int listId, int position) {
		return ((BeanBase) ((ListView) a.findViewById(listId)).getAdapter().getItem(position)).getAttribute("UserName");
	}

	@Test
	public void friendsListOpensProfilesAndTheOtherScreens() throws Exception {
		// Each login call points Home.userid at the user it creates, so after this line it holds
		// bob's id until it is set back to alice below.
		String alice = login("alice"), bob = login("bob");
		// A request from alice followed by bob's approval makes the two friends on the server
		// before any screen opens, so alice's list should hold exactly one row.
		api("AddFriend?userId=" + alice + "&addFriendId=" + bob);
		api("PassFriendAddRequest?userId=" + bob + "&addFriendId=" + alice);
		Home.userid = alice;
		FriendsActivity friends = start(FriendsActivity.class);
		// The list is filled from a worker thread, so its count is polled rather than read once.
		waitFor(() -> count(friends, R.id.friendlist) == 1);
		assertEquals("bob", name(friends, R.id.friendlist, 0));
		click(friends, R.id.addfriends);
		// next removes the oldest unread started intent, so reading it right after each click
		// pairs every click with the screen that click opened.
		assertEquals(".FindFriendsActivity", target(next(friends)));
		click(friends, R.id.handle);
		assertEquals(".BuddyRequestActivity", target(next(friends)));
		tapItem(friends, R.id.friendlist, 0);
		Intent other = next(friends);
		assertEquals(".OtherInfoActivity", target(other));
		// The profile screen receives the tapped friend's user id in the Id extra.
		assertEquals(bob, other.getStringExtra("Id"));

		// With an Id extra the screen lists that user's friends and hides the add button. Seeing
		// alice in bob's list shows that the accepted request links both sides.
		FriendsActivity bobs = start(FriendsActivity.class, new Intent().putExtra("Id", bob));
		assertEquals(View.GONE, bobs.findViewById(R.id.addfriends).getVisibility());
		waitFor(() -> count(bobs, R.id.friendlist) == 1);
		assertEquals("alice", name(bobs, R.id.friendlist, 0));
	}

	@Test
	public void findFriendsSearchesByKeyword() throws Exception {
		login("alice");
		String bob = login("bob");
		login("bobby");
		FindFriendsActivity find = start(FindFriendsActivity.class);
		// A search with an empty keyword gets a fixed settle time instead of a condition, because
		// the expected outcome is that nothing arrives.
		click(find, R.id.button1);
		settle();
		assertEquals(0, count(find, R.id.rstlist));
		// The keyword matches bob and bobby but not alice, giving two rows with bob first.
		type(find, R.id.keyword, "bob");
		click(find, R.id.button1);
		waitFor(() -> count(find, R.id.rstlist) == 2);
		assertEquals("bob", name(find, R.id.rstlist, 0));
		tapItem(find, R.id.rstlist, 0);
		assertEquals(bob, next(find).getStringExtra("Id"));
	}

	@Test
	public void friendRequestsAreAcceptedOrRefused() throws Exception {
		String alice = login("alice"), bob = login("bob"), carol = login("carol");
		// Two pending requests to alice, from bob and then carol, so the request list should hold
		// two rows, with bob's at position 0.
		api("AddFriend?userId=" + bob + "&addFriendId=" + alice);
		api("AddFriend?userId=" + carol + "&addFriendId=" + alice);
		Home.userid = alice;
		BuddyRequestActivity req = start(BuddyRequestActivity.class);
		waitFor(() -> count(req, R.id.messagelist) == 2);
		tapItem(req, R.id.messagelist, 0);
		// The dialog text starts with the requester's name, confirming that row 0 is bob's
		// request.
		assertEquals("bob 请求添加您为好友", shadowOf(dialog()).getMessage().toString());
		// Replies to addresses containing this text are slowed, so the check that follows sees the
		// server before the accept request completes: accepting must not block the main thread,
		// and the friendship is not there yet.
		server.slow("addFriendId=");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(!api("GetFriends?userId=" + alice).contains("bob"));
		// Once the accept completes, its row leaves the list and each user appears in the other's
		// friend list.
		waitFor(() -> count(req, R.id.messagelist) == 1);
		assertTrue(api("GetFriends?userId=" + alice).contains("<UserName>bob</UserName>"));
		assertTrue(api("GetFriends?userId=" + bob).contains("<UserName>alice</UserName>"));
		tapItem(req, R.id.messagelist, 0);
		// Refusing carol's request also removes its row but adds no friendship.
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> count(req, R.id.messagelist) == 0);
		assertTrue(!api("GetFriends?userId=" + alice).contains("carol"));
	}

	@Test
	public void otherUsersProfileFollowsAndUnfollows() throws Exception {
		String bob = login("bob");
		// Three pictures in column 1 for bob. The list is expected to show them in descending Id
		// order.
		pic(bob, 1, "b1");
		pic(bob, 1, "b2");
		pic(bob, 1, "b3");
		// Logging in alice last makes her the viewer whose follow state is checked below.
		String alice = login("alice");
		OtherInfoActivity other = start(OtherInfoActivity.class, new Intent().putExtra("Id", bob));
		waitFor(() -> text(other, R.id.name).equals("bob"));
		assertEquals("关注", text(other, R.id.guanzhu));
		// The friends view shows a label and a count separated by a newline; bob has no friends,
		// so the count is 0.
		assertEquals("好友\n0", text(other, R.id.friends));
		// The first load brings at least two rows. Moving the selection to row 1 leads the list to
		// fetch the rest, and the test then waits for all three.
		waitFor(() -> count(other, R.id.fotolist) >= 2);
		((ListView) other.findViewById(R.id.fotolist)).setSelection(1);
		waitFor(() -> count(other, R.id.fotolist) == 3);
		settle();
		assertEquals(Arrays.asList("3", "2", "1"), FeedTest.ids(other, R.id.fotolist));
		tapItem(other, R.id.fotolist, 2);
		// Tapping the last row opens a screen with that row's Id.
		assertEquals(FeedTest.id(other, R.id.fotolist, 2), next(other).getStringExtra("Id"));

		// Follow and unfollow are toggled by the same button. Its text flips only after the server
		// answers, and GetUserById reports IsConcern for alice viewing bob.
		click(other, R.id.guanzhu);
		waitFor(() -> text(other, R.id.guanzhu).equals("取消关注"));
		assertEquals("关注成功", toast());
		assertTrue(api("GetUserById?id=" + bob + "&userId=" + alice).contains("<IsConcern>true</IsConcern>"));
		click(other, R.id.guanzhu);
		waitFor(() -> text(other, R.id.guanzhu).equals("关注"));
		assertTrue(api("GetUserById?id=" + bob + "&userId=" + alice).contains("<IsConcern>false</IsConcern>"));
		click(other, R.id.friends);
		assertEquals(bob, next(other).getStringExtra("Id"));

		// An id with no user on the server leaves the name blank. Any worker thread crash here
		// would fail the test in stopServer.
		OtherInfoActivity nobody = start(OtherInfoActivity.class, new Intent().putExtra("Id", "99"));
		settle();
		assertEquals("", text(nobody, R.id.name));
	}
}
