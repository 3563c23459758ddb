/*
 * Displays a title and a body taken from the launching Intent's "title" and "content" extras, with
 * a back button that finishes the activity. A missing extra yields null, which the TextView shows
 * as empty text.
 */
package com.unicom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class BoardActivity extends Activity {

	private Button back;
	private TextView title, text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.board_activty);

		Intent in = getIntent();

		title = (TextView) findViewById(R.id.title);
		title.setText(in.getStringExtra("title"));

		text = (TextView) findViewById(R.id.text);
		text.setText(in.getStringExtra("content"));

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
