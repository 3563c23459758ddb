/*
 * Runs a two-step sign-up screen. next() checks the terms checkbox, the email and an 11-digit
 * mobile number; after the user confirms a dialog, it requests a verification code and swaps the
 * form to the code-entry row. baoming() then sends the mobile number and the six-character code. A
 * "true" reply is passed to mhandler, which saves the mobile and email into Home's static fields
 * and stored values and shows a success dialog that closes the screen. The parser callbacks never
 * touch views directly; they post messages to the two handlers, which run on the thread that built
 * the activity.
 */
package com.unicom;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.unicom.xml.CodeParser;

public class BaomingActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Mirrors the checkbox through onCheckedChanged, and next() reads this field instead of
	 * querying the view.
	 */
	private boolean isChecked = false;
	private Button back, next, baoming;
	private TextView baominxuzhi;
	private EditText nickname, mobile, email, editvercode;
	private TableRow yanzhengma;
	private CheckBox checkbox;
	Dialog d;
	private static final int MSG_COMPELETE = 0x0021;
	private static final int MSG_SHOWMSG = 0x005a;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baoming_activity);
		baominxuzhi = (TextView) findViewById(R.id.baominxuzhi);
		back = (Button) findViewById(R.id.back);
		next = (Button) findViewById(R.id.next);
		yanzhengma = (TableRow) findViewById(R.id.yanzhengma);
		checkbox = (CheckBox) findViewById(R.id.checkBox);
		checkbox.setOnCheckedChangeListener(this);
		baoming = (Button) findViewById(R.id.baoming);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		baoming.setOnClickListener(this);
		
		nickname = (EditText) findViewById(R.id.editText2);
		// Prefilled from Home.username; neither request sends this field's text.
		nickname.setText(Home.username);
		mobile = (EditText) findViewById(R.id.editmobile);
		email = (EditText) findViewById(R.id.editemail);
		editvercode = (EditText) findViewById(R.id.editvercode);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			next();
			break;
		case R.id.baoming:
			baoming();
			break;
		}
	}

	public void baoming() {
		// Only the length is checked, so any six characters, digits or not, are sent. A shorter or
		// longer entry only shows a toast.
		if (editvercode.getText().toString().length() != 6)
			Popups.getToast(this, " 验证码不合法");
		else {
			new CodeParser(this, Apis.BingUser(Home.userid, mobile.getText()
					.toString(), editvercode.getText().toString()), "boolean",
					new CodeParser.PullListener4Code() {

						@Override
						public void pullOver(String code) {
							// Any reply other than "true" ends here with no message posted, and
							// the form stays open.
							if (code.equals("true")){
								mhandler.sendMessage(mhandler
										.obtainMessage(MSG_COMPELETE));
							}
						}

					});
		}
	}

	public void next() {
		// The checks run in order and stop at the first failure, so each tap shows at most one
		// toast.
		if (!isChecked)
			Popups.getToast(this, "请阅读并接受条款");
		else if (!Utility.isMail(email.getText().toString()))
			Popups.getToast(this, "邮箱不合法");
		else if (!isUnicom(mobile.getText().toString()))
			Popups.getToast(this, "请填写北京联通的手机号码");
		else {
			d = Popups.DialogDoubleButton(this, "提示", "是", "否",
					"我们将给你下发验证码短信，请您将收到的验证码填写到验证码区域，完成报名",
					new Popups.YesOrNo() {

						@Override
						public void yes() {
							// the parser sends the one verify request, on its own thread
								new CodeParser(BaomingActivity.this,
										Apis.SendVerify(Home.userid, mobile.getText().toString()),
										"boolean",
										new CodeParser.PullListener4Code() {

											@Override
											public void pullOver(String code) {
												// A reply other than "true" shows a toast saying the
												// number is already bound to a user. By then the
												// form has already switched to code entry.
												if (!code.equals("true")) {
													Message msgShowMsg = mHandler.obtainMessage(MSG_SHOWMSG, "该手机号已经绑定用户，不能再次绑定");
													mHandler.sendMessage(msgShowMsg);
												}

											}

										});
							// The view swap runs right after the request starts and does not wait
							// for its reply.
							next.setVisibility(View.GONE);
							checkbox.setVisibility(View.GONE);
							yanzhengma.setVisibility(View.VISIBLE);
							baoming.setVisibility(View.VISIBLE);
							baominxuzhi.setVisibility(View.GONE);
							d.dismiss();
						}

						@Override
						public void no() {
							d.dismiss();
						}
					});
			d.show();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.isChecked = isChecked;
	}

	Handler mhandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_COMPELETE) {
				Home.mobile = mobile.getText().toString();
				Home.email = email.getText().toString();
				Utility.storeValue(BaomingActivity.this, Home.MOBILE, Home.mobile);
				Utility.storeValue(BaomingActivity.this, Home.EMAIL, Home.email);
				Popups.DialogSingleButton(BaomingActivity.this, "恭喜您成功报名", "赶快去拍照提交作品吧",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
			}
			// Returning false lets the Handler's own handleMessage run afterwards; the default one
			// does nothing.
			return false;
		}
	});

	// Accepts 11-digit numbers starting with one of the listed carrier prefixes
	public boolean isUnicom(String number) {
		String[] pre = { "130", "131", "132", "155", "156", "186" };
		// For example, "13012345678" has 11 characters and starts with "130", so it passes.
		// "1301234567" fails the length test before any prefix is tried.
		if (number.length() == 11)
			for (int i = 0; i < pre.length; i++) {
				if (number.startsWith(pre[i]))
					return true;
			}
		return false;
	}

	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (MSG_SHOWMSG == msg.what) {
				Popups.getToast(BaomingActivity.this, (String) msg.obj);
			}
			return false;
		}
	});

}
