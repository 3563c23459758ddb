/*
 * Loads one picture record for the "Id" extra through PullParser and fills the detail views from
 * the first record returned. m_handler moves parsed results onto the main thread with
 * MSG_DATA_LOADED. Zan and vote go through CodeParser and post MSG_RELOAD when the server answers
 * "true". A reload re-runs loadData, so the counts refresh. A comment screen that returns
 * RESULT_OK also triggers a reload. ownerId comes from the record, so the author link works only
 * after a load has finished.
 */
package com.unicom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.xml.AsyncImageLoaderX;
import com.unicom.xml.BeanBase;
import com.unicom.xml.CodeParser;
import com.unicom.xml.PullParser;

import java.util.List;

/**
 * 单张图片的详情：图片、标题、作者、时间、描述，以及赞、评论、投票
 */
public class ShowImageActivity extends Activity implements View.OnClickListener, PullParser.PullListener {

	/**
	 * Message codes for m_handler. MSG_DATA_LOADED carries the parsed list in obj; MSG_RELOAD
	 * carries nothing.
	 */
	private static final int MSG_DATA_LOADED = 30;
	private static final int MSG_RELOAD = 31;
	/**
	 * Request code for the comment input screen; only this code together with RESULT_OK reloads
	 * the data.
	 */
	private static final int RST_COMMENT = 12;

	private String id;
	private String ownerId;
	private ImageView targetImage, createrIcon;
	private TextView title, cansai, desc, createrName, createTime;
	private Button bt_zan, bt_pinglun, bt_toupiao, action_zan, action_toupiao;

	/**
	 * wrapper names the record element and tags lists the fields extracted into each BeanBase.
	 * setData reads its attributes by these same names, so the two lists must stay in step.
	 */
	String wrapper = "Pic";
	String[] tags = { "Id", "IsCompetition", "ImageUrl", "MiddleImageUrl", "UserId", "UserName", "ViewNum",
			"ZanCount", "CommentCount", "VoteCount", "UserImgS", "UserImgM", "AddTime", "FileTitle", "FileDesc",
			"IsZan" };

	Handler m_handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_DATA_LOADED) {
				// Only the first record is used. pullOver posts only non-empty lists, so get(0)
				// always has an element.
				setData(((List<BeanBase>) msg.obj).get(0));
			} else if (msg.what == MSG_RELOAD) {
				loadData();
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_image_activity);
		// The picture id is reused by every request and passed to the comment screens.
		id = getIntent().getStringExtra("Id");

		targetImage = (ImageView) findViewById(R.id.targetImage);
		createrIcon = (ImageView) findViewById(R.id.creater_icon);
		title = (TextView) findViewById(R.id.title);
		cansai = (TextView) findViewById(R.id.cansaizuopin);
		desc = (TextView) findViewById(R.id.desc);
		createrName = (TextView) findViewById(R.id.creater_name);
		createTime = (TextView) findViewById(R.id.create_time);
		bt_zan = (Button) findViewById(R.id.bt_zan);
		bt_pinglun = (Button) findViewById(R.id.bt_pinglun);
		bt_toupiao = (Button) findViewById(R.id.bt_toupiao);
		action_zan = (Button) findViewById(R.id.action_zan);
		action_toupiao = (Button) findViewById(R.id.action_toupiao);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.createrinfo).setOnClickListener(this);
		findViewById(R.id.action_pinglun).setOnClickListener(this);
		bt_pinglun.setOnClickListener(this);
		action_zan.setOnClickListener(this);
		action_toupiao.setOnClickListener(this);
		// 欣赏频道的作品不能投票
		if (getIntent().getBooleanExtra("xinshang", false)) {
			action_toupiao.setVisibility(View.GONE);
		}
		// Views are looked up and listeners set before the first load, so setData always finds its
		// targets.
		loadData();
	}

	public void loadData() {
		// Each call builds a new PullParser with this activity as listener. The request pairs the
		// picture id with Home.userid, the current user.
		new PullParser(this, Apis.GetItemById(id, Home.userid), wrapper, tags, this);
	}

	/**
	 * Lists that are empty after a successful reply are also dropped, so setData is never handed
	 * an empty list.
	 */
	@Override
	public void pullOver(List<BeanBase> list, boolean result) {
		// a failed reply holds no picture to show
		if (result && list.size() > 0)
			m_handler.sendMessage(m_handler.obtainMessage(MSG_DATA_LOADED, list));
	}

	public void setData(BeanBase bean) {
		// Kept for the author link in onClick; it stays null until the first load completes.
		ownerId = bean.getAttribute("UserId");
		// One loader serves both images, each with its own callback. An empty URL skips that load,
		// and the view keeps whatever it showed before.
		AsyncImageLoaderX loader = new AsyncImageLoaderX();
		loader.loadDrawable(bean.getAttribute("MiddleImageUrl"), new AsyncImageLoaderX.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				targetImage.setImageDrawable(imageDrawable);
			}
		});
		loader.loadDrawable(bean.getAttribute("UserImgS"), new AsyncImageLoaderX.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				createrIcon.setImageDrawable(imageDrawable);
			}
		});
		title.setText(bean.getAttribute("FileTitle"));
		// IsCompetition is compared with the string "true". Any other value, including null, hides
		// the contest label.
		cansai.setVisibility("true".equals(bean.getAttribute("IsCompetition")) ? View.VISIBLE : View.GONE);
		desc.setText(bean.getAttribute("FileDesc"));
		createrName.setText(bean.getAttribute("UserName"));
		createTime.setText(bean.getAttribute("AddTime"));
		// Counts are shown as returned, followed by a suffix; for example, ZanCount "5" becomes
		// "5赞".
		bt_zan.setText(bean.getAttribute("ZanCount") + "赞");
		bt_pinglun.setText(bean.getAttribute("CommentCount") + "评论");
		bt_toupiao.setText(bean.getAttribute("VoteCount") + "投票");
		// Only a "true" IsZan changes the zan button label; no other branch touches it.
		if ("true".equals(bean.getAttribute("IsZan"))) {
			action_zan.setText("已赞");
		}
	}

	/**
	 * 赞和投票成功（服务器返回 true）后重新加载
	 */
	private void send(String url) {
		// CodeParser is given the "boolean" tag and reports a code string. Any answer other than
		// "true" leaves the screen as it is. A "true" answer reloads through m_handler, the same
		// path the first load uses.
		new CodeParser(this, url, "boolean", new CodeParser.PullListener4Code() {
			public void pullOver(String code) {
				if (code.equals("true")) {
					m_handler.sendMessage(m_handler.obtainMessage(MSG_RELOAD));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.action_zan:
			// Zan and vote both send the current user and this picture id. The buttons stay
			// enabled, so each click sends a new request.
			send(Apis.UserZanPic(Home.userid, id));
			break;
		case R.id.action_toupiao:
			send(Apis.UserVotePic(Home.userid, id));
			break;
		case R.id.action_pinglun: {
			Intent in = new Intent(this, InputActivity.class);
			in.putExtra("id", id);
			// Started for a result so that a posted comment can reload the counts in
			// onActivityResult.
			startActivityForResult(in, RST_COMMENT);
		}
			break;
		case R.id.bt_pinglun: {
			Intent in = new Intent(this, CommentActivity.class);
			in.putExtra("id", id);
			startActivity(in);
		}
			break;
		case R.id.createrinfo: {
			Intent in = new Intent(this, FriendPageActivity.class);
			// ownerId is null if the record has not loaded yet.
			in.putExtra("userid", ownerId);
			startActivity(in);
		}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RST_COMMENT && resultCode == RESULT_OK) {
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
