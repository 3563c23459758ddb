/*
 * Lets the user write a comment and send it for the item whose id came in the starting intent
 * under "id". The send button rejects blank text, encodes the trimmed text with Apis.EncodeChinese
 * and opens the URL built by Apis.AddComments on a new thread. That thread posts RST_COMMENT to
 * handler, which on the main thread either reports failure or sets RESULT_OK and finishes. Cancel
 * finishes with no result set.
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
import android.widget.Toast;

import com.unicom.xml.BeanBase;
import com.unicom.xml.PullParser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class InputActivity extends Activity implements PullParser.PullListener {

	private Intent intent;
	private Button cancelBt;
	private Button sendBt;
	/**
	 * Code of the message the send thread posts; handler acts on no other code.
	 */
	public static final int RST_COMMENT = 12;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RST_COMMENT:
				// obj holds the error when the comment did not reach the server
				if (msg.obj != null) {
					Popups.getToast(InputActivity.this, "发表失败");
					break;
				}
				Toast.makeText(InputActivity.this, "发表成功", Toast.LENGTH_LONG).show();
				// Hands back the intent that started this screen, so the caller gets RESULT_OK
				// together with its own extras.
				InputActivity.this.setResult(RESULT_OK, getIntent());
				InputActivity.this.finish();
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
				// The text is trimmed before the check, so input made only of spaces counts as
				// empty and nothing is sent.
				if (edit.getText().toString().trim().length() == 0) {
					Popups.getToast(InputActivity.this, "评论不能为空！");
					return;
				}
				final String text = Apis.EncodeChinese(edit.getText().toString().trim());
				// The comment is sent on a worker thread; handler gets RST_COMMENT with the error, if
				// any, and only then shows the outcome, sets the result and finishes.
				new Thread(new Runnable() {
					public void run() {
						Exception error = null;
						try {
							// Home.userid is read here on the worker thread, so the comment goes
							// out under the id held at send time.
							URL url = new URL(Apis.AddComments(Home.userid, intent
									.getStringExtra("id"), text));
							// opening the URL sends the comment; the response is not read
							url.openStream().close();
						} catch (MalformedURLException e) {
							e.printStackTrace();
							error = e;
						} catch (IOException e) {
							e.printStackTrace();
							error = e;
						}
						handler.sendMessage(handler.obtainMessage(RST_COMMENT, error));
					}
				}).start();
			}
		});
	}

	@Override
	public void pullOver(List<BeanBase> list, boolean issuccess) {
		handler.sendMessage(handler.obtainMessage(1));
	}

}
