/*
 * Hosts the app's main screen: a tab host with its own tab strip hidden and a bottom radio group
 * that switches tabs instead, plus a shutter button that opens a pop-up menu. onCreate reads the
 * stored user id into Home.userid, binds the buttons, then builds the tabs. judeLog gates every
 * tab but "hot" and the shutter button behind that id. The back key always goes through an exit
 * confirmation dialog.
 */
package com.unicom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.unicom.xml.BeanBase;

import java.lang.reflect.Field;
import java.util.HashMap;

public class UnicomWoo extends TabActivity implements RadioGroup.OnCheckedChangeListener{
	private TabHost mTabhost;
	private TabWidget mTabWiget;
	/**
	 * Maps each tab tag to the intent that fills that tab; setTab searches it to find a tab from
	 * an intent.
	 */
	private HashMap<String, Intent> mIntentMap;
	private HashMap<String, TabHost.TabSpec> mTabMap;
	private RadioButton bt_hot;
	private RadioButton bt_share;
	private RadioButton bt_message;
	private RadioButton bt_person;
	private Button bt_shuter;
	private Button camera;
	private RadioGroup main_rg;
	Dialog dialog;
	/**
	 * Set at the end of onCreate, so it refers to the most recently created instance.
	 */
	public static UnicomWoo instance;

	/**
	 * Evaluated once, when the class loads: the external storage directory followed by
	 * "/camera.jpg".
	 */
	public static final String SD_CARD_TEMP_PHOTO_PATH=Environment.getExternalStorageDirectory()+"/camera.jpg";

