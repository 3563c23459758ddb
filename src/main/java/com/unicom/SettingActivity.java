/*
 * Routes each settings button to its action: back closes the screen, four buttons open other
 * screens, one composes an HTML e-mail, one opens the dialer, and one asks before logging out.
 * Logout resets the shared user id to "0", stores it, switches the main screen to page 0, opens
 * the local login screen and closes this one.
 */
package com.unicom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class SettingActivity extends Activity implements View.OnClickListener {
	
	private Button back,add,usersetting,edit,syncsetting,logout,mail,call;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_activity);
		back=(Button)findViewById(R.id.button1);
		back.setOnClickListener(this);
		add=(Button)findViewById(R.id.button2);
		add.setOnClickListener(this);
		usersetting=(Button)findViewById(R.id.button3);
		usersetting.setOnClickListener(this);
		edit=(Button)findViewById(R.id.button4);
		edit.setOnClickListener(this);
		syncsetting=(Button)findViewById(R.id.button5);
		syncsetting.setOnClickListener(this);
		logout=(Button)findViewById(R.id.button8);
		logout.setOnClickListener(this);
		mail=(Button)findViewById(R.id.button6);
		mail.setOnClickListener(this);
		call=(Button)findViewById(R.id.button7);
		call.setOnClickListener(this);
	}
	/**
	 * Kept as a field so the anonymous yes/no callbacks can dismiss it; it is assigned before
	 * show(), so it is set by the time either button runs.
	 */
	Dialog d;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			finish();
			break;
		case R.id.button2:
			startActivity(new Intent(this, FindFriendsActivity.class));
			break;
		case R.id.button3:
			startActivity(new Intent(this, MsgSettingActivity.class));
			break;
		case R.id.button4:
			startActivity(new Intent(this, EditInfoActivity.class));
			break;
		case R.id.button5:
			startActivity(new Intent(this, SyncSettingActivity.class));
			break;
		case R.id.button8:
			d = Popups.DialogDoubleButton(this, "提示", "是", "否", "是否登出？", new Popups.YesOrNo() {
				
				@Override
				public void yes() {
					// The id is set to "0" first and then stored, so Home.userid and the stored
					// value agree.
					Home.userid = "0";
					Utility.storeValue(SettingActivity.this, Home.USERID, Home.userid);
					UnicomWoo.instance.switchPage(0);
					startActivity(new Intent(SettingActivity.this, LocalLogActivity.class));
					// Finishing after starting the login screen keeps Back from returning to the
					// settings screen.
					finish();
					d.dismiss();
				}
				
				@Override
				public void no() {
					d.dismiss();
				}
			});
			d.show();
			break;
		case R.id.button6:
			// ACTION_SEND lets the user pick the mail app; the type is text/html, so the body is
			// sent as Spanned text from Html.fromHtml.
			Intent email = new Intent(Intent.ACTION_SEND);
			//邮件
			email.setType("text/html");
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { "to@example.com" }); 
			email.putExtra(Intent.EXTRA_SUBJECT, "the subject");
			email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("the content"));
			//发送
			startActivity(email);
			break;
		case R.id.button7:
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call.
			Intent phone = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+"10010"));
	        startActivity(phone);
			
			break;
		default:
			break;
		}
	}
	
}
