/*
 * Shows another user's profile, a paged list of that user's pictures and a follow button. onCreate
 * reads the user id from the "Id" extra and calls getInfoData, whose PullParser reply goes through
 * pullOver to m_handler and then setData. onScroll calls getFotoData page by page, and its
 * listener posts MSG_FOTO_LOADED to the same handler. The follow button calls sendRequest, whose
 * CodeParser reply goes to a second handler, mHandler, which flips isConcern and the button label
 * when the code is "true".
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.xml.AsyncImageLoaderX;
import com.unicom.xml.BeanBase;
import com.unicom.xml.CodeParser;
import com.unicom.xml.PullParser;

import java.util.ArrayList;
import java.util.List;

public class OtherInfoActivity extends Activity implements View.OnClickListener,
		PullParser.PullListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	private FotoAdapter fotoAdapter;
	private ArrayList<BeanBase> fotoArray;
	private ImageView avatar;
	private Button back;
	private ListView fotolist;
	/**
	 * Index of the next picture to ask for; onScroll compares fotostart - 1 with the row count to
	 * tell when the last page asked for has arrived.
	 */
	private int fotostart = 1;
	/**
	 * onScroll moves fotostart on by pagesize, so starts run 1, 3, 5, ...
	 */
	private int pagesize = 2;
	private String id;
	private Button guanzhu;
	private Button friends;
	private TextView name;
	/**
	 * Whether the viewer follows the shown user. setData sets it from IsConcern and mHandler flips
	 * it after a "true" reply; it decides the follow button's label.
	 */
	private boolean isConcern = false;
	private static final int MSG_DATA_LOADED = 100;
	private static final int MSG_ADDFRIEND = 22;
	private static final int MSG_FOTO_LOADED = 101;

	Handler m_handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_DATA_LOADED) {
				// Uses only the first profile bean; pullOver sends only replies that hold one.
				setData(((List<BeanBase>) msg.obj).get(0));
			} else if (msg.what == MSG_FOTO_LOADED) {
				List<BeanBase> templ = (List<BeanBase>) msg.obj;
				// A page with fewer than pagesize items ends paging by removing the scroll listener.
				if (templ.size() < pagesize) {
					fotolist.setOnScrollListener(null);
				}
				fotoArray.addAll(templ);
				fotoAdapter.notifyDataSetChanged();
			} else if (MSG_SINGLE_LOADED == msg.what) {
				fotoAdapter.notifyDataSetChanged();
			}
			return false;
		}
	});
	/**
	 * Reply element and fields for the picture pages; getInfoData uses its own local values of the
	 * same names for the profile reply.
	 */
	String wrapper = "Pic";
	String[] tags = new String[] { "Id", "IsCompetition", "ImageUrl",
			"MiddleImageUrl", "UserId", "UserName", "ViewNum", "ZanCount",
			"CommentCount", "UserImgS", "UserImgM", "AddTime", "FileTitle",
			"FileDesc", "IsZan", "VoteCount" };
	private final int MSG_SINGLE_LOADED = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.otherinfo_activity);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		fotoArray = new ArrayList<BeanBase>();
		fotoAdapter = new FotoAdapter(this, 0, fotoArray);
		friends = (Button) findViewById(R.id.friends);
		friends.setOnClickListener(this);
		guanzhu = (Button) findViewById(R.id.guanzhu);
		guanzhu.setOnClickListener(this);
		avatar = (ImageView) findViewById(R.id.avatar);
		name = (TextView) findViewById(R.id.name);
		fotolist = (ListView) findViewById(R.id.fotolist);
		fotolist.setAdapter(fotoAdapter);
		id = getIntent().getStringExtra("Id");
		fotolist.setOnScrollListener(this);
		fotolist.setOnItemClickListener(this);
		getInfoData(id);
	}

	public void getInfoData(String userid) {
		String wrapper = "UserInfo";
		String[] tags = new String[] { "UserId", "UserName", "Mobile",
				"AddTime", "Email", "RealName", "UserImgS", "UserImgM",
				"PicCount", "FriendCount", "IsSinaUser", "IsVipUser",
				"UserDesc", "IsConcern" };
		// Home.userid, the logged-in viewer, is passed beside the shown user's id; the reply's
		// IsConcern then sets the follow button.
		new PullParser(this, Apis.GetUserById(userid,
				Home.userid), wrapper, tags, this);
	}

	public void getFotoData(String userid) {
		// fotostart is read when the URL is built here, so onScroll must call this before moving
		// fotostart on.
		new PullParser(this, Apis.GetItemByUserId(userid,
				fotostart + "", pagesize + "", userid), wrapper, tags,
				new PullParser.PullListener() {

					@Override
					public void pullOver(List<BeanBase> list, boolean result) {
						m_handler.sendMessage(m_handler.obtainMessage(
								MSG_FOTO_LOADED, list));

					}
				});
	}

	public void setData(BeanBase bean) {
		AsyncImageLoaderX loader = new AsyncImageLoaderX();
		loader.loadDrawable(bean.getAttribute("UserImgM"), new AsyncImageLoaderX.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				avatar.setImageDrawable(imageDrawable);
			}
		});
		name.setText(bean.getAttribute("UserName"));
		// Only the exact string "true" counts as followed; any other value shows the follow label.
		if (bean.getAttribute("IsConcern").equals("true")) {
			isConcern = true;
			guanzhu.setText("取消关注");
		} else {
			isConcern = false;
			guanzhu.setText("关注");
		}
		// The friend count goes on a second line of the friends button, under its label.
		friends.setText("好友" + "\n" + bean.getAttribute("FriendCount"));
	}

	@Override
	public void pullOver(List<BeanBase> list, boolean result) {
		// a failed reply, or a user the server doesn't know, holds no profile to show
		if (result && list.size() > 0)
			m_handler.sendMessage(m_handler.obtainMessage(MSG_DATA_LOADED, list));

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With no rows, 0 + 0 == 0 == fotostart - 1 loads the first page; fotostart then becomes
		// 3, and the next page loads only once 2 rows are listed and the last is visible, so one
		// page is asked for at a time.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount == fotostart - 1) {
			getFotoData(id);
			fotostart += pagesize;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BeanBase bean = ((BeanBase) parent.getAdapter().getItem(position));
		Intent intent = new Intent(this, ShowImageActivity.class);
		// Only the picture's Id goes to ShowImageActivity, not the whole bean.
		intent.putExtra("Id", bean.getAttribute("Id"));
		startActivity(intent);
	}

	public void sendRequest(String friendid) {
		new CodeParser(this, Apis.AddFriend(
				Home.userid, friendid), "boolean", new CodeParser.PullListener4Code() {

			@Override
			public void pullOver(String code) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_ADDFRIEND,
						code));
			}
		});
	}

	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_ADDFRIEND) {
				// Any other code leaves isConcern and the label as they are, with no message
				// shown.
				if (msg.obj.equals("true")) {
					// The same AddFriend request serves both to follow and to unfollow. The local
					// flag is flipped only once the server answers "true", so the label changes
					// only after that answer.
					isConcern = !isConcern;
					if(isConcern){
						Popups.getToast(OtherInfoActivity.this, "关注成功");	
						guanzhu.setText("取消关注");
					}else{
						Popups.getToast(OtherInfoActivity.this, "已取消");
						guanzhu.setText("关注");
					}
				}
			}
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.friends: {
			// FriendsActivity gets the shown user's id, not the viewer's.
			Intent in = new Intent(this, FriendsActivity.class);
			in.putExtra("Id", id);
			startActivity(in);
		}
			break;
		case R.id.guanzhu: {
			sendRequest(id);
		}
			break;

		default:
			break;
		}
	}
}
