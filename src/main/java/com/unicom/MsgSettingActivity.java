/*
 * Binds three checkboxes to three stored keys. On start, each box is checked only when
 * Utility.getValue returns exactly "true". Every toggle writes the new state back as "true" or
 * "false" under the key kept in that box's tag.
 */
package com.unicom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * 消息设置：评论提醒、赞提醒、好友请求提醒
 */
public class MsgSettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * BOXES and KEYS are parallel arrays: index i pairs a checkbox id with its key, so both must
	 * keep the same length and order.
	 */
	private static final int[] BOXES = { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3 };
	private static final String[] KEYS = { "MSG_COMMENT", "MSG_ZAN", "MSG_FRIEND" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msgsetting_activity);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		for (int i = 0; i < BOXES.length; i++) {
			CheckBox box = (CheckBox) findViewById(BOXES[i]);
			// The listener is attached only after setChecked, so restoring the saved state does
			// not write it back.
			box.setChecked(Utility.getValue(this, KEYS[i]).equals("true"));
			box.setTag(KEYS[i]);
			box.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Utility.storeValue(this, (String) buttonView.getTag(), isChecked + "");
	}
}
