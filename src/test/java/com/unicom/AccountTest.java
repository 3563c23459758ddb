/*
 * Robolectric tests for the account screens, run against a test server through JobTestBase
 * helpers. They cover local login and registration with their field checks and offline failures,
 * the login chooser, the weibo binding shown in sync settings, settings navigation and logout,
 * checkbox persistence in message settings, and profile editing.
 */
package com.unicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends JobTestBase {

	@Test
	public void logInChecksFieldsAndPasswordThenRestartsMain() throws Exception {
		// addUser returns the new numeric id, which is later compared with Home.userid as a
		// string.
		int id = server.addUser("Lily陈", "secret");
		// UnicomWoo is started first so the test can check that a successful login finishes it.
		UnicomWoo main = start(UnicomWoo.class);
		LocalLogActivity log = start(LocalLogActivity.class);
		// Field checks show their toast at once and are asserted directly. Results that need a
		// server reply are awaited with waitFor.
		click(log, R.id.logoin_Button);
		assertEquals("用户名不能为空", toast());
		type(log, R.id.userName_Edit, "Lily陈");
		click(log, R.id.logoin_Button);
		assertEquals("密码不能为空", toast());
		type(log, R.id.password_Edit, "wrong");
		click(log, R.id.logoin_Button);
		waitFor(() -> "登录失败".equals(toast()));
		// A wrong password leaves Home.userid at "0", the logged-out value.
		assertEquals("0", Home.userid);
		type(log, R.id.password_Edit, "secret");
		click(log, R.id.logoin_Button);
		waitFor(() -> Home.userid.equals(String.valueOf(id)));
		// A successful login keeps the id both in Home and under USERID, restarts UnicomWoo and
		// closes the login screen.
		assertEquals(String.valueOf(id), Utility.getValue(log, Home.USERID));
		assertEquals("Lily陈", Home.username);
		assertTrue(main.isFinishing());
		assertEquals(".UnicomWoo", target(next(log)));
		assertTrue(log.isFinishing());

		// With the server stopped, the correct credentials must still end in the same failure
		// toast as a wrong password.
		server.stop();
		// Clears the earlier failure toast so that the wait below can only match a new one.
		ShadowToast.reset();
		LocalLogActivity offline = start(LocalLogActivity.class);
		type(offline, R.id.userName_Edit, "Lily陈");
		type(offline, R.id.password_Edit, "secret");
		click(offline, R.id.logoin_Button);
		waitFor(() -> "登录失败".equals(toast()));
	}

	@Test
	public void registerChecksFieldsAndNameThenLogsIn() throws Exception {
		server.addUser("alice", "pw");
		start(UnicomWoo.class);
		RegistActivity reg = start(RegistActivity.class);
		// Registration checks the nickname and then the password. A name already taken is reported
		// by the server with a toast of its own.
		click(reg, R.id.button2);
		assertEquals("昵称不能为空", toast());
		type(reg, R.id.username, "alice");
		click(reg, R.id.button2);
		assertEquals("密码不能为空", toast());
		type(reg, R.id.password, "pw2");
		click(reg, R.id.button2);
		waitFor(() -> "用户名已被使用".equals(toast()));
		type(reg, R.id.username, "Lily陈");
		type(reg, R.id.email, "lily@x.cn");
		type(reg, R.id.essay, "喜欢拍照");
		click(reg, R.id.button2);
		waitFor(() -> !Home.userid.equals("0"));
		assertEquals(Home.userid, Utility.getValue(reg, Home.USERID));
		// The query carries the registered name percent-encoded. The reply confirms that the
		// server stored the email and description with the new id.
		String info = api("Login?userName=Lily%E9%99%88&password=pw2");
		assertTrue(info.contains("<UserId>" + Home.userid + "</UserId>"));
		assertTrue(info.contains("<Email>lily@x.cn</Email>"));
		assertTrue(info.contains("<UserDesc>喜欢拍照</UserDesc>"));
		assertEquals(".UnicomWoo", target(next(reg)));

		String me = Home.userid;
		// A registration that fails offline must leave the previously registered user's id in
		// Home.userid.
		server.stop();
		RegistActivity offline = start(RegistActivity.class);
		type(offline, R.id.username, "Tom");
		type(offline, R.id.password, "pw");
		click(offline, R.id.button2);
		waitFor(() -> "注册失败".equals(toast()));
		assertEquals(me, Home.userid);
	}

	@Test
	public void loginChooserOpensItsThreeScreens() {
		LogActivity log = start(LogActivity.class);
		click(log, R.id.button1);
		assertEquals(".LocalLogActivity", target(next(log)));
		click(log, R.id.button2);
		assertEquals(".WeiBoLogActivity", target(next(log)));
		click(log, R.id.button3);
		assertEquals(".RegistActivity", target(next(log)));
	}

	@Test
	public void weiboAccountIsKeptAndShownInSyncSettings() {
		// Built with a controller rather than start, so the test can pause and resume it and see
		// onResume refresh the account label.
		ActivityController<SyncSettingActivity> sync = Robolectric.buildActivity(SyncSettingActivity.class).setup();
		assertEquals("未绑定", text(sync.get(), R.id.TextView01));
		click(sync.get(), R.id.Button01);
		WeiBoLogActivity weibo = start(WeiBoLogActivity.class, next(sync.get()));
		click(weibo, R.id.logoin_Button);
		assertEquals("用户名不能为空", toast());
		type(weibo, R.id.userName_Edit, "alice@weibo");
		click(weibo, R.id.logoin_Button);
		assertEquals("密码不能为空", toast());
		type(weibo, R.id.password_Edit, "pw");
		click(weibo, R.id.logoin_Button);
		// A valid entry finishes the weibo screen and fills the static fields and the stored
		// password.
		assertTrue(weibo.isFinishing());
		assertEquals("alice@weibo", Home.Sina_un);
		assertEquals("pw", Home.Sina_pd);
		assertEquals("pw", Utility.getValue(weibo, Home.SINAPD));
		sync.pause().resume();
		assertEquals("alice@weibo", text(sync.get(), R.id.TextView01));
	}

	@Test
	public void settingsOpenTheirScreensAndLogOut() {
		login("alice");
		UnicomWoo main = start(UnicomWoo.class);
		// Switching to the person tab first lets the logout check that the main screen goes back
		// to tab 0.
		click(main, R.id.radio_button_person);
		SettingActivity set = start(SettingActivity.class);
		// targets and buttons are parallel arrays: button i must open the screen named in
		// targets[i].
		String[] targets = { ".FindFriendsActivity", ".MsgSettingActivity", ".EditInfoActivity", ".SyncSettingActivity" };
		int[] buttons = { R.id.button2, R.id.button3, R.id.button4, R.id.button5 };
		for (int i = 0; i < buttons.length; i++) {
			click(set, buttons[i]);
			assertEquals(targets[i], target(next(set)));
		}
		click(set, R.id.button6);
		// For the share button, the expected target is the ACTION_SEND action rather than an
		// activity class.
		assertEquals(Intent.ACTION_SEND, target(next(set)));
		click(set, R.id.button7);
		Intent dial = next(set);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The help button uses ACTION_DIAL with a tel: URI, which opens the dialer without placing
		// a call.
		assertEquals("tel:10010", dial.getDataString());

		// Logout asks for confirmation. Accepting resets the id to "0" in memory and in storage,
		// returns the main screen to its first tab, opens the local login screen and closes
		// settings.
		click(set, R.id.button8);
		assertEquals("是否登出？", shadowOf(dialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0", Home.userid);
		assertEquals("0", Utility.getValue(set, Home.USERID));
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertEquals(".LocalLogActivity", target(next(set)));
		assertTrue(set.isFinishing());
	}

	@Test
	public void messageSettingsKeepTheirState() {
		// A second instance reads the stored values, which shows that each toggle is written as it
		// happens; the untouched middle box stays unchecked.
		MsgSettingActivity first = start(MsgSettingActivity.class);
		((CheckBox) first.findViewById(R.id.checkBox1)).setChecked(true);
		((CheckBox) first.findViewById(R.id.checkBox3)).setChecked(true);
		MsgSettingActivity again = start(MsgSettingActivity.class);
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.checkBox2)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox3)).isChecked());
	}

	@Test
	public void editProfileSavesInfoPasswordAndAvatar() throws Exception {
		String me = login("alice");
		// The email is set on the server first, so the edit screen has a known value to load.
		api("UpdateUser?userId=" + me + "&userName=alice&email=alice@x.cn&sex=&realName=&userDesc=");
		EditInfoActivity edit = start(EditInfoActivity.class);
		waitFor(() -> text(edit, R.id.et_nickname).equals("alice"));
		assertEquals("alice@x.cn", text(edit, R.id.tv_email));

		type(edit, R.id.et_nickname, "alice2");
		type(edit, R.id.tv_email, "new@x.cn");
		click(edit, R.id.female);
		type(edit, R.id.et_essay, "爱拍照");
		click(edit, R.id.bt_nickname);
		waitFor(() -> "更改成功".equals(toast()));
		assertTrue(api("GetUser?userId=" + me).contains("<UserName>alice2</UserName><Sex>女</Sex>"));
		assertTrue(api("GetUser?userId=" + me).contains("<Email>new@x.cn</Email>"));
		assertTrue(api("GetUser?userId=" + me).contains("<UserDesc>爱拍照</UserDesc>"));
		// A nickname made of a single space is rejected as empty, and no server call is awaited.
		type(edit, R.id.et_nickname, " ");
		click(edit, R.id.bt_nickname);
		assertEquals("昵称不能为空", toast());

		// The password checks run in order: the new and repeated values must match, the old
		// password must be filled in, and then the server checks that it is correct.
		type(edit, R.id.et_password_new, "n1");
		type(edit, R.id.et_password_again, "n2");
		click(edit, R.id.bt_password);
		assertEquals("两次密码输入不一致", toast());
		type(edit, R.id.et_password_again, "n1");
		click(edit, R.id.bt_password);
		assertEquals("密码不能为空", toast());
		type(edit, R.id.et_password_old, "bad");
		click(edit, R.id.bt_password);
		waitFor(() -> "更改失败".equals(toast()));
		type(edit, R.id.et_password_old, "pw");
		click(edit, R.id.bt_password);
		waitFor(() -> "更改成功".equals(toast()));
		assertTrue(api("Login?userName=alice2&password=n1").contains("<UserId>" + me + "</UserId>"));

		// The avatar comes from a content picker. The result hands back a gallery URI for a photo
		// written to the cache directory, and after upload the server stores the image under the
		// user's id with the .png extension.
		click(edit, R.id.bt_selectpic);
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery(photo(edit.getCacheDir() + "/a.png"))));
		ShadowToast.reset();
		click(edit, R.id.bt_avatar);
		waitFor(() -> "更改成功".equals(toast()));
		assertTrue(api("GetUser?userId=" + me).contains("<UserImgS>" + server.uploadHost() + "unipic/avatar/" + me + ".png</UserImgS>"));
	}

	@Test
	public void editProfileOfAUserTheServerDoesNotKnowShowsNothing() throws Exception {
		// For an id the server does not know, the nickname field stays empty instead of the screen
		// failing.
		Home.userid = "99";
		EditInfoActivity edit = start(EditInfoActivity.class);
		settle();
		assertEquals("", text(edit, R.id.et_nickname));
	}
}
