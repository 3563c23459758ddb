/*
 * Robolectric tests of the UnicomWoo main screen: it restores the saved login into Home.userid,
 * labels its bottom tabs, sends logged-out users to login, switches tabs for logged-in users and
 * confirms before exiting on back.
 */
package com.unicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAppTest extends JobTestBase {

	@Test
	public void mainScreenRestoresLoginAndListsHotPictures() throws Exception {
		String me = login("alice");
		pic(me, 1, "猫");
		pic(me, 2, "狗");
		// Clearing the id first means the later check shows that starting UnicomWoo restored it
		// from the login.
		Home.userid = "";
		UnicomWoo main = start(UnicomWoo.class);
		assertEquals(me, Home.userid);
		assertEquals("首页", text(main, R.id.radio_button_hot));
		assertEquals("分享", text(main, R.id.radio_button_share));
		assertEquals("消息", text(main, R.id.radio_button_message));
		assertEquals("我的", text(main, R.id.radio_button_person));
		assertEquals("拍照", text(main, R.id.shuter_button));
		// The tab spec only holds the hot page's intent, so the test builds HotActivity from that
		// intent itself to reach its grid.
		Intent hot = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("hot")).getContentAsIntent();
		HotActivity h = Robolectric.buildActivity(HotActivity.class, hot).setup().get();
		GridView grid = (GridView) h.findViewById(R.id.grid);
		// Two pictures were added but one is expected, so the hot list shows only part of them;
		// waitFor allows for the list loading later.
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("家有萌宝", text(h, R.id.subtitle));
	}

	@Test
	public void loggedOutTabsAndCameraAskForLogin() {
		Home.userid = "";
		UnicomWoo main = start(UnicomWoo.class);
		// With no one logged in, starting turns the empty id into "0".
		assertEquals("0", Home.userid);
		// Each locked control must show the login prompt, leave the hot tab checked and, on yes,
		// open LocalLogActivity.
		for (int id : new int[] { R.id.radio_button_share, R.id.radio_button_message, R.id.radio_button_person, R.id.shuter_button }) {
			click(main, id);
			assertEquals("您还没有登录，请登录", shadowOf(dialog()).getMessage().toString());
			assertTrue(((RadioButton) main.findViewById(R.id.radio_button_hot)).isChecked());
			answer(DialogInterface.BUTTON_POSITIVE);
			assertEquals(".LocalLogActivity", target(next(main)));
		}
		assertEquals(0, main.getTabHost().getCurrentTab());
	}

	@Test
	public void loggedInTabsSwitchPages() {
		login("alice");
		UnicomWoo main = start(UnicomWoo.class);
		click(main, R.id.radio_button_person);
		// The person tab is index 3.
		assertEquals(3, main.getTabHost().getCurrentTab());
		main.setTab(new Intent(main, ShareActivity.class));
		assertEquals("share", main.getTabHost().getCurrentTabTag());
		click(main, R.id.shuter_button);
		assertEquals(".PopMenuActivity", target(next(main)));
	}

	@Test
	public void backKeyAsksBeforeLeaving() {
		UnicomWoo main = start(UnicomWoo.class);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出吗?", shadowOf(dialog()).getMessage().toString());
		// No keeps the activity open; the second back press answered yes finishes it.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(!main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
