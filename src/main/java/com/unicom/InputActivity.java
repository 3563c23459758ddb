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
import android.widget.Toast;

import com.unicom.xml.BeanBase;
import com.unicom.xml.PullParser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Lets the user write a comment on the item whose id arrives in the "id" intent extra, then sends
 * it.
 */
public class InputActivity extends Activity implements PullParser.PullListener {

	private Intent intent;
	private Button cancelBt;
	private Button sendBt;
	public static final int RST_COMMENT = 12;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RST_COMMENT:
				break;
			default:
				break;
			}
		}
	};
	private EditText edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_weibo_activity);
		intent = getIntent();
		cancelBt = (Button) findViewById(R.id.sendWeiBo_cancel_Bt);
		sendBt = (Button) findViewById(R.id.sendWeiBo_send_Bt);
		edit = (EditText) findViewById(R.id.sendWeiBo_Edit);

		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputActivity.this.finish();
			}
		});
		sendBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Empty or whitespace-only text shows a toast and returns without sending or
					// closing the screen.
					if (edit.getText().toString().trim().length() == 0) {
						Popups.getToast(InputActivity.this, "评论不能为空！");
						return;
					}
					// The text is trimmed and passed through Apis.EncodeChinese before it goes
					// into the request URL.
					URL url = new URL(Apis.AddComments(Home.userid, intent
							.getStringExtra("id"), Apis.EncodeChinese(edit
							.getText().toString().trim())));
					// opening the URL sends the comment; the response is not read
					url.openStream();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// These lines sit after the try/catch, so the toast, the result -1 (RESULT_OK) and
				// finish() all run even when one of the exceptions above was caught.
				Toast.makeText(InputActivity.this, "发表成功", 1).show();
				InputActivity.this.setResult(-1, getIntent());
				InputActivity.this.finish();

			}
		});
	}

	@Override
	public void pullOver(List<BeanBase> list, boolean issuccess) {
		handler.sendMessage(handler.obtainMessage(1));
	}

}