	public void onCreate(Bundle b) {
		super.onCreate(b);
		// getValue returns "0" for a missing key, so a user who never stored an id reads as "0",
		// which judeLog treats as logged out.
		Home.userid = Utility.getValue(this, Home.USERID);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main);
		bt_hot = (RadioButton) findViewById(R.id.radio_button_hot);			//最新、精华和个人中心和消息按钮
		bt_share = (RadioButton) findViewById(R.id.radio_button_share);
		bt_shuter = (Button) findViewById(R.id.shuter_button);
		bt_message = (RadioButton) findViewById(R.id.radio_button_message);
		bt_person = (RadioButton) findViewById(R.id.radio_button_person);
		main_rg = (RadioGroup) findViewById(R.id.main_bottom);
		main_rg.setOnCheckedChangeListener(this);
		bt_shuter.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// 相机按钮
				if (judeLog(UnicomWoo.this)) {
					startActivity(new Intent(UnicomWoo.this,
							PopMenuActivity.class));
				}
			}

		});
		// setWidget and initTab both work on mTabhost, so it must be fetched first.
		mTabhost = getTabHost();
		setWidget();
		initTab();

		instance = this;

	}

	/**
	 * Hides the tab widget so only the radio group drives navigation. It also turns off its bottom
	 * strip through reflection; any reflection failure is printed and ignored.
	 */
	private void setWidget() {
		mTabWiget = mTabhost.getTabWidget();
		mTabWiget.setVisibility(View.GONE);
		try {
			Field field = mTabWiget.getClass().getDeclaredField("mDrawBottomStrips");
			field.setAccessible(true);
			field.setBoolean(mTabWiget, false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		for (int index = 0; index < mTabWiget.getChildCount(); index++) {

			mTabWiget.getChildTabViewAt(index).setBackgroundDrawable(null);

		}
	}

	/**
	 * Adds five tabs in a fixed order, and that order sets the indices switchPage uses: hot=0,
	 * share=1, message=2, person=3, showimage=4. The showimage tab reuses the person icon and has
	 * no radio button.
	 */
	public void initTab() {
		mTabMap = new HashMap<String, TabHost.TabSpec>();
		Intent hotIntent = new Intent();
		hotIntent.setClass(this, HotActivity.class);
		Intent shareIntent = new Intent();
		shareIntent.setClass(this, ShareActivity.class);
		Intent cameraIntent = new Intent();
		cameraIntent.setClass(this, CameraActivity.class);
		Intent messageIntent = new Intent();
		messageIntent.setClass(this, MessageActivity.class);
		Intent personIntent = new Intent();
		personIntent.setClass(this, PersonActivity.class);
		Intent showImageIntent = new Intent();
		showImageIntent.setClass(this, ShowImageActivity.class);
		Drawable hotDrawable = getResources().getDrawable(R.drawable.hot_png);
		Drawable shareDrawable = getResources().getDrawable(R.drawable.share_png);
		Drawable messageDrawable = getResources().getDrawable(R.drawable.message_png);
		Drawable personDrawable = getResources().getDrawable(R.drawable.person_png);

		TabHost.TabSpec spechot = mTabhost.newTabSpec("hot").setContent(hotIntent).setIndicator("", hotDrawable);
		TabHost.TabSpec specShare = mTabhost.newTabSpec("share").setContent(shareIntent).setIndicator("", shareDrawable);
		TabHost.TabSpec specMessage = mTabhost.newTabSpec("message").setContent(messageIntent).setIndicator("", messageDrawable);
		TabHost.TabSpec specPerson = mTabhost.newTabSpec("person").setContent(personIntent).setIndicator("", personDrawable);
		TabHost.TabSpec specShowImage = mTabhost.newTabSpec("showimage").setContent(showImageIntent).setIndicator("", personDrawable);
		mTabhost.addTab(spechot);
		mTabhost.addTab(specShare);
		mTabhost.addTab(specMessage);
		mTabhost.addTab(specPerson);
		mTabhost.addTab(specShowImage);
		// tab tags by the intents that fill them, for setTab
		mIntentMap = new HashMap<String, Intent>();
		mIntentMap.put("hot", hotIntent);
		mIntentMap.put("share", shareIntent);
		mIntentMap.put("message", messageIntent);
		mIntentMap.put("person", personIntent);
		mIntentMap.put("showimage", showImageIntent);
	}

	/**
	 * 根据传递下来的参数进行切换标签
	 */
	public void switchPage(int result_id) {

		// Any tab index is accepted here, but only "hot" (0) re-checks its radio button.
		mTabhost.setCurrentTab(result_id);
		if (result_id == 0) {
			bt_hot.setChecked(true);
		}

	}

	/**
	 * 切换到某一页
	 * 
	 * @param intent
	 */
	public void setTab(Intent intent) {

		// the tab whose content intent names the same activity
		for (String tag : mIntentMap.keySet()) {
			// filterEquals compares action, data, type, class and categories but not extras. An
			// intent naming ShareActivity therefore selects the "share" tab whatever extras it
			// carries.
			if (mIntentMap.get(tag).filterEquals(intent))
				mTabhost.setCurrentTabByTag(tag);
		}

	}

	
	/**
	 * Handles taps on the bottom radio group. Suppose a logged-out user taps "share": judeLog
	 * shows the login prompt and returns false, so bt_hot is checked again. That fires this
	 * listener a second time with the hot id, which switches to tab 0.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId != R.id.radio_button_hot && !judeLog(this)){
			bt_hot.setChecked(true);
		}else{
			switch (checkedId) {
			case R.id.radio_button_hot:
				this.switchPage(0);
				break;
			case R.id.radio_button_share:
				this.switchPage(1);
				break;
			case R.id.radio_button_message:
				this.switchPage(2);
				break;
			case R.id.radio_button_person:
				this.switchPage(3);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 静态方法 BeanBase 转 Intent
	 * 
	 * @param in 要传递出去的意图
	 * @param bean 要传递出去的内容
	 */
	public static void bean2Intent(Intent in, BeanBase bean) {
		// Copies every attribute of the bean into the intent as a string extra and logs each pair.
		// For example, a bean holding {id="5"} gives an extra "id" with value "5". The key set is
		// turned into an array again for every index.
		for (int i = 0; i < bean.attributeTable.size(); i++) {
			in.putExtra((String) bean.attributeTable.keySet().toArray()[i],
					bean.getAttribute((String) bean.attributeTable.keySet().toArray()[i]));
			Log.v((String) bean.attributeTable.keySet().toArray()[i],
					bean.getAttribute((String) bean.attributeTable.keySet().toArray()[i]));
		}

	}

	
	/**
	 * Any request that finishes with RESULT_OK opens PublishActivity, whatever its request code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode ) {
		case RESULT_OK:
			// 打开发布页面
			startActivity(new Intent(this, PublishActivity.class));
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 判断用户是否登录
	 * 
	 * @param context
	 * @return
	 */
	public boolean judeLog(Context context) {
		// "0" is the logged-out marker, the same default getValue returns. The dialog's buttons
		// either open LocalLogActivity or just close the prompt, and the method returns false at
		// once in either case.
		if (Home.userid.equals("0")) {
			dialog = Popups.DialogDoubleButton(context, "提示", "确定", "取消",
					"您还没有登录，请登录", new Popups.YesOrNo() {
						
						public void yes() {
							Intent in = new Intent(context,LocalLogActivity.class);
							startActivity(in);
							dialog.dismiss();
						}
						
						public void no() {
							dialog.dismiss();
							
						}
					});
			dialog.show();
			return false;
		} else {
			return true;
		}
	}
	 /**
	  * Asks the user to confirm leaving; confirming finishes this activity.
	  */
	 protected void dialog(){
 		 AlertDialog.Builder builder=new AlertDialog.Builder(this);
 		 builder.setMessage("确定要退出吗?");
 		 builder.setTitle("提示");
 		 builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
			 @Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UnicomWoo.this.finish();
			}});
 		 builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
 		 builder.create().show();
       }
	     //覆写两个方法
	  @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	 		// Shows the exit dialog only on the first back event, not on auto-repeats, and always
	 		// returns false.
	 		if((keyCode==KeyEvent.KEYCODE_BACK) 
	 			&& (event.getRepeatCount() == 0)){
	 			dialog();
	 		 }
	 		return false;
	 	}
	  
	   @Override  
	   public boolean dispatchKeyEvent(KeyEvent event) {  
	        // A back key is handled here and never passed to super.dispatchKeyEvent, so the dialog
	        // opens on every ACTION_DOWN. Every other key is dispatched normally, but this method
	        // returns false either way.
	        switch(event.getKeyCode()) {  
	        case KeyEvent.KEYCODE_BACK:  
	        	int action = event.getAction();
	        	if(action==KeyEvent.ACTION_DOWN){
	        		dialog();
	        	}  
	           return false;                
	         
	         
	        default:  
	           super.dispatchKeyEvent(event);  
	           return false;  
	        }  
	       
	    }  
}
