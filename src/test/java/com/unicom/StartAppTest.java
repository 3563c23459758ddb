package com.unicom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAppTest extends JobTestBase {

	@Test
	public void mainScreenRestoresLoginAndListsHotPictures() throws Exception {
		String me = login("alice");
		pic(me, 1, "猫");
		pic(me, 2, "狗");
		Home.userid = "";
		UnicomWoo main = start(UnicomWoo.class);
		assertEquals(me, Home.userid);
		assertEquals("首页", text(main, R.id.radio_button_hot));
		assertEquals("分享", text(main, R.id.radio_button_share));
		assertEquals("消息", text(main, R.id.radio_button_message));
		assertEquals("我的", text(main, R.id.radio_button_person));
		assertEquals("拍照", text(main, R.id.shuter_button));
		TabHost tabs = main.getTabHost();
		Intent hot = shadowOf(shadowOf(tabs).getSpecByTag("hot")).getContentAsIntent();
		HotActivity h = Robolectric.buildActivity(HotActivity.class, hot).setup().get();
		GridView grid = (GridView) h.findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("家有萌宝", text(h, R.id.subtitle));
	}

	@Test
	public void noSavedLoginMeansLoggedOut() {
		Home.userid = "";
		start(UnicomWoo.class);
		assertEquals("0", Home.userid);
	}
}
