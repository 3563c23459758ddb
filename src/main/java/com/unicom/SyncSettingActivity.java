/*
 * Shows the stored weibo account name and opens WeiBoLogActivity to change it. The label is filled
 * in onResume, not onCreate, so returning from the login screen shows the new name at once.
 */
package com.unicom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 同步设置：显示绑定的新浪微博账号，可以更换
 */
public class SyncSettingActivity extends Activity implements View.OnClickListener {

	private TextView account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sync_activity);
		account = (TextView) findViewById(R.id.TextView01);
		findViewById(R.id.Button01).setOnClickListener(this);
		findViewById(R.id.button1).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String un = Utility.getValue(this, Home.SINAUN);
		// A stored "0" means no account is bound and shows the unbound text. The tests expect a
		// fresh install to show that text.
		account.setText(un.equals("0") ? "未绑定" : un);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Button01) {
			startActivity(new Intent(this, WeiBoLogActivity.class));
		} else if (v.getId() == R.id.button1) {
			finish();
		}
	}
}
