/*
 * Exercises the channel browsing screen. It shows a grid of pictures for the current sub-channel,
 * with left and right buttons and horizontal swipes to step between sub-channels, radio buttons to
 * switch sections, a more button for paging, and panels that open other screens. Pictures are put
 * on the server before the screen starts, and the grid is then polled until its adapter holds the
 * expected count. The Id of the first grid item tells which column's listing is shown.
 */
package com.unicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.unicom.xml.BeanBase;

import org.junit.Test;

public class HotTest extends JobTestBase {

	/**
	 * Returns the Id attribute of the first grid item, not a title, so the tests compare it with
	 * picture ids.
	 */
	private static String firstTitle(HotActivity h) {
		return ((BeanBase) ((android.widget.GridView) h.findViewById(R.id.grid)).getAdapter().getItem(0)).getAttribute("Id");
	}

	/**
	 * Sends a down event at fromX and an up event 50 ms later at toX, both at y 100, straight to
	 * the grid with no move events between them. 300 to 100 is a right-to-left swipe.
	 */
	private static void swipe(HotActivity h, float fromX, float toX) {
		View grid = h.findViewById(R.id.grid);
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void channelsListTheirPicturesAndSubChannelsMove() throws Exception {
		String me = login("alice");
		// One picture per column 1 to 5, in column order. An extra competition entry then goes
		// into column 2, so that column's first item is expected to be the newer entry rather than
		// its own picture.
		for (int column = 1; column <= 5; column++)
			pic(me, column, "c" + column);
		int entry = server.addPic(Integer.parseInt(me), 2, "赛", "", true, png());
		HotActivity h = start(HotActivity.class);
		// The screen opens on column 1, whose only picture has Id 1.
		waitFor(() -> count(h, R.id.grid) == 1);
		assertEquals("1", firstTitle(h));

		// Pressing left on the first sub-channel keeps it on the first one.
		click(h, R.id.left);
		assertEquals("家有萌宝", text(h, R.id.subtitle));
		for (int i = 2; i <= 5; i++) {
			click(h, R.id.right);
			// Copied into a fresh local so the lambda captures a value that does not change. The
			// expected first Id is the entry for column 2, and the column number for the others.
			int column = i;
			waitFor(() -> count(h, R.id.grid) > 0 && firstTitle(h).equals(String.valueOf(column == 2 ? entry : column)));
		}
		assertEquals("乒临城下", text(h, R.id.subtitle));
		// Pressing right on the last sub-channel leaves it there.
		click(h, R.id.right);
		assertEquals("乒临城下", text(h, R.id.subtitle));
		// From the last sub-channel, the two swipe directions step one place in opposite
		// directions: the first changes the subtitle, and the second brings it back.
		swipe(h, 300, 100);
		assertEquals("雷人囧图", text(h, R.id.subtitle));
		swipe(h, 100, 300);
		assertEquals("乒临城下", text(h, R.id.subtitle));
		// Lets the loads started by the swipes finish before the section changes.
		settle();

		click(h, R.id.radio_button2);
		assertEquals("今日排行", text(h, R.id.subtitle));
		// The ranking section lists all six pictures on the server.
		waitFor(() -> count(h, R.id.grid) == 6);
		// Three more right presses reach the last ranking sub-channel.
		click(h, R.id.right);
		click(h, R.id.right);
		click(h, R.id.right);
		assertEquals("月排行", text(h, R.id.subtitle));
		settle();

		click(h, R.id.radio_button3);
		assertEquals("佳作欣赏", text(h, R.id.subtitle));
		// The third section hides the left button and lists only the competition entry. Tapping it
		// passes the xinshang flag to the detail screen.
		assertEquals(View.GONE, h.findViewById(R.id.left).getVisibility());
		waitFor(() -> count(h, R.id.grid) == 1);
		tapItem(h, R.id.grid, 0);
		Intent show = next(h);
		assertEquals(".ShowImageActivity", target(show));
		assertEquals(String.valueOf(entry), show.getStringExtra("Id"));
		assertTrue(show.getBooleanExtra("xinshang", false));
	}

	@Test
	public void aListingThatAnswersLateIsNotMixedIntoTheNextOne() throws Exception {
		String me = login("alice");
		for (int column = 1; column <= 3; column++)
			pic(me, column, "c" + column);
		HotActivity h = start(HotActivity.class);
		waitFor(() -> count(h, R.id.grid) == 1);
		// Slows only the column 2 listing, so two quick right presses reach column 3 while column
		// 2's reply is still pending.
		server.slow("columnId=2&");
		click(h, R.id.right);
		click(h, R.id.right);
		waitFor(() -> count(h, R.id.grid) > 0);
		// Waits so the slowed reply has its chance to arrive. The grid must then still hold column
		// 3's single picture, not rows from the late column 2 answer.
		Thread.sleep(600);
		settle();
		assertEquals(1, count(h, R.id.grid));
		assertEquals("3", firstTitle(h));
	}

	@Test
	public void moreLoadsTheNextPage() throws Exception {
		String me = login("alice");
		// 20 pictures in one column. The first page holds 16, newest first, so item 0 has Id 20,
		// and more brings the remaining 4.
		for (int i = 0; i < 20; i++)
			pic(me, 1, "p" + i);
		HotActivity h = start(HotActivity.class);
		waitFor(() -> count(h, R.id.grid) == 16);
		assertEquals("20", firstTitle(h));
		click(h, R.id.bt_more);
		waitFor(() -> count(h, R.id.grid) == 20);
	}

	@Test
	public void tutorialAndEventPanels() {
		HotActivity h = start(HotActivity.class);
		// The tutorial panel replaces the grid, and the event panel hides the sub-channel bar.
		click(h, R.id.radio_button4);
		assertEquals(View.VISIBLE, h.findViewById(R.id.pdf).getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.grid).getVisibility());
		click(h, R.id.radio_button5);
		assertEquals(View.VISIBLE, h.findViewById(R.id.relativeLayout1).getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.subtop).getVisibility());

		click(h, R.id.hjt);
		// The board screen is started from the intent that the click produced, so it receives the
		// extras the hot screen chose for that event.
		BoardActivity board = start(BoardActivity.class, next(h));
		assertEquals("沃活动-红镜头", text(board, R.id.title));
		assertTrue(text(board, R.id.text).contains("红镜头"));
		click(h, R.id.plcx);
		board = start(BoardActivity.class, next(h));
		assertEquals("沃活动-乒临城下", text(board, R.id.title));
		click(board, R.id.back);
		// Back finishes the board screen.
		assertTrue(board.isFinishing());
		click(h, R.id.baoming);
		assertEquals(".BaomingActivity", target(next(h)));
	}
}
