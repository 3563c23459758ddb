/*
 * Shows the user's messages as a paged list and opens ShowImageActivity for a tapped row. onScroll
 * calls loadData for the next page once the last loaded row is visible; PullParser reports the Pic
 * beans to pullOver, which passes them to m_handler. The handler appends them to messageArray and
 * refreshes MessageAdapter. start and pagesize are shared by onScroll and loadData, and a page
 * shorter than pagesize removes the scroll listener, which ends paging.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.xml.AsyncImageLoaderX;
import com.unicom.xml.BeanBase;
import com.unicom.xml.PullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageActivity extends Activity implements PullParser.PullListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private ListView messageList;
	private ArrayList<BeanBase> messageArray;
	private MessageAdapter messageAdapter;
	/**
	 * Index of the next item to ask for; with pagesize 8, pages start at 1, 9, 17 and so on.
	 */
	private int start = 1;
	private int pagesize = 8;
	private final int MSG_DATA_LOADED = 29;

	Handler m_handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			if (MSG_DATA_LOADED == msg.what) {
				List<BeanBase> templ = (List<BeanBase>) msg.obj;
				// A short page means the server has no more, so the scroll listener is dropped and
				// onScroll asks no more.
				if (templ.size() < pagesize) {
					messageList.setOnScrollListener(null);
				}
				messageArray.addAll(templ);
				messageAdapter.notifyDataSetChanged();
			}

			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_activity);
		messageList = (ListView) findViewById(R.id.messagelist);
		messageArray = new ArrayList<BeanBase>();
		messageAdapter = new MessageAdapter(this, 0, messageArray);
		messageList.setAdapter(messageAdapter);
		messageList.setOnItemClickListener(this);
		messageList.setOnScrollListener(this);
	}

	@Override
	public void pullOver(List<BeanBase> list, boolean result) {
		m_handler
				.sendMessage(m_handler.obtainMessage(MSG_DATA_LOADED, list));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BeanBase bean = (BeanBase) parent.getAdapter().getItem(position);
		Intent in = new Intent(this, ShowImageActivity.class);
		// Passes the tapped row's bean to UnicomWoo.bean2Intent to fill the intent for
		// ShowImageActivity.
		UnicomWoo.bean2Intent(in, bean);
		startActivity(in);

	}
	public void loadData() {
		String wrapper = "Pic";
		String[] tags = new String[] { "Message", "Id", "ImageUrl",
				"MiddleImageUrl", "UserId", "UserName", "ViewNum", "ZanCount",
				"CommentCount", "VoteCount", "UserImgS", "UserImgM", "AddTime",
				"FileTitle" };

		new PullParser(this, Apis.GetMessages(start + "",
				pagesize + "", Home.userid), wrapper, tags, this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This holds while the last row is visible and the rows asked for so far have arrived, so
		// one page is asked for at a time.
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount == start - 1) {
			// With no rows yet, 0 + 0 == 0 == start - 1, so the first page is also requested from
			// here.
			loadData();
			// start moves on only after loadData has built its URL with the old value. Example:
			// start 1 asks for items 1 to 8 and becomes 9; once 8 rows are in, 8 == 9 - 1 and the
			// next request starts at 9.
			start += pagesize;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	class MessageAdapter extends ArrayAdapter<BeanBase> {

		/**
		 * Built row views keyed by position as a string; each position is inflated once and its
		 * view is returned from then on, while convertView goes unused.
		 */
		HashMap<String, View> cache = new HashMap<String, View>();

		public MessageAdapter(Context context, int resource,
				List<BeanBase> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vv = cache.get(position + "");
			if (vv == null) {

				View v = ((Activity) getContext()).getLayoutInflater().inflate(
						R.layout.message_item, null);

				BeanBase bean = getItem(position);
				final ImageView avatar = (ImageView) v
						.findViewById(R.id.avatar);
				AsyncImageLoaderX loader = new AsyncImageLoaderX();
				// The avatar loads asynchronously. The callback fills the ImageView captured for
				// this row, which stays with its position because row views are never reused.
				loader.loadDrawable(bean.getAttribute("UserImgS"),
						new AsyncImageLoaderX.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								avatar.setImageDrawable(imageDrawable);
							}
						});
				TextView title = (TextView) v.findViewById(R.id.title);
				title.setText(bean.getAttribute("UserName"));
				TextView time = (TextView) v.findViewById(R.id.time);
				time.setText(getItem(position).getAttribute("Message"));
				cache.put(position + "", v);
				vv = v;
			}
			return vv;
		}

	}
}
