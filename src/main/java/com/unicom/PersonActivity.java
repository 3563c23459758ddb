/*
 * Shows one user's profile and a paged list of that user's photos, for the user in the "Id" extra
 * or else Home.userid. The profile is fetched through PullParser on every onResume. Photo pages
 * are requested from onScroll when the list end is reached. Parser callbacks post to m_handler,
 * which fills the header, appends pages to fotoArray and refreshes the adapter. A RESULT_OK from
 * the input screen, or a successful like or vote in PersonAdapter, goes through refresh and
 * getSingle to swap a freshly fetched bean into fotoArray at the same index.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unicom.xml.AsyncImageLoaderX;
import com.unicom.xml.AsyncImageLoaderX.ImageCallback;
import com.unicom.xml.BeanBase;
import com.unicom.xml.CodeParser;
import com.unicom.xml.DomXml;
import com.unicom.xml.DomXml.PullListenerPer;
import com.unicom.xml.PullParser;
import com.unicom.xml.PullParser.PullListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonActivity extends Activity implements OnClickListener,
		PullListener, OnScrollListener, OnItemClickListener {
	/**
	 * Message codes that m_handler switches on; MSG_SINGLE_LOADED is declared further down and
	 * carries no payload.
	 */
	private final static int MSG_DATA_LOADED = 100;
	/**
	 * The latest photo getSingle reloaded; each reload puts a new bean into the list.
	 */
	public static BeanBase mBean = new BeanBase();
	private final static int MSG_FOTO_LOADED = 101;
	private Button setting, friends, foto;
	private ImageView avatar;
	private TextView name;
	private ProgressBar progress;
	private ListView fotolist;
	private FotoAdapter fotoAdapter;
	private ArrayList<BeanBase> fotoArray;
	/**
	 * 1-based position of the next page to request; it moves ahead by pagesize as each request
	 * goes out, so fotostart - 1 is the item count expected once every requested page has arrived.
	 */
	private int fotostart = 1;
	/**
	 * Photos per page; a reply shorter than this ends paging in m_handler.
	 */
	private int pagesize = 2;

	/**
	 * Created on the thread that builds the activity, so every parser callback that posts here has
	 * its header, list and adapter updates run on that thread.
	 */
	Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_DATA_LOADED) {
				setData(((List<BeanBase>) msg.obj).get(0));
			} else if (msg.what == MSG_FOTO_LOADED) {
				List<BeanBase> templ = (List<BeanBase>) msg.obj;
				// A short page, for example 1 item of 2 or an empty one, means nothing further
				// exists; removing the scroll listener keeps onScroll from asking again.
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
	 * Used both for photo pages in getFotoData and for single reloads in getSingle, which also
	 * copies exactly these tags into the new bean; getInfoData uses its own local wrapper and
	 * tags.
	 */
	String wrapper = "Pic";
	String[] tags = { "Id", "IsCompetition", "ImageUrl", "MiddleImageUrl",
			"UserId", "UserName", "ViewNum", "ZanCount", "CommentCount",
			"UserImgS", "UserImgM", "AddTime", "FileTitle", "FileDesc",
			"IsZan", "VoteCount" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_activity);
		fotoArray = new ArrayList<BeanBase>();
		fotoAdapter = new FotoAdapter(this, 0, fotoArray);
		setting = (Button) findViewById(R.id.setting);
		setting.setOnClickListener(this);
		friends = (Button) findViewById(R.id.friends);
		friends.setOnClickListener(this);
		foto = (Button) findViewById(R.id.foto);
		foto.setOnClickListener(this);
		avatar = (ImageView) findViewById(R.id.avatar);
		name = (TextView) findViewById(R.id.name);
		fotolist = (ListView) findViewById(R.id.fotolist);
		fotolist.setAdapter(fotoAdapter);
		fotolist.setOnItemClickListener(this);
		userid = getIntent().getStringExtra("Id");
		// Without an "Id" extra the screen shows the signed-in user from Home.userid.
		if (userid == null) {
			userid = Home.userid;
		}
		// set once userid is known: an empty list asks for the first page at once
		fotolist.setOnScrollListener(this);

	}

	String userid;

	/**
	 * The activity itself is the listener, so the reply arrives in pullOver below and reaches
	 * setData through MSG_DATA_LOADED.
	 */
	public void getInfoData(String userid) {
		String wrapper = "UserInfo";
		String[] tags = { "UserId", "UserName", "Mobile", "AddTime", "Email",
				"UserImgS", "UserImgM", "PicCount", "FriendCount" };
		new PullParser(PersonActivity.this, Apis.GetUser(userid), wrapper,
				tags, PersonActivity.this);
	}

	/**
	 * Requests pagesize items from position fotostart; onScroll advances fotostart right after
	 * this call returns.
	 */
	public void getFotoData(String userid) {
		new PullParser(this, Apis.GetItemByUserId(userid,
				String.valueOf(fotostart), String.valueOf(pagesize), userid),
				wrapper, tags, new PullListener() {

					@Override
					public void pullOver(List<BeanBase> list, boolean result) {
						// The list is posted whatever the result flag, and m_handler appends it as
						// it is.
						m_handler.sendMessage(m_handler.obtainMessage(
								MSG_FOTO_LOADED, list));
					}

				});
	}

	// 处理点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.friends:
			startActivity(new Intent(this, FriendsActivity.class));
			break;
		case R.id.foto:

			break;
		}

	}

	/**
	 * Fills the header from a UserInfo bean and publishes the name and the loaded avatar into
	 * Home's static fields; the avatar appears later, when AsyncImageLoaderX calls back.
	 */
	public void setData(BeanBase bean) {
		AsyncImageLoaderX loader = new AsyncImageLoaderX();
		loader.loadDrawable(bean.getAttribute("UserImgM"),
				new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						avatar.setImageDrawable(imageDrawable);
						Home.avatar=imageDrawable;
					}
				});
		name.setText(bean.getAttribute("UserName"));

		Home.username = bean.getAttribute("UserName");
		// Button labels put the count on a second line under the caption.
		foto.setText("照片" + "\n" + bean.getAttribute("PicCount"));
		friends.setText("好友" + "\n" + bean.getAttribute("FriendCount"));

	}

	@Override
	public void pullOver(List<BeanBase> list, boolean result) {
		// a failed or empty reply holds no profile to show
		if (result && list.size() > 0)
			m_handler.sendMessage(m_handler.obtainMessage(MSG_DATA_LOADED, list));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires only at the list end and when every requested page has arrived. Start: 0 items,
		// fotostart 1, so 0 == 0 requests items 1–2 and sets fotostart to 3. While that page is
		// pending the count stays 0, which is not 2, so no second request goes out. Once 2 items
		// arrive, 2 == 3 - 1 requests items 3–4.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount == fotostart - 1) {
			getFotoData(userid);
			fotostart = fotostart + pagesize;
		}
	}

	/**
	 * Reloads the photo at a list index; used after a like, a vote or a returned comment.
	 */
	public void refresh(final int index) {
		BeanBase bean = fotoArray.get(index);
		getSingle(index, bean);

	}

	/**
	 * Builds a share_item row per photo, with counters, a competition marker and like, comment and
	 * vote actions whose successful replies reload just that row through refresh.
	 */
	class PersonAdapter extends ArrayAdapter<BeanBase> {
		BeanBase bean;
		HashMap<String, View> cache = new HashMap<String, View>();
		Button bt_action_zan;

		public PersonAdapter(Context context, int textViewResourceId,
				List<BeanBase> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The bean field below is overwritten by every getView call, so the click handlers
			// look the item up again by this captured position instead of reading bean.
			final int myposition = position;
			bean = getItem(position);
			LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();
			View v = inflater.inflate(R.layout.share_item, null);
			final Button bt_zan = (Button) v.findViewById(R.id.bt_zan);
			final Button bt_pinglun = (Button) v.findViewById(R.id.bt_pinglun);
			final Button bt_toupiao = (Button) v.findViewById(R.id.bt_toupiao);
			bt_pinglun.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(PersonActivity.this,
							CommentActivity.class);
					in.putExtra("id", getItem(myposition).getAttribute("Id"));
					startActivity(in);
				}
			});
			bt_action_zan = (Button) v.findViewById(R.id.action_zan);
			final Button bt_action_pinglun = (Button) v
					.findViewById(R.id.action_pinglun);
			final Button bt_action_toupiao = (Button) v
					.findViewById(R.id.action_toupiao);
			bt_action_zan.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("bean++++++++++++++++++++++++++"
							+ getItem(myposition).getAttribute("Id"));
					// Sends a like for the current user; only a "true" reply reloads the row, so
					// the new count and liked state come from the server.
					new CodeParser(PersonActivity.this, Apis.UserZanPic(
							Home.userid, getItem(myposition).getAttribute("Id")),
							"boolean", new CodeParser.PullListener4Code() {

								@Override
								public void pullOver(String code) {
									if (code.equals("true")) {
										refresh(myposition);
									}

								}

							});
				}

			});
			bt_action_pinglun.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent inx = new Intent(PersonActivity.this,
							InputActivity.class);
					inx.putExtra("id", getItem(myposition).getAttribute("Id"));
					inx.putExtra("index",myposition);
					// Request code 12 is the one onActivityResult checks, and "index" tells it
					// which row to reload.
					startActivityForResult(inx, 12);

				}

			});
			bt_action_toupiao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new CodeParser(PersonActivity.this, Apis.UserVotePic(
							Home.userid, getItem(myposition).getAttribute("Id")),
							"boolean", new CodeParser.PullListener4Code() {

								@Override
								public void pullOver(String code) {
									if (code.equals("true")) {
										refresh(myposition);
									}

								}

							});
				}

			});
			final ImageView targetImage = (ImageView) v
					.findViewById(R.id.targetImage);
			final ImageView createrImage = (ImageView) v
					.findViewById(R.id.creater_icon);
			TextView createrName = (TextView) v.findViewById(R.id.creater_name);
			TextView createrTime = (TextView) v.findViewById(R.id.create_time);
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView desc = (TextView) v.findViewById(R.id.desc);

			AsyncImageLoaderX loader = new AsyncImageLoaderX();

			loader.loadDrawable(bean.getAttribute("MiddleImageUrl"),
					new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							targetImage.setImageDrawable(imageDrawable);
						}
					});
			loader.loadDrawable(bean.getAttribute("UserImgS"),
					new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							createrImage.setImageDrawable(imageDrawable);
						}
					});
			String ttitle = bean.getAttribute("FileTitle");
			// Competition entries get a marker appended to the title.
			if (bean.getAttribute("IsCompetition").equals("true")) {
				ttitle += "(参赛作品)";
			}
			title.setText(ttitle);
			createrName.setText(bean.getAttribute("UserName"));

			createrTime.setText(bean.getAttribute("AddTime"));
			desc.setText(bean.getAttribute("FileDesc"));
			bt_zan.setText(bean.getAttribute("ZanCount") + "赞");
			bt_pinglun.setText(bean.getAttribute("CommentCount") + "评论");
			bt_toupiao.setText(bean.getAttribute("VoteCount") + "投票");
			if (bean.getAttribute("IsZan").equals("true")) {
				// setCompoundDrawables draws with the drawable's own bounds, so the 25x25 bounds
				// must be set first.
				Drawable d = getResources().getDrawable(R.drawable.zan_red);
				d.setBounds(0, 0, 25, 25);
				bt_action_zan.setText("已赞");
				bt_action_zan.setCompoundDrawables(d, null, null, null);
			}
			return v;
		}

	}

	/**
	 * Posted by getSingle once the reloaded bean is in place.
	 */
	final private int MSG_SINGLE_LOADED = 20;

	/**
	 * Fetches one photo by its Id for the current user and replaces the bean at index with a copy
	 * that holds the tag fields. Example: with [A, B, C] and index 1, the add gives [A, B', B, C]
	 * and the remove of index 2 leaves [A, B', C]. The list length never changes, so the paging
	 * check in onScroll still holds.
	 */
	public void getSingle(final int index, BeanBase bean) {
		new DomXml(Apis.GetSimpleItemById(bean.getAttribute("Id"), Home.userid),
				wrapper, tags, new PullListenerPer() {

					@Override
					public void pullOver(List<BeanBase> listFirstDegree,
							List<BeanBase> listComments) {
						// a failed reload, or a photo the server no longer has, leaves the row as it is
						if (listFirstDegree.isEmpty())
							return;
						BeanBase bb = listFirstDegree.get(0);
						// Only the names in tags are copied; any other attribute on the reply is
						// dropped.
						mBean = new BeanBase();
						for (int i = 0; i < tags.length; i++) {
							mBean.setAttribute(tags[i],
									bb.getAttribute(tags[i]));
						}
						fotoArray.add(index, mBean);
						fotoArray.remove(index + 1);
						// Only the adapter refresh is posted to the handler; the bean swap has
						// already happened in this callback.
						m_handler.sendMessage(m_handler
								.obtainMessage(MSG_SINGLE_LOADED));

					}
				});
	}

	// 刚刚恢复租时调用 加载信息
	@Override
	protected void onResume() {
		// Runs on the first start and on every return to the screen, so counts and the avatar
		// reflect changes made elsewhere.
		getInfoData(userid);
		super.onResume();
	}

	// 更新图片资料
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the comment input screen started with code 12 triggers a reload; a missing "index"
		// falls back to row 0.
		if (requestCode == 12) {
			if (resultCode == RESULT_OK) {
				int idx = data.getIntExtra("index", 0);
				refresh(idx);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the full image view for the tapped photo by its Id.
		BeanBase bean = (BeanBase) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, ShowImageActivity.class);
		intent.putExtra("Id", bean.getAttribute("Id"));
		startActivity(intent);
	}
}
