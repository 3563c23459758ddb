/*
 * Lists the friends of one user: the one named by the "Id" extra or, when there is none, the
 * signed-in user from Home.userid, in which case the add-friends button is shown. The list is
 * fetched again on every onResume. PullParser calls pullOver, which posts the beans to m_handler,
 * and its callback installs a new adapter. Tapping a friend opens OtherInfoActivity for that user
 * and closes this screen.
 */
package com.unicom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.xml.AsyncImageLoaderX;
import com.unicom.xml.BeanBase;
import com.unicom.xml.PullParser;

import java.util.HashMap;
import java.util.List;

public class FriendsActivity extends Activity implements View.OnClickListener, PullParser.PullListener,
		AdapterView.OnItemClickListener {

	private static final int MSG_LOAD_FRIENDS = 200;

	private Button back;
	private Button find;
	private Button handle;
	private ListView friendlist;
	private String id;

	Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_LOAD_FRIENDS) {
				// Each load installs a fresh adapter, which also discards the previous adapter's
				// cached rows.
				friendlist.setAdapter(new FridensAdapter(FriendsActivity.this, 0, (List<BeanBase>) msg.obj));
			}
			return false;
		}
	});

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_activity);

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		find = (Button) findViewById(R.id.addfriends);
		// Hidden by default and shown below only when the list is the signed-in user's own.
		find.setVisibility(View.GONE);
		handle = (Button) findViewById(R.id.handle);
		find.setOnClickListener(this);
		handle.setOnClickListener(this);

		friendlist = (ListView) findViewById(R.id.friendlist);
		friendlist.setOnItemClickListener(this);

		// without an id, show the current user's own friends
		id = this.getIntent().getStringExtra("Id");
		if (null == id) {
			id = Home.userid;
			find.setVisibility(View.VISIBLE);
		}
	}

	public void getFirends() {
		String wrapper = "User";
		String[] tags = { "UserId", "UserName", "UserImgS", "UserImgM" };

		new PullParser(this, Apis.GetFriends(id), wrapper, tags, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.addfriends:
			startActivity(new Intent(this, FindFriendsActivity.class));
			break;
		case R.id.handle:
			startActivity(new Intent(this, BuddyRequestActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void pullOver(List<BeanBase> list, boolean result) {
		// Posts the list through m_handler, whose callback runs on the thread that created this
		// activity and sets the adapter there.
		m_handler.sendMessage(m_handler.obtainMessage(MSG_LOAD_FRIENDS, list));
	}

	@Override
	protected void onResume() {
		getFirends();
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BeanBase bean = (BeanBase) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, OtherInfoActivity.class);
		// The friend's UserId goes under the same "Id" key this activity reads. Because this
		// screen finishes, going back from the next screen does not return to this list.
		intent.putExtra("Id", bean.getAttribute("UserId"));
		startActivity(intent);
		this.finish();
	}

	/**
	 * Keeps one row view per position, keyed by the position as text, so each row is inflated and
	 * its avatar requested only once; convertView is not used. The cache lives only as long as
	 * this adapter.
	 */
	class FridensAdapter extends ArrayAdapter<BeanBase> {
		HashMap<String, View> cache = new HashMap<String, View>();

		public FridensAdapter(Context context, int textViewResourceId, List<BeanBase> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vv = cache.get(String.valueOf(position));
			if (vv == null) {
				View v = ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.friend_item, null);
				final ImageView icon = (ImageView) v.findViewById(R.id.avatar);
				TextView name = (TextView) v.findViewById(R.id.username);

				AsyncImageLoaderX loader = new AsyncImageLoaderX();
				loader.loadDrawable(getItem(position).getAttribute("UserImgS"),
						new AsyncImageLoaderX.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								icon.setImageDrawable(imageDrawable);
							}
						});
				name.setText(getItem(position).getAttribute("UserName"));

				cache.put(String.valueOf(position), v);
				return v;
			} else {
				return vv;
			}
		}
	}
}
