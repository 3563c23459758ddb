/*
 * Shows the comments for the item whose id comes in the launching intent, fetching them page by
 * page as the list reaches its end. onScroll triggers loadData, which hands a paged request to
 * PullParser. The parsed rows come back through pullOver, are relayed through m_handler, appended
 * to commentArray and shown by CommentAdapter. The start counter is shared by onScroll and
 * loadData, and a short page detaches the scroll listener so loading stops.
 */
package com.unicom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.unicom.xml.PullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentActivity extends Activity implements AbsListView.OnScrollListener, PullParser.PullListener {

	private Intent intent;
	private ListView commentlist;
	private CommentAdapter commentAdapter;
	private Button back;
	private ArrayList<BeanBase> commentArray;
	
	/**
	 * 1-based index of the first comment in the next page to request. onScroll advances it by
	 * pagesize, so start-1 is the number of comments already asked for (0, 8, 16, ...).
	 */
	private int start = 1;
	private int pagesize = 8;
	private final int MSG_DATA_LOADED = 19;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_activity);
		intent = this.getIntent();
		back = (Button)this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		commentlist = (ListView)findViewById(R.id.commentList);
		commentArray = new ArrayList<BeanBase>();
		commentAdapter = new CommentAdapter(this, 0, commentArray);
		commentlist.setAdapter(commentAdapter);
		commentlist.setOnScrollListener(this);
	}

	/**
	 * Builds the GetCommentsById request from the intent's "id" extra, the current start and
	 * pagesize, and Home.userid. It passes the wrapper and tag names to PullParser with this
	 * activity as the listener, so results return through pullOver.
	 */
	public void loadData(){
		String wrapper = "Comments";
		String[] tags = new String[]{ 
				"ItemId",
				"CommentAddTime",
				"CommentUserId",
				"CommentUserName",
				"CommentContent",
				"UserImgS" };
		
		new PullParser(this,Apis.GetCommentsById(intent.getStringExtra("id"), String.valueOf(start), String.valueOf(pagesize), Home.userid),wrapper,tags,this);
		// Logs the same request string that was just handed to PullParser.
		Log.v("GetCommentsById",Apis.GetCommentsById(intent.getStringExtra("id"), String.valueOf(start), String.valueOf(pagesize), Home.userid));
	}
	
	class CommentAdapter extends ArrayAdapter<BeanBase>{
		
		/**
		 * Row views keyed by position as a string. Each position is inflated and its avatar
		 * requested once per adapter, and convertView is never reused.
		 */
		HashMap<String, View> cache;
		
		public CommentAdapter(Context context, int textViewResourceId,
				List<BeanBase> objects) {
			super(context, textViewResourceId, objects);
			cache = new HashMap<String, View>();
		}

		public View getView(int position, View convertView, ViewGroup parent){
			View vv = cache.get(position+"");
			if(vv != null){
				return vv;
			}
			
			BeanBase bean = this.getItem(position);
			
			View v = ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.comment_item, null);
			
			final ImageView targetImage = (ImageView)v.findViewById(R.id.avatar);
			TextView createrTime = (TextView)v.findViewById(R.id.time);
			TextView title = (TextView)v.findViewById(R.id.title);
			
			// The view with id time shows the comment text, and the view with id title shows the
			// user name.
			createrTime.setText(bean.getAttribute("CommentContent"));
			title.setText(bean.getAttribute("CommentUserName"));
			
			AsyncImageLoaderX asyncImageLoader = new AsyncImageLoaderX();
			
			// Fetches the avatar asynchronously. The callback sets it on this row's own ImageView,
			// which stays bound to this position because the row is cached and not recycled.
			asyncImageLoader.loadDrawable(bean.getAttribute("UserImgS"), new AsyncImageLoaderX.ImageCallback() {
	
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					targetImage.setImageDrawable(imageDrawable);
				}
	
	        });
			
			cache.put(position+"", v);
			return v;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires only when the bottom row is visible and every requested comment has arrived. On
		// first layout the list is empty: 0+0 == 0 and 0 == start-1, so page one loads without any
		// scrolling. After 8 rows arrive, 8 == 9-1 triggers page two. While a request is pending,
		// totalItemCount lags behind start-1, so repeated scroll events don't send it twice.
		if(firstVisibleItem+visibleItemCount == totalItemCount && totalItemCount == start-1){
			loadData();
			// Moved on as soon as the request is sent; the next page is asked for once this one
			// has arrived and the bottom is visible.
			start = start + pagesize;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void pullOver(List<BeanBase> list, boolean result) {
		// Relays the rows to m_handler so that commentArray and the adapter change on the thread
		// that built the activity.
		m_handler.sendMessage(m_handler.obtainMessage(MSG_DATA_LOADED, list));
	}
	
	 Handler m_handler = new Handler(new Handler.Callback() {

	        public boolean handleMessage(Message msg) {
	            if (MSG_DATA_LOADED == msg.what) {
	            	List<BeanBase> templ = (List<BeanBase>) msg.obj;
	            	// A page shorter than pagesize is taken as the last one, so the scroll
	            	// listener is removed and onScroll never asks again. For example, 5 of 8 rows
	            	// ends paging. A last page of exactly 8 costs one more request, which returns
	            	// 0 rows and then stops.
	            	if(templ.size() < pagesize){
	            		commentlist.setOnScrollListener(null);
	            	}
	            	commentArray.addAll(templ);
	            	commentAdapter.notifyDataSetChanged();
	            }
	            return false;
	        }
	    });
	
}
