/*
 * Lets the signed-in user (Home.userid) view and change their nickname, email, gender,
 * description, password and avatar picture. onCreate requests the current profile; setUserInfo
 * copies it into Home's static fields and posts MSG_SHOWINFO so that setShow fills the form. Each
 * button validates its own fields and sends its own request, and the outcome comes back as a
 * MSG_SHOWMSG toast through mHandler. Choosing a picture goes through an external picker and
 * onActivityResult, which sets img for the later upload in updateImage.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.unicom.xml.BeanBase;
import com.unicom.xml.CodeParser;
import com.unicom.xml.PostTool;
import com.unicom.xml.PullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class EditInfoActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	private RadioGroup gender;
	private RadioButton male;
	private RadioButton female;
	private ImageView iv_avatar;
	private TextView tv_mobile;
	private EditText et_email;
	private TextView tv_name_mobile;
	private TextView tv_name_email;
	private EditText et_essay;
	private EditText et_password_old;
	private EditText et_password_new;
	private EditText et_password_again;
	private TextView et_nickname;
	private Button bt_nickname;
	private Button bt_passowrd;
	private Button bt_avatar;
	private Button bt_selectpic;
	/**
	 * Gender sent by updateInfo. onCheckedChanged keeps it in step with the radio buttons,
	 * including the setChecked calls setShow makes once the profile loads.
	 */
	private String sex = "男";
	private final static int MSG_SHOWMSG = 90;
	private final static int MSG_SHOWINFO = 91;
	private static final int RST_LOCAL = 18;
	private Button back;
	
	/**
	 * Network callbacks and the upload thread route all UI work through this handler, which is
	 * built on the thread creating the activity. MSG_SHOWMSG toasts the string in obj, and
	 * MSG_SHOWINFO refreshes the form.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msg) {
			if(MSG_SHOWMSG == msg.what){
				Popups.getToast(EditInfoActivity.this, (String)msg.obj);
			}else if(MSG_SHOWINFO == msg.what){
				setShow();
			}
			return false;
		}
	});
	
	/**
	 * Picture file chosen in onActivityResult. It stays null until a pick succeeds, and while it
	 * is null updateImage sends nothing.
	 */
	File img = null;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editinfo_activity);
		
		back = (Button)findViewById(R.id.button1);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		
		gender = (RadioGroup)findViewById(R.id.gender);
		male = (RadioButton)findViewById(R.id.male);
		female = (RadioButton)findViewById(R.id.female);
		
		// Requested before the views below are looked up. setShow only reads them when
		// MSG_SHOWINFO is handled, and that can't happen on this thread until onCreate has
		// returned.
		getUserInfo(Home.userid);
		
		// Attached before the profile is shown, so setShow's setChecked call reaches
		// onCheckedChanged and sex starts as the stored gender.
		gender.setOnCheckedChangeListener(this);
		iv_avatar = (ImageView)findViewById(R.id.avatar);
		tv_name_mobile = (TextView)findViewById(R.id.tv_title__mobile);
		tv_mobile = (TextView)findViewById(R.id.tv_mobile);
		
		tv_name_email = (TextView)findViewById(R.id.tv_title__email);
		et_email = (EditText)findViewById(R.id.tv_email);
		et_essay = (EditText)findViewById(R.id.et_essay);
		et_nickname = (TextView)findViewById(R.id.et_nickname);
		et_password_old = (EditText)findViewById(R.id.et_password_old);
		et_password_new = (EditText)findViewById(R.id.et_password_new);
		et_password_again = (EditText)findViewById(R.id.et_password_again);
		
		bt_nickname = (Button)findViewById(R.id.bt_nickname);
		bt_passowrd = (Button)findViewById(R.id.bt_password);
		bt_avatar = (Button)findViewById(R.id.bt_avatar);
		bt_selectpic = (Button)findViewById(R.id.bt_selectpic);
		
		bt_selectpic.setOnClickListener(this);
		bt_nickname.setOnClickListener(this);
		bt_passowrd.setOnClickListener(this);
		bt_avatar.setOnClickListener(this);
	}
	
	public boolean checkNickname(){
		if(et_nickname.getText().toString().trim().length()==0){
			Popups.getToast(this, "昵称不能为空");
			
			return false;
		}
			
		return true;
	}
	public boolean checkAvatar(){
	
		return true;
	}
	public boolean checkPassword(){
		// The checks run in order: mismatch first, then a blank new password, then a blank old
		// one. Only the trimmed length counts as blank, so "  " typed twice passes the first check
		// and fails the second.
		if(!et_password_new.getText().toString().equals(et_password_again.getText().toString()))
		{
			Popups.getToast(this, "两次密码输入不一致");
			
			return false;
		}else{
		if(et_password_new.getText().toString().trim().length()==0){
			Popups.getToast(this, "密码不能为空");
			
			return false;}
		if(et_password_old.getText().toString().trim().length()==0){
			Popups.getToast(this, "密码不能为空");
			
			return false;}
		}
		
		return true;
	}
	
	public void updateInfo(){
		// Sends nickname, email, sex, an empty string and the description in one UpdateUser
		// request. Only the reply "true" counts as success, and only then is sex stored in
		// Home.sex and persisted with Utility.storeValue under Home.SEX.
		new CodeParser(this,Apis.UpdateUser(Home.userid,et_nickname.getText().toString(),
				et_email.getText().toString(),sex,"",
				et_essay.getText().toString()), "boolean", new CodeParser.PullListener4Code(){
			@Override
			public void pullOver(String authcode) {
				if(authcode.equals("true")){
					Home.sex = sex;
					Utility.storeValue(EditInfoActivity.this, Home.SEX, sex);
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOWMSG,"更改成功"));
				}else{
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOWMSG,"更改失败"));
				}
			}
		});
	}
	
	public void updatePassword(){
		// Sends the old and new passwords in a ChangePassword request. Any reply other than "true"
		// is reported as a failure.
		new CodeParser(this,Apis.ChangePassword(Home.userid, et_password_old.getText().toString(),
				et_password_new.getText().toString()), "boolean", new CodeParser.PullListener4Code(){
			@Override
			public void pullOver(String authcode) {
				if(authcode.equals("true")){
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOWMSG,"更改成功"));
				}else{
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOWMSG,"更改失败"));
				}
			}
		});
	}
	
	/**
	 * Runs on the worker thread started from onClick, so it reports through mHandler instead of
	 * touching views. While img is null, nothing is sent and no toast appears.
	 */
	public void updateImage(){
		 if(img!= null){
		        Part[] part = new Part[2];
		        // Two-part multipart body: the user id as a text field and the picture under the
		        // name "file".
		        part[0] = new StringPart("userId",Home.userid);
		        
				try {
					part[1] = new FilePart("file", img);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOWMSG,"更改失败"));
					return;
				}
				
				String result = PostTool.postData(part, Apis.uploadHost + "unipic/api/updateUserPic.aspx");
				// Only the reply "-1" counts as failure; any other string is reported as success.
				if(!result.equals("-1")){
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOWMSG,"更改成功"));
				}else{
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOWMSG,"更改失败"));
				}
		 }
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_nickname:
			if(checkNickname())
			{ updateInfo();}
			break;
		case R.id.bt_password:
			if(checkPassword())
			{ updatePassword();}
			break;
		case R.id.bt_selectpic:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
			// The picked image returns through onActivityResult with request code RST_LOCAL.
			startActivityForResult(intent,RST_LOCAL);
			break;
		case R.id.bt_avatar:
			// the upload waits on the network, so it runs off the main thread; updateImage reports
			// through mHandler
			if(checkAvatar())
			{ new Thread(new Runnable(){ public void run(){ updateImage(); } }).start();}
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other id leaves sex unchanged.
		if(checkedId == R.id.male){
			sex = "男";
		}else if(checkedId == R.id.female){
			sex = "女";
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK answer to the RST_LOCAL request is used. A cancelled pick leaves img
		// and the preview as they were.
		switch(resultCode)
		{
		case Activity.RESULT_OK:
			switch(requestCode)
			{
			case RST_LOCAL:
				// Previews the chosen URI, then resolves it to a file path for updateImage to
				// upload.
				iv_avatar.setImageURI(data.getData());
				img = new File(Utility.getRealPathFromURI(data.getData(),this));
				break;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void getUserInfo(String id){
		String wrapper = "UserInfo";
		String[] tags = new String[]{ 
				"Sex",
				"UserId",
				"UserName",
				"Mobile",
				"AddTime",
				"Email",
				"RealName",
				"UserImgS",
				"UserImgM",
				"PicCount",
				"FriendCount",
				"IsSinaUser",
				"UserDesc"};
		
		new PullParser(this,Apis.GetUser(id),wrapper,tags,new PullParser.PullListener(){

			@Override
			public void pullOver(List<BeanBase> list, boolean result) {
				// Only the first UserInfo record is used, and only from a reply that holds one.
				if(result && list.size() > 0){
					BeanBase bean = list.get(0);
					setUserInfo(bean);
				}
			}
		});
	}
	
	/**
	 * Copies five of the fetched fields into Home's statics, then posts MSG_SHOWINFO so that
	 * setShow runs on the handler's thread.
	 */
	public void setUserInfo(BeanBase bean){
		Home.sex = bean.getAttribute("Sex");
		Home.email = bean.getAttribute("Email");
		Home.mobile = bean.getAttribute("Mobile");
		Home.username = bean.getAttribute("UserName");
		Home.essay = bean.getAttribute("UserDesc");
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOWINFO));
	}
	
	public void setShow(){
		// A value that matches neither gender leaves both radio buttons as they are.
		if(Home.sex.equals("男"))
		{
			male.setChecked(true);
			female.setChecked(false);
		}
		if(Home.sex.equals("女"))
		{
			male.setChecked(false);
			female.setChecked(true);	
		}
		
		// The avatar comes from Home.avatar, not from the UserImgS field fetched in getUserInfo.
		iv_avatar.setImageDrawable(Home.avatar);
		// A mobile of "0" hides both the mobile and the email rows; otherwise both are filled in.
		if(!Home.mobile.equals("0")){
			tv_mobile.setText(Home.mobile);
			et_email.setText(Home.email);
		}else{
			tv_name_mobile.setVisibility(View.GONE);
			tv_mobile.setVisibility(View.GONE);
			tv_name_email.setVisibility(View.GONE);
			et_email.setVisibility(View.GONE);
		}
		
		et_nickname.setText(Home.username);
		et_essay.setText(Home.essay);
	}
	
}
