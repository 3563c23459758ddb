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

import com.unicom.xml.CodeParser;

public class RegistActivity extends Activity implements View.OnClickListener {
	
	private static final int MSG_RST = 0x12;
	private Button bt_back,bt_regist;
	private EditText email,uname,pwd,essay;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_activty);
		bt_back = (Button)findViewById(R.id.button1);
		bt_regist = (Button)findViewById(R.id.button2);
		bt_back.setOnClickListener(this);
		bt_regist.setOnClickListener(this);
		email = (EditText)findViewById(R.id.email);
		uname = (EditText)findViewById(R.id.username);
		pwd = (EditText)findViewById(R.id.password);
		essay = (EditText)findViewById(R.id.essay);
		
	}
	

	

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button1) {
			finish();
		}
		else if (view.getId() == R.id.button2) {
			if (uname.getText().toString().trim().length() == 0){
				Popups.getToast(RegistActivity.this, "昵称不能为空");
			}
			else if (pwd.getText().toString().trim().length() == 0){
				Popups.getToast(RegistActivity.this, "密码不能为空");
			}
			else{
				// Only reached with a non-empty trimmed nickname and password. Both are sent
				// trimmed, as is the e-mail, but the essay is sent as typed. The reply code goes through m_handler,
				// so the toast and screen switch run on the thread that created the handler.
				new CodeParser(this, Apis.AddUser(uname.getText().toString().trim(),pwd.getText().toString().trim(),email.getText().toString().trim(),essay.getText().toString()), "int", new CodeParser.PullListener4Code() {
					
					@Override
					public void pullOver(String code) {
						m_handler.sendMessage(m_handler.obtainMessage(MSG_RST, code));
					}
				});
			}
		}
	}
	
	
	Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_RST) {
				String id = (String)msg.obj;
				// A code of "-1" means the name is taken, and "" that no code came back. Any other code
				// is taken as the new user id.
				if (id.equals("-1")) {
					Popups.getToast(RegistActivity.this, "用户名已被使用");
				}
				else if (id.length() == 0) {
					Popups.getToast(RegistActivity.this, "注册失败");
				}
				else {
					Home.userid = id;
					Utility.storeValue(RegistActivity.this, Home.USERID, id);
					// The running UnicomWoo is closed and a new one started, so it opens with the
					// id just stored.
					UnicomWoo.instance.finish();
					startActivity(new Intent(RegistActivity.this, UnicomWoo.class));
					finish();
				}
			}
			return false;
		}
	});
}
