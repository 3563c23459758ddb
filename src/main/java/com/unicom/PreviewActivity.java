/*
 * Shows a full-screen image decoded from the file path in the "location" extra and closes on a
 * tap.
 */
package com.unicom;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * 大图预览，点击关闭
 */
public class PreviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preview_activity);
		ImageView img = (ImageView) findViewById(R.id.img);
		// decodeFile returns null for a missing or unreadable path, which leaves the image view
		// empty.
		img.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("location")));
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
