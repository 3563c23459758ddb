/*
 * Tests the sign-up screen. It takes an email and a Unicom mobile number, has the server send a
 * verification code, and binds the number to the logged-in user once the correct code is entered.
 * The number-prefix and email validators are also checked directly.
 */
package com.unicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;

public class BaomingTest extends JobTestBase {

	@Test
	public void signUpBindsTheMobileWithTheSentCode() throws Exception {
		String me = login("alice");
		BaomingActivity b = start(BaomingActivity.class);
		// The checks run in a fixed order, terms checkbox, then email format, then mobile prefix,
		// each with its own toast.
		click(b, R.id.next);
		assertEquals("请阅读并接受条款", toast());
		((CheckBox) b.findViewById(R.id.checkBox)).setChecked(true);
		type(b, R.id.editemail, "alice@example");
		click(b, R.id.next);
		assertEquals("邮箱不合法", toast());
		type(b, R.id.editemail, "alice@example.com");
		type(b, R.id.editmobile, "13912345678");
		click(b, R.id.next);
		assertEquals("请填写北京联通的手机号码", toast());

		type(b, R.id.editmobile, "13012345678");
		click(b, R.id.next);
		// Confirming the dialog shows the code field at once and asks the server for a code.
		// settle makes sure no second send follows, so exactly one is expected.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, b.findViewById(R.id.yanzhengma).getVisibility());
		waitFor(() -> server.sentCode("13012345678") != null);
		settle();
		assertEquals(1, server.sends("13012345678"));
		String code = server.sentCode("13012345678");

		// A five-digit code is rejected without a server call. The wrong six-digit code below is
		// picked to differ from the real one, and it leaves Home.mobile empty.
		type(b, R.id.editvercode, "12345");
		click(b, R.id.baoming);
		assertEquals(" 验证码不合法", toast());
		type(b, R.id.editvercode, code.equals("000000") ? "111111" : "000000");
		click(b, R.id.baoming);
		settle();
		assertEquals("", Home.mobile);
		type(b, R.id.editvercode, code);
		click(b, R.id.baoming);
		// Success stores the mobile and email in Home and in storage and shows the success dialog;
		// confirming that dialog closes the screen.
		waitFor(() -> Home.mobile.equals("13012345678"));
		assertEquals("alice@example.com", Home.email);
		assertEquals("13012345678", Utility.getValue(b, Home.MOBILE));
		assertEquals("alice@example.com", Utility.getValue(b, Home.EMAIL));
		assertEquals("恭喜您成功报名", shadowOf(dialog()).getTitle().toString());
		assertTrue(api("GetUser?userId=" + me).contains("<Mobile>13012345678</Mobile>"));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(b.isFinishing());
	}

	@Test
	public void aMobileBoundToAnotherUserIsRefused() throws Exception {
		String bob = login("bob");
		// Another user binds the number through the API first, so the screen's attempt must be
		// refused with the already-bound toast.
		api("SendVerify?userId=" + bob + "&mobile=18600000000");
		assertTrue(api("BingUser?userId=" + bob + "&mobile=18600000000&verifyCode=" + server.sentCode("18600000000")).contains("true"));
		login("alice");
		BaomingActivity b = start(BaomingActivity.class);
		((CheckBox) b.findViewById(R.id.checkBox)).setChecked(true);
		type(b, R.id.editemail, "a@b.cn");
		type(b, R.id.editmobile, "18600000000");
		click(b, R.id.next);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "该手机号已经绑定用户，不能再次绑定".equals(toast()));
	}

	@Test
	public void unicomNumbersAreElevenDigitsWithAUnicomPrefix() {
		BaomingActivity b = start(BaomingActivity.class);
		// Accepted numbers are eleven digits starting with one of these prefixes. Ten or twelve
		// digits, another prefix or an empty string fail.
		for (String ok : new String[] { "13012345678", "13112345678", "13212345678", "15512345678", "15612345678", "18612345678" })
			assertTrue(ok, b.isUnicom(ok));
		for (String bad : new String[] { "1301234567", "130123456789", "13912345678", "" })
			assertFalse(bad, b.isUnicom(bad));
	}

	@Test
	public void mailNeedsTextAroundTheAtAndADotAfterIt() {
		// isMail needs text before the @ and a dot after it, with text on both sides of that dot.
		assertTrue(Utility.isMail("a@b.cn"));
		for (String bad : new String[] { "ab.cn", "a@bcn", "@b.cn", "a.b@cn", "a@.cn", "a@b.", "" })
			assertFalse(bad, Utility.isMail(bad));
	}
}
