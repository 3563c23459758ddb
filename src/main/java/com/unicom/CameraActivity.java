/*
 * Starts the system camera with an output file URI, so the photo is saved to
 * UnicomWoo.SD_CARD_TEMP_PHOTO_PATH instead of coming back in the result Intent, and then finishes
 * with the camera's result code.
 */
package com.unicom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * 调用系统相机拍照，照片写入 UnicomWoo.SD_CARD_TEMP_PHOTO_PATH，结果码交回调用者
 */
public class CameraActivity extends Activity {

	private static final int RST_CAMERA = 16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(UnicomWoo.SD_CARD_TEMP_PHOTO_PATH)));
		startActivityForResult(intent, RST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera's data Intent is dropped, so the result code is the caller's only signal and
		// the caller must read the photo from the fixed path.
		setResult(resultCode);
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
