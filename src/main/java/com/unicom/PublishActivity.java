/*
 * Lets the user title, describe and categorise a photo, optionally enter it for competition, and
 * upload it as a multipart POST. The image path comes from the "path" extra or defaults to
 * camera.jpg in external storage. The spinner and checkbox listeners keep type and cansai current,
 * and submit reads them when it builds the request. The upload runs on a worker thread and reports
 * through mHandler, which closes the progress dialog and either finishes the screen or shows a
 * failure toast. With the competition box checked, an empty Home.mobile makes checkBaomin offer
 * the sign-up screen instead of uploading.
 */
package com.unicom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.unicom.Popups.YesOrNo;
import com.unicom.xml.PostTool;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class PublishActivity extends Activity implements OnClickListener {
	private ImageView preview;
	private EditText title, desc;
	private Spinner spinner;
	private Button back, submmit;
	private CheckBox cb;
	private final static int MSG_UPLOAD_OVER = 99;
	private final static int MSG_UPLOAD_FAIL = 98;
	/**
	 * Sent as isCompetition; kept in step with the checkbox by its listener.
	 */
	private boolean cansai = false;
	/**
	 * Sent as columnId; spinner position 0 gives 1, position 2 gives 3.
	 */
	private int type = 1;
	private File imgfile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.publish_activity);
		// The image to publish; a missing extra falls back to the fixed camera output file.
		String locatoin = getIntent().getStringExtra("path");
		if (locatoin == null) {
			imgfile = new File(Environment.getExternalStorageDirectory(),
					"camera.jpg");
		} else {
			imgfile = new File(locatoin);
		}

		// 注册两个按钮的点击事件
		back = (Button) findViewById(R.id.back);
		submmit = (Button) findViewById(R.id.submmit);
		back.setOnClickListener(this);
		submmit.setOnClickListener(this);
		// 显示预览图片
		preview = (ImageView) findViewById(R.id.preview);
		// The whole image is decoded at full size just for the preview; tapping it opens
		// PreviewActivity with the same path.
		Bitmap pre = BitmapFactory.decodeFile(imgfile.getAbsolutePath());
		preview.setImageBitmap(pre);
		preview.setOnClickListener(this);
		// 图片说明文字
		title = (EditText) findViewById(R.id.title);
		desc = (EditText) findViewById(R.id.desc);
		// select 选择
		spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				type = arg2 + 1;
				Log.v("type", type + "");

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		cb = (CheckBox) findViewById(R.id.checkBox);
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				cansai = isChecked;

			}

		});

	}

	/**
	 * Copies two stored values, read through Utility.getValue, into Home's static fields.
	 */
	private void syncSina() {
		Home.AccessKey = Utility.getValue(this, Home.ACCESSKEY);
		Home.AccessToken = Utility.getValue(this, Home.ACCESSTOKEN);
	}

	/**
	 * Receives the worker thread's outcome so dialog and toast calls run on the thread that
	 * created the activity.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_UPLOAD_OVER) {
				Popups.progress(PublishActivity.this).dismiss();
				// The success toast uses UnicomWoo.instance rather than this activity, which
				// finishes right after.
				Popups.getToast(UnicomWoo.instance, "上传成功");
				finish();

			} else if (msg.what == MSG_UPLOAD_FAIL) {
				// the screen stays, so the user can try again
				Popups.progress(PublishActivity.this).dismiss();
				Popups.getToast(PublishActivity.this, "上传失败");
			}
			return false;
		}

	});
	Dialog baomin;

	/**
	 * Returns true when submission may proceed. With the box unchecked it always may; with it
	 * checked and Home.mobile empty, it shows a dialog offering BaomingActivity and returns false,
	 * so nothing is uploaded.
	 */
	public boolean checkBaomin() {
		if (!cb.isChecked()) {
			return true;
		} else {
			if ("".equals(Home.mobile)) {

				baomin = Popups.DialogDoubleButton(PublishActivity.this, "提示",
						"确定", "取消", "您还没有报名，是否去报名？", new YesOrNo() {

							@Override
							public void yes() {
								startActivity(new Intent(PublishActivity.this,
										BaomingActivity.class));

								baomin.dismiss();
							}

							@Override
							public void no() {
								baomin.dismiss();
							}

						});
				baomin.show();
				return false;

			} else {
				return true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.submmit:
			if (checkBaomin()) {
				Popups.progress(this).show();
				// The POST blocks, so it runs off the UI thread; the progress dialog shown just
				// before is closed by mHandler on either outcome.
				new Thread(new Runnable() {
					public void run() {
						Part[] part = new Part[6];// 6个参数

						try {
							// FilePart opens the image file here, so a missing file ends the
							// upload as a failure before any other part is built.
							part[0] = new FilePart("img", imgfile);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
							mHandler.sendMessage(mHandler.obtainMessage(MSG_UPLOAD_FAIL));
							return;
						}
						part[1] = new StringPart("columnId", type + "");
						// Title and description pass through Apis.EncodeChinese before they are
						// sent.
						part[2] = new StringPart("title", Apis.EncodeChinese(title
								.getText().toString()));
						part[3] = new StringPart("desc", Apis.EncodeChinese(desc
								.getText().toString()));
						part[4] = new StringPart("userId", Home.userid);
						part[5] = new StringPart("isCompetition", cansai + "");

						// The reply is treated as the new image's id.
						String id = PostTool.postData(part,
								Apis.uploadHost + "UniPic/api/upload.aspx");
						// "-1" is the failure reply, told as MSG_UPLOAD_FAIL.
						if (!id.equals("-1")) {
							Log.v("image id", id);
							mHandler.sendMessage(mHandler.obtainMessage(
									MSG_UPLOAD_OVER, id));
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(MSG_UPLOAD_FAIL));
						}
					}

				}).start();
			}
			break;
		case R.id.preview:
			Intent intent = new Intent(this, PreviewActivity.class);
			intent.putExtra("location", imgfile.getAbsolutePath());
			startActivity(intent);
			break;
		}

	}

	/**
	 * Reads a whole file into memory in 1024-byte chunks and returns the bytes; an empty file
	 * gives an empty array and a missing one throws.
	 */
	public static byte[] readFileImage(String filename) throws IOException {
		BufferedInputStream bufferedInputStream = new BufferedInputStream(
				new FileInputStream(filename));
		bufferedInputStream.available();// 返回能从输入流中读取的字节数目估计值
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);// 创建输出流
		byte[] buffer = new byte[1024];
		int t = 0;
		while ((t = bufferedInputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, t);
		}
		bufferedInputStream.close();
		bos.close();
		return bos.toByteArray();
	}
}
