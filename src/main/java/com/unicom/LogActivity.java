/*
 * Offers three ways in: button1 opens LocalLogActivity for name-and-password login, button2 opens
 * WeiBoLogActivity and button3 opens RegistActivity. This screen never finishes itself, so it
 * stays under each of them.
 */
package com.unicom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class LogActivity extends Activity implements View.OnClickListener {
	private Button bt_local_log;
	private Button bt_weibo_log;
	private Button bt_regist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.log_activity);
		bt_local_log = (Button) findViewById(R.id.button1);
		bt_weibo_log = (Button) findViewById(R.id.button2);
		bt_regist = (Button) findViewById(R.id.button3);

		bt_local_log.setOnClickListener(this);
		bt_weibo_log.setOnClickListener(this);
		bt_regist.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The braces give each case its own scope, so each can declare its own Intent named in.
		switch (v.getId()) {
		case R.id.button1: {
			Intent in = new Intent(this, LocalLogActivity.class);
			startActivity(in);
		}
			break;
		case R.id.button2: {
			Intent in = new Intent(this, WeiBoLogActivity.class);
			startActivity(in);
		}
			break;
		case R.id.button3: {
			Intent in = new Intent(this, RegistActivity.class);
			startActivity(in);
		}
			break;

		default:
			break;
		}
	}

}
