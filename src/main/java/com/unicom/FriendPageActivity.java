/*
 * Shows one user's profile header and a paged list of their photos, with like, comment and vote
 * actions on each photo row. Profile and photo replies arrive in parser callbacks that post them
 * to m_handler, and its callback changes the list and views. Scrolling to the end of the list
 * requests the next page. A successful like or vote, or a finished comment, reloads just that one
 * photo in place through refresh and getSingle.
 */
package com.unicom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.xml.AsyncImageLoaderX;
import com.unicom.xml.BeanBase;
import com.unicom.xml.CodeParser;
import com.unicom.xml.DomXml;
import com.unicom.xml.PullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendPageActivity extends Activity implements View.OnClickListener, PullParser.PullListener,
		AbsListView.OnScrollListener {
	/**
	 * Message codes for m_handler: a profile reply and a page of photos; MSG_SINGLE_LOADED,
	 * declared further down, marks one reloaded photo.
	 */
	private static final int MSG_DATA_LOADED = 100;
	private static final int MSG_FOTO_LOADED = 101;

	private Button back;
	private Button setting;
	private Button friends;
	private Button foto;
	private ImageView avatar;
	private TextView name;

	private ArrayList<BeanBase> fotoArray;
	private FriendPageAdapter fotoAdapter;
	private ListView fotolist;
	private TextView nopic;
	/**
	 * Holds the most recently reloaded photo bean; being static, it is shared by every instance of
	 * this activity.
	 */
	public static BeanBase mBean = new BeanBase();

	/**
	 * Paging state: fotostart is the 1-based index of the next page's first photo and grows by
	 * pagesize per request, so with pagesize 2 requests start at 1, 3, 5 and so on.
	 */
	private int fotostart = 1;
	private int pagesize = 2;
	private String userid = null;

	Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_DATA_LOADED) {
				setData(((List<BeanBase>) msg.obj).get(0));
			} else if (msg.what == MSG_FOTO_LOADED) {
				List<BeanBase> templ = (List<BeanBase>) msg.obj;
				// a short page means there is nothing more to load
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

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friendpage_activity);

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		friends = (Button) findViewById(R.id.friends);
		friends.setOnClickListener(this);

		foto = (Button) findViewById(R.id.foto);
		foto.setOnClickListener(this);

		avatar = (ImageView) findViewById(R.id.avatar);
		name = (TextView) findViewById(R.id.name);

		// With no "userid" extra the page shows the signed-in user from Home.userid.
		userid = this.getIntent().getStringExtra("userid");
		if (null == userid ) {
			userid = Home.userid;
		}

		fotoArray = new ArrayList<BeanBase>();
		fotolist = (ListView) findViewById(R.id.fotolist);
		fotoAdapter = new FriendPageAdapter(this, 0, fotoArray);
		fotolist.setAdapter(fotoAdapter);
		// No photo page is requested here; onScroll issues the first request, because its check
		// holds for an empty list (0 rows, fotostart 1).
		fotolist.setOnScrollListener(this);

		nopic = (TextView) findViewById(R.id.nopic);
	}

	public void getInfoData(String userid) {
		String wrapper = "UserInfo";
		String[] tags = { "UserId", "UserName", "Mobile", "AddTime", "Email", "UserImgS", "UserImgM", "PicCount",
				"FriendCount" };

		new PullParser(this, Apis.GetUser(userid), wrapper, tags, this);
	}

	/**
	 * Asks for pagesize photos starting at fotostart, parsed with the wrapper and tags fields
	 * declared further down, and posts the reply as MSG_FOTO_LOADED; onScroll advances fotostart
	 * after this call returns.
	 */
	public void getFotoData(String userid) {

		new DomXml(Apis.GetItemByUserId(userid, String.valueOf(fotostart), String.valueOf(pagesize), Home.userid), wrapper, tags,

		new DomXml.PullListenerPer() {

			@Override
			public void pullOver(List<BeanBase> listFisrtDegree01, List<BeanBase> listComments01) {
				m_handler.sendMessage(m_handler.obtainMessage(MSG_FOTO_LOADED, listFisrtDegree01));
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.friends:
			startActivity(new Intent(this, FriendsActivity.class));
			break;
		default:
			break;
		}

	}

	/**
	 * Fills the header from a profile bean and also copies the avatar and user name into Home's
	 * static fields; the avatar is set only when its asynchronous load completes.
	 */
	public void setData(final BeanBase bean) {

		AsyncImageLoaderX loader = new AsyncImageLoaderX();
		loader.loadDrawable(bean.getAttribute("UserImgM"), new AsyncImageLoaderX.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				avatar.setImageDrawable(imageDrawable);
				Home.avatar = imageDrawable;
			}
		});

		name.setText(bean.getAttribute("UserName"));
		Home.username = bean.getAttribute("UserName");

		foto.setText("照片\n" + bean.getAttribute("PicCount"));
		friends.setText("好友\n" + bean.getAttribute("FriendCount"));

		// PicCount is compared as text: exactly "0" shows the no-photo message, and any other
		// value hides it.
		if (bean.getAttribute("PicCount").equals("0")) {
			nopic.setVisibility(View.VISIBLE);
		} else {
			nopic.setVisibility(View.GONE);
		}
	}

	@Override
	public void pullOver(List<BeanBase> list, boolean result) {
		// a failed reply holds no profile to show
		if (result && list.size() > 0)
			m_handler.sendMessage(m_handler.obtainMessage(MSG_DATA_LOADED, list));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// load the next page once the end of the list is visible and the pages asked for have arrived
		if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount == fotostart - 1) {
			// Trace with pagesize 2: the first request leaves fotostart at 3, so nothing more is
			// requested until 2 rows are listed; while a reply is outstanding the row count stays
			// below fotostart - 1, which keeps the same page from being requested twice.
			getFotoData(userid);
			fotostart += pagesize;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// ==================setting item action==================================
	String wrapper = "Pic";
	/**
	 * Attributes read from each photo reply; getSingle copies exactly this set into its new bean.
	 */
	String[] tags = { "Id", "ImageUrl", "MiddleImageUrl", "UserId", "UserName", "ViewNum", "ZanCount", "CommentCount",
			"UserImgS", "UserImgM", "AddTime", "FileTitle", "FileDesc", "IsZan", "VoteCount" };

	private final int MSG_SINGLE_LOADED = 20;

	/**
	 * Reloads the photo at this list index and swaps the new bean into the same row; index must
	 * lie within fotoArray.
	 */
	public void refresh(int index) {
		BeanBase bean = fotoArray.get(index);
		getSingle(index, bean);
	}

	/**
	 * Fetches one photo by its Id, with Home.userid sent along, then replaces fotoArray at index
	 * and posts MSG_SINGLE_LOADED so the list redraws.
	 */
	public void getSingle(final int index, BeanBase bean) {

		new DomXml(Apis.GetSimpleItemById(bean.getAttribute("Id"), Home.userid), wrapper, tags,

		new DomXml.PullListenerPer() {

			@Override
			public void pullOver(List<BeanBase> listFisrtDegree01, List<BeanBase> listComments01) {
				// a failed reload, or a photo the server no longer has, leaves the row as it is
				if (listFisrtDegree01.isEmpty())
					return;
				BeanBase bb = listFisrtDegree01.get(0);
				// each refresh puts a new bean into the list, kept in mBean as the latest one
				mBean = new BeanBase();
				for (int i = 0; i < tags.length; i++) {
					mBean.setAttribute(tags[i], bb.getAttribute(tags[i]));
				}
				// replace the item at index with the refreshed one
				fotoArray.add(index, mBean);
				// After the insert the old bean sits at index + 1: refreshing index 3 inserts at
				// 3, pushes the old bean to 4 and removes it, so the size is unchanged.
				fotoArray.remove(index + 1);
				m_handler.sendMessage(m_handler.obtainMessage(MSG_SINGLE_LOADED, null));
			}

		});
	}

	@Override
	protected void onResume() {
		// Reloads the profile each time the screen returns to the front so the header shows
		// current counts; the photo rows are only redrawn, not fetched again.
		getInfoData(this.userid);
		fotoAdapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * Builds photo rows over fotoArray. Each getView call inflates a new row, ignoring
	 * convertView, and binds the bean at that position. The bean and bt_action_zan fields are
	 * overwritten on every call, so they only hold the row being built.
	 */
	class FriendPageAdapter extends ArrayAdapter<BeanBase> {
		HashMap<String, View> cache = new HashMap<String, View>();

		public FriendPageAdapter(Context context, int textViewResourceId, List<BeanBase> objects) {
			super(context, textViewResourceId, objects);
		}

		BeanBase bean;
		Button bt_action_zan;

		public View getView(final int position, View convertView, ViewGroup parent) {
			// The click handlers call getItem(myposition) when clicked, so they act on whatever
			// bean is at that position then, including one swapped in by refresh.
			final int myposition = position;
			bean = getItem(position);

			LayoutInflater inflater = ((Activity) this.getContext()).getLayoutInflater();
			View v = inflater.inflate(R.layout.share_item, null);
			Button bt_zan = (Button) v.findViewById(R.id.bt_zan);
			Button bt_pinglun = (Button) v.findViewById(R.id.bt_pinglun);
			Button bt_toupiao = (Button) v.findViewById(R.id.bt_toupiao);

			bt_pinglun.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent in = new Intent(FriendPageActivity.this, CommentActivity.class);
					in.putExtra("id", getItem(myposition).getAttribute("Id"));
					startActivity(in);
				}
			});

			bt_action_zan = (Button) v.findViewById(R.id.action_zan);
			Button bt_action_pinglun = (Button) v.findViewById(R.id.action_pinglun);
			Button bt_action_toupiao = (Button) v.findViewById(R.id.action_toupiao);

			bt_action_zan.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					System.out
							.println("bean++++++++++++++++++++++++++" + getItem(myposition).getAttribute("Id"));
					// Only a "true" reply to the like request reloads the row, through refresh.
					new CodeParser(FriendPageActivity.this, Apis.UserZanPic(Home.userid, getItem(myposition)
							.getAttribute("Id")), "boolean", new CodeParser.PullListener4Code() {

						public void pullOver(String code) {
							if (code.equals("true")) {
								FriendPageActivity.this.refresh(myposition);
							}
						}
					});
				}
			});

			bt_action_pinglun.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent inx = new Intent(FriendPageActivity.this, InputActivity.class);
					inx.putExtra("id", getItem(myposition).getAttribute("Id"));
					inx.putExtra("index", myposition);
					// Request code 0x0c brings the result back to onActivityResult, which reads
					// "index" from the result Intent to choose the row to reload.
					FriendPageActivity.this.startActivityForResult(inx, 0x0c);
				}
			});

			bt_action_toupiao.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new CodeParser(FriendPageActivity.this, Apis.UserVotePic(Home.userid, getItem(
							myposition).getAttribute("Id")), "boolean", new CodeParser.PullListener4Code() {

						public void pullOver(String code) {
							if (code.equals("true")) {
								FriendPageActivity.this.refresh(myposition);
							}
						}
					});
				}
			});

			final ImageView targetImage = (ImageView) v.findViewById(R.id.targetImage);
			final ImageView createrImage = (ImageView) v.findViewById(R.id.creater_icon);
			TextView createrName = (TextView) v.findViewById(R.id.creater_name);
			TextView createrTime = (TextView) v.findViewById(R.id.create_time);
			TextView title = (TextView) v.findViewById(R.id.title);

			AsyncImageLoaderX loader = new AsyncImageLoaderX();
			loader.loadDrawable(bean.getAttribute("MiddleImageUrl"), new AsyncImageLoaderX.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					targetImage.setImageDrawable(imageDrawable);
				}
			});
			loader.loadDrawable(bean.getAttribute("UserImgS"), new AsyncImageLoaderX.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					createrImage.setImageDrawable(imageDrawable);
				}
			});
			title.setText(bean.getAttribute("FileTitle"));

			createrName.setText(bean.getAttribute("UserName"));
			createrTime.setText(bean.getAttribute("AddTime"));

			bt_zan.setText(bean.getAttribute("ZanCount") + "赞");
			bt_pinglun.setText(bean.getAttribute("CommentCount") + "评论");
			bt_toupiao.setText(bean.getAttribute("VoteCount") + "投票");
			// setCompoundDrawables draws using the bounds already set on the drawable, so the 25
			// by 25 bounds must be set first. Because rows are inflated fresh, no reset is needed
			// when IsZan is not "true".
			if (bean.getAttribute("IsZan").equals("true")) {
				Drawable d = getResources().getDrawable(R.drawable.zan_red);
				d.setBounds(0, 0, 25, 25);
				bt_action_zan.setText("已赞");
				bt_action_zan.setCompoundDrawables(d, null, null, null);
			}
			return v;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With RESULT_OK the row is reloaded; if the result carries no "index" extra it falls back
		// to 0, so row 0 is reloaded.
		if (0x0c == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				int idx = data.getIntExtra("index", 0);
				refresh(idx);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
