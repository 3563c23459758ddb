/*
 * Logs a user in with a name and password and, on success, stores the profile and restarts the
 * main screen. The login button runs check, which trims both fields into u and p and shows a toast
 * for the first empty one. getUserInfo then has PullParser fetch the UserInfo reply from
 * Apis.Login, and its listener posts the first bean to m_handler. There a bean with a UserId is
 * copied into Home's fields, UnicomWoo.instance is finished, a new UnicomWoo is started and this
 * screen closes.
 */
package com.unicom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.unicom.xml.BeanBase;
import com.unicom.xml.PullParser;

import java.util.List;

public class LocalLogActivity extends Activity implements View.OnClickListener {

	private Button bt_back;
	private Button bt_log;
	private Button bt_regist;
	String wrapper = "UserInfo";
	String[] tags = new String[] { "Sex", "UserId", "UserName", "Mobile",
			"AddTime", "Email", "RealName", "UserImgS", "UserImgM", "PicCount",
			"FriendCount", "IsSinaUser" };
	private static final int MSG_LOAD_OVER = 12;
	private EditText un;
	private EditText pw;
	String u;
	String p;

	Handler m_handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			String id = ((BeanBase) msg.obj).getAttribute("UserId");
			if (id == null) {
				Popups.getToast(LocalLogActivity.this, "登录失败");
			} else {
				BeanBase bean = (BeanBase) msg.obj;
				setUserInfo(bean);
				// The running UnicomWoo is closed and a new one started only after setUserInfo, so
				// the new one is created after the Home fields are set.
				UnicomWoo.instance.finish();
				Intent in = new Intent(LocalLogActivity.this, UnicomWoo.class);
				startActivity(in);
				LocalLogActivity.this.finish();
			}
			// Returning false lets Handler go on to its own handleMessage, which does nothing
			// here.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locallog_activity);
		bt_back = (Button) findViewById(R.id.button1);
		bt_log = (Button) findViewById(R.id.logoin_Button);
		bt_regist = (Button) findViewById(R.id.regist_Button);
		un = (EditText) findViewById(R.id.userName_Edit);
		pw = (EditText) findViewById(R.id.password_Edit);

		bt_back.setOnClickListener(this);
		bt_log.setOnClickListener(this);
		bt_regist.setOnClickListener(this);

	}

	/**
	 * Returns false when either trimmed field is empty; the user name is checked first, so at most
	 * one toast shows. It also fills u and p, which onClick passes to getUserInfo, so it must run
	 * first.
	 */
	public boolean check() {
		u = un.getText().toString().trim();
		p = pw.getText().toString().trim();
		boolean result = true;
		if (u.length() == 0) {
			Popups.getToast(this, "用户名不能为空");
			result = false;
		} else if (p.length() == 0) {
			Popups.getToast(this, "密码不能为空");
			result = false;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button1) {
			finish();
		} else if (v.getId() == R.id.logoin_Button) {
			if (check())
				getUserInfo(u, p);
		} else if (v.getId() == R.id.regist_Button) {
			Intent in = new Intent(this, RegistActivity.class);
			startActivity(in);
		}
	}

	/**
	 * un and pw here are the checked strings and shadow the EditText fields of the same names.
	 */
	public void getUserInfo(String un, String pw) {
		String wrapper = "UserInfo";
		String[] tags = new String[] { "Sex", "UserId", "UserName", "Mobile",
				"AddTime", "Email", "RealName", "UserImgS", "UserImgM",
				"PicCount", "FriendCount", "IsSinaUser" };

		new PullParser(this, Apis.Login(un, pw), wrapper,
				tags, new PullParser.PullListener() {
					public void pullOver(List<BeanBase> list, boolean result) {
						// A failed fetch gives an empty list, sent on as a bean without UserId,
						// i.e. a failed login. Posting to m_handler moves the UI work onto the
						// handler's thread.
						m_handler.sendMessage(m_handler.obtainMessage(
								MSG_LOAD_OVER, list.isEmpty() ? new BeanBase() : list.get(0)));
					}
				});
	}

	public void setUserInfo(BeanBase bean) {
		// The user id is the only value also handed to Utility.storeValue under Home.USERID; the
		// other fields are set only in Home.
		Home.userid = bean.getAttribute("UserId");
		Utility.storeValue(this, Home.USERID, Home.userid);
		Home.sex = bean.getAttribute("Sex");
		Home.email = bean.getAttribute("Email");
		Home.mobile = bean.getAttribute("Mobile");
		Home.username = bean.getAttribute("UserName");

	}

}
