/*
 * Lists the pending friend-add requests for Home.userid and lets the user accept or refuse each
 * one. loadData starts a PullParser on the request list, and its pullOver callback stores the
 * parsed beans in templist and posts message 1, so that m_handler sets the adapter on the UI
 * thread. Tapping a row opens a two-button dialog. Either answer sends its URL on a worker thread
 * and then calls loadData again, so the list is rebuilt from the server's new state.
 */
package com.unicom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class BuddyRequestActivity extends Activity implements PullParser.PullListener,
		AdapterView.OnItemClickListener {
	private Button back;
	private ListView messageList;
	List<BeanBase> templist;
	Dialog d;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buddyrequest_activity);

		messageList = (ListView) findViewById(R.id.messagelist);
		messageList.setOnItemClickListener(this);

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadData();
	}

	public void loadData() {
		String wrapper = "User";
		// Later code reads each bean by these names: UserImgS for the avatar, UserName for the row
		// title and the dialog text, and UserId for the answer URL.
		String[] tags = new String[] { "UserId", "UserName", "UserImgS",
				"UserImgM" };
		new PullParser(BuddyRequestActivity.this,
				Apis.GetAddRequests(Home.userid), wrapper, tags, this);
	}

	@Override
	public void pullOver(List<BeanBase> list, boolean result) {
		// templist is the hand-off between the parser callback and m_handler, and each load
		// replaces it rather than merging into it.
		templist = list;
		m_handler.sendMessage(m_handler.obtainMessage(1));
	}

	Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// A new adapter is built on every load, so the list shows exactly the last parsed
			// result.
			if (msg.what == 1)
				messageList.setAdapter(new MessageAdapter(
						BuddyRequestActivity.this, 0, templist));

			return false;
		}
	});

	class MessageAdapter extends ArrayAdapter<BeanBase> {

		public MessageAdapter(Context context, int resource,
				List<BeanBase> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = ((Activity) (getContext())).getLayoutInflater().inflate(
					R.layout.message_item, null);
			BeanBase bean = getItem(position);

			final ImageView avatar = (ImageView) v.findViewById(R.id.avatar);
			// Each row gets its own loader, and its callback writes into that row's avatar, which
			// is captured as final for the anonymous class.
			AsyncImageLoaderX asyncImageLoader = new AsyncImageLoaderX();
			String imageUrl = bean.getAttribute("UserImgS");
			asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoaderX.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							avatar.setImageDrawable(imageDrawable);
						}
					});

			TextView title = (TextView) v.findViewById(R.id.title);
			title.setText(bean.getAttribute("UserName"));

			TextView time = (TextView) v.findViewById(R.id.time);

			return v;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final BeanBase bean = (BeanBase) parent.getItemAtPosition(position);
		d = Popups.DialogDoubleButton(this, "消息", "同意", "拒绝", bean
				.getAttribute("UserName") + " 请求添加您为好友", new Popups.YesOrNo() {

			@Override
			public void yes() {
				answer(Apis.PassFriendAddRequest(Home.userid, bean.getAttribute("UserId")));
			}

			@Override
			public void no() {
				answer(Apis.RefuseAddRequest(Home.userid, bean.getAttribute("UserId")));
			}
		});
		d.show();

	}

	/**
	 * Sends the answer to a request on a worker thread, and reads the list again once it is in.
	 */
	private void answer(final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Opening the stream makes the request, and the stream is closed at once
					// without reading the reply.
					new URL(url).openStream().close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs after success or a caught exception alike, so the list refreshes either
				// way. Although this runs on the worker thread, the result still reaches the list
				// through pullOver and m_handler.
				loadData();
			}
		}).start();
	}
}
