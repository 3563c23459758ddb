/*
 * Offers three choices. Taking a photo starts CameraActivity from the UnicomWoo instance, so that
 * activity receives the result and this menu can close at once. Picking a local image starts a
 * content chooser from this menu. On success, it opens PublishActivity with the picked file's
 * path.
 */
package com.unicom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 相机按钮的菜单：拍照、本地相册、取消
 */
public class PopMenuActivity extends Activity implements View.OnClickListener {

	private static final int RST_CAMERA = 16;
	private static final int RST_LOCAL = 18;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popmenu_activity);
		findViewById(R.id.popmenu_personal).setOnClickListener(this);
		findViewById(R.id.popmenu_pinglun).setOnClickListener(this);
		findViewById(R.id.popmenu_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popmenu_personal:
			// 拍照的结果由 UnicomWoo.onActivityResult 打开发布页面
			UnicomWoo.instance.startActivityForResult(new Intent(UnicomWoo.instance, CameraActivity.class), RST_CAMERA);
			finish();
			break;
		case R.id.popmenu_pinglun:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// The menu stays open while the chooser runs, because its result must come back to
			// this activity's onActivityResult.
			startActivityForResult(intent, RST_LOCAL);
			break;
		case R.id.popmenu_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the menu open. Only RESULT_OK resolves the content URI to a file
		// path through Utility.getRealPathFromURI, starts the publish screen and closes the menu.
		if (requestCode == RST_LOCAL && resultCode == RESULT_OK) {
			Intent in = new Intent(this, PublishActivity.class);
			in.putExtra("path", Utility.getRealPathFromURI(data.getData(), this));
			startActivity(in);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
