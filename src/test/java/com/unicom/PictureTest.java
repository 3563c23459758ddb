/*
 * Covers a picture's detail screen, a user's photo page and comments. Likes, votes and comments
 * must change both the screen and the server. Comments are written through InputActivity by the
 * comment helper, whose result intent is handed back to the requesting screen with receiveResult.
 * Server counts are then read back through api.
 */
package com.unicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.xml.BeanBase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PictureTest extends JobTestBase {

	/** Writes a comment through InputActivity, as the screen that asked for it started it. */
	private static Intent comment(Intent in, String text) throws InterruptedException {
		// The given intent carries the extras the asking screen set, such as id or index, so
		// InputActivity posts to the right picture and the result can name the right row.
		InputActivity input = start(InputActivity.class, in);
		type(input, R.id.sendWeiBo_Edit, text);
		click(input, R.id.sendWeiBo_send_Bt);
		waitFor(input::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
		return shadowOf(input).getResultIntent();
	}

	@Test
	public void detailShowsThePictureAndItsActionsChangeTheServer() throws Exception {
		String alice = login("alice");
		// A competition picture by alice, viewed by bob after the next login, so the competition
		// mark should be visible.
		int id = server.addPic(Integer.parseInt(alice), 1, "夕阳", "海边的夕阳", true, png());
		login("bob");
		Intent in = new Intent().putExtra("Id", String.valueOf(id));
		ShowImageActivity show = start(ShowImageActivity.class, in);
		waitFor(() -> text(show, R.id.title).equals("夕阳"));
		assertEquals("海边的夕阳", text(show, R.id.desc));
		assertEquals("alice", text(show, R.id.creater_name));
		assertEquals(View.VISIBLE, show.findViewById(R.id.cansaizuopin).getVisibility());
		// Counts are shown as the number followed by a label.
		assertEquals("0赞", text(show, R.id.bt_zan));
		waitFor(() -> ((ImageView) show.findViewById(R.id.targetImage)).getDrawable() != null);

		click(show, R.id.action_zan);
		waitFor(() -> text(show, R.id.bt_zan).equals("1赞"));
		assertEquals("已赞", text(show, R.id.action_zan));
		click(show, R.id.action_toupiao);
		waitFor(() -> text(show, R.id.bt_toupiao).equals("1投票"));

		click(show, R.id.action_pinglun);
		Intent input = shadowOf(show).getNextStartedActivityForResult().intent;
		shadowOf(show).receiveResult(input, Activity.RESULT_OK, comment(input, "好看"));
		waitFor(() -> text(show, R.id.bt_pinglun).equals("1评论"));
		// After one like, one vote and one comment, the server's counts must each be 1.
		assertTrue(api("GetItemById?id=" + id + "&userId=0").contains("<ZanCount>1</ZanCount><CommentCount>1</CommentCount><VoteCount>1</VoteCount>"));

		click(show, R.id.bt_pinglun);
		Intent comments = next(show);
		assertEquals(".CommentActivity", target(comments));
		assertEquals(String.valueOf(id), comments.getStringExtra("id"));
		click(show, R.id.createrinfo);
		Intent owner = next(show);
		assertEquals(".FriendPageActivity", target(owner));
		assertEquals(alice, owner.getStringExtra("userid"));
		click(show, R.id.back);
		assertTrue(show.isFinishing());
	}

	@Test
	public void featuredPicturesCannotBeVotedFromTheDetail() throws Exception {
		String me = login("alice");
		int id = pic(me, 1, "a");
		// With the xinshang extra the vote action is hidden.
		ShowImageActivity show = start(ShowImageActivity.class, new Intent().putExtra("Id", id + "").putExtra("xinshang", true));
		assertEquals(View.GONE, show.findViewById(R.id.action_toupiao).getVisibility());
	}

	/**
	 * Builds a new row view on each call, so the text reflects the adapter's current item data.
	 */
	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void photoPageActionsRefreshTheirOwnRowAndKeepThePage() throws Exception {
		String alice = login("alice");
		int one = pic(alice, 1, "一");
		pic(alice, 1, "二");
		pic(alice, 1, "三");
		// Alice likes her first picture, which is the last row. That row shows 1 like, but the
		// action label stays unliked for bob, who did not like it.
		api("UserZanPic?userId=" + alice + "&picId=" + one);
		login("bob");
		ActivityController<FriendPageActivity> control = Robolectric.buildActivity(FriendPageActivity.class,
				new Intent().putExtra("userid", alice)).setup();
		FriendPageActivity page = control.get();
		waitFor(() -> count(page, R.id.fotolist) >= 2);
		ListView list = (ListView) page.findViewById(R.id.fotolist);
		// Selecting the last row makes the page fetch its remaining pictures.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> count(page, R.id.fotolist) == 3);
		settle();
		assertEquals("alice", text(page, R.id.name));
		assertEquals("照片\n3", text(page, R.id.foto));
		assertEquals("一", rowText(list, 2, R.id.title));
		assertEquals("1赞", rowText(list, 2, R.id.bt_zan));
		assertEquals("赞", rowText(list, 2, R.id.action_zan));

		// Liking row 0 and voting on row 1 update the counts of those BeanBase items in place.
		list.getAdapter().getView(0, null, list).findViewById(R.id.action_zan).performClick();
		waitFor(() -> "1".equals(((BeanBase) list.getAdapter().getItem(0)).getAttribute("ZanCount")));
		list.getAdapter().getView(1, null, list).findViewById(R.id.action_toupiao).performClick();
		waitFor(() -> "1".equals(((BeanBase) list.getAdapter().getItem(1)).getAttribute("VoteCount")));
		// The other rows keep their order and state, and bob's like shows only on row 0.
		assertEquals("三", rowText(list, 0, R.id.title));
		assertEquals("已赞", rowText(list, 0, R.id.action_zan));
		assertEquals("0投票", rowText(list, 0, R.id.bt_toupiao));
		assertEquals("二", rowText(list, 1, R.id.title));
		assertEquals("赞", rowText(list, 1, R.id.action_zan));

		list.getAdapter().getView(1, null, list).findViewById(R.id.action_pinglun).performClick();
		Intent input = shadowOf(page).getNextStartedActivityForResult().intent;
		// The row position travels in the index extra, so the result can update that row.
		assertEquals(1, input.getIntExtra("index", -1));
		// Pausing before the result and resuming after it follows what a device does when the
		// input screen returns. The page must still hold all three rows afterwards.
		control.pause();
		shadowOf(page).receiveResult(input, Activity.RESULT_OK, comment(input, "赞"));
		control.resume();
		waitFor(() -> count(page, R.id.fotolist) == 3
				&& "1".equals(((BeanBase) list.getAdapter().getItem(1)).getAttribute("CommentCount")));
		settle();
		assertEquals("二", rowText(list, 1, R.id.title));
		assertEquals("1评论", rowText(list, 1, R.id.bt_pinglun));
	}

	@Test
	public void commentsAreListedPageByPage() throws Exception {
		String me = login("alice");
		int id = pic(me, 1, "a");
		for (int i = 1; i <= 10; i++)
			api("AddComments?userId=" + me + "&picId=" + id + "&commentContent=c" + i);
		CommentActivity c = start(CommentActivity.class, new Intent().putExtra("id", id + ""));
		// The first page holds at least 8 comments, and selecting the last row loads the rest.
		waitFor(() -> count(c, R.id.commentList) >= 8);
		ListView list = (ListView) c.findViewById(R.id.commentList);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> count(c, R.id.commentList) == 10);
		settle();
		// Compared as a set, so the order in which pages arrive is not checked.
		Set<String> shown = new HashSet<>();
		for (int i = 0; i < list.getCount(); i++)
			shown.add(((BeanBase) list.getAdapter().getItem(i)).getAttribute("CommentContent"));
		assertEquals(new HashSet<>(Arrays.asList("c1", "c2", "c3", "c4", "c5", "c6", "c7", "c8", "c9", "c10")), shown);
	}

	@Test
	public void emptyCommentIsRefusedAndTextIsStored() throws Exception {
		String me = login("alice");
		int id = pic(me, 1, "a");
		InputActivity input = start(InputActivity.class, new Intent().putExtra("id", id + ""));
		// Whitespace-only text is refused with a toast, and the screen stays open.
		type(input, R.id.sendWeiBo_Edit, "   ");
		click(input, R.id.sendWeiBo_send_Bt);
		assertEquals("评论不能为空！", toast());
		assertTrue(!input.isFinishing());
		// Surrounding spaces are trimmed before storing, and inner spaces are kept.
		comment(new Intent().putExtra("id", id + ""), " Nice 好照片 ");
		assertTrue(api("GetCommentsById?picId=" + id + "&start=1&pagesize=8&userId=0").contains("<CommentContent>Nice 好照片</CommentContent>"));
	}

	@Test
	public void aCommentIsSentOffTheScreenAndAFailedSendSaysSo() throws Exception {
		String me = login("alice");
		int id = pic(me, 1, "a");
		// With the comment reply slowed, the screen does not finish on the click. It finishes with
		// the success toast once the reply arrives.
		server.slow("commentContent=");
		InputActivity slow = start(InputActivity.class, new Intent().putExtra("id", id + ""));
		type(slow, R.id.sendWeiBo_Edit, "慢");
		click(slow, R.id.sendWeiBo_send_Bt);
		assertTrue(!slow.isFinishing());
		waitFor(slow::isFinishing);
		assertEquals("发表成功", toast());

		// With the server gone, sending fails. The failure toast shows, the screen stays open and
		// no OK result is set.
		server.stop();
		InputActivity lost = start(InputActivity.class, new Intent().putExtra("id", id + ""));
		type(lost, R.id.sendWeiBo_Edit, "丢");
		click(lost, R.id.sendWeiBo_send_Bt);
		waitFor(() -> "发表失败".equals(toast()));
		assertTrue(!lost.isFinishing());
		assertTrue(shadowOf(lost).getResultCode() != Activity.RESULT_OK);
	}
}
