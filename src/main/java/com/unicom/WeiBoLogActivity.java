/*
 * Collects a weibo user name and password and checks that both are non-empty after trimming. On
 * success it keeps them in Home's static fields and stores them under SINAUN and SINAPD, then
 * closes.
 */
package com.unicom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

/**
 * 新浪微博账号：保存在 Home 和 SINAUN、SINAPD 中（不连接微博服务）
 */
public class WeiBoLogActivity extends Activity implements View.OnClickListener {

	private EditText un;
	private EditText pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibolog_activity);
		un = (EditText) findViewById(R.id.userName_Edit);
		pw = (EditText) findViewById(R.id.password_Edit);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.logoin_Button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button1) {
			finish();
		} else if (v.getId() == R.id.logoin_Button) {
			String u = un.getText().toString().trim();
			String p = pw.getText().toString().trim();
			// The name is checked before the password, so with both fields empty only the name
			// toast appears and nothing is saved.
			if (u.length() == 0) {
				Popups.getToast(this, "用户名不能为空");
			} else if (p.length() == 0) {
				Popups.getToast(this, "密码不能为空");
			} else {
				// The static fields serve the running process. The stored values are what
				// SyncSettingActivity reads on resume to show the account.
				Home.Sina_un = u;
				Home.Sina_pd = p;
				Utility.storeValue(this, Home.SINAUN, u);
				Utility.storeValue(this, Home.SINAPD, p);
				finish();
			}
		}
	}
}
