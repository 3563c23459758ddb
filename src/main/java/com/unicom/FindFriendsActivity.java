/*
 * Searches users by keyword and lists the matches; tapping one opens OtherInfoActivity for that
 * user. The search button calls loadData, PullParser delivers the rows to pullOver, and m_handler
 * installs a fresh FindFridensAdapter holding them. start and pagesize never change here, so every
 * search asks for the same first page of five results.
 */
package com.unicom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.xml.AsyncImageLoaderX;
import com.unicom.xml.BeanBase;
import com.unicom.xml.PullParser;

import java.util.HashMap;
import java.util.List;

public class FindFriendsActivity extends Activity implements View.OnClickListener,PullParser.PullListener,AdapterView.OnItemClickListener{

	private Button search;
	private EditText keyword;
	private Button back;
	
	private ListView rstlist;
	private int start = 1;
	private int pagesize = 5;
	
	private final static int MSG_RST_LOADED = 100;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findfriend_activity);
		
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		search = (Button)findViewById(R.id.button1);
		search.setOnClickListener(this);
		keyword = (EditText)findViewById(R.id.keyword);
		rstlist = (ListView)findViewById(R.id.rstlist);
		rstlist.setOnItemClickListener(this);
	}
	
	public void loadData(String kw){
		// An empty keyword sends nothing. The text is not trimmed, so a keyword of only spaces
		// still searches.
		if(!kw.equals("")){
			String wrapper = "User";
			String[] tags = new String[]{ 
					"UserId",
					"UserName",
					"UserImgS",
					"UserImgM"};
			
			new PullParser(this,
					Apis.SearchUser(kw, String.valueOf(start), 
							String.valueOf(pagesize),Home.userid),wrapper,tags,this);
		}
	}
	
	class FindFridensAdapter extends ArrayAdapter<BeanBase>{
		
		/**
		 * Row views keyed by position as a string. Each position is built and its avatar requested
		 * once per adapter, and convertView is never reused.
		 */
		HashMap<String, View> cache;
		
		public FindFridensAdapter(Context context, int textViewResourceId,
				List<BeanBase> objects) {
			super(context, textViewResourceId, objects);
			cache = new HashMap<String, View>();
		}

		public View getView(int position, View convertView, ViewGroup parent){
			View vv = cache.get(position+"");
			if(vv != null){
				return vv;
			}
			
			View v = ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.friend_item, null);
			final ImageView icon = (ImageView)v.findViewById(R.id.avatar);
			TextView name = (TextView)v.findViewById(R.id.username);
			
			AsyncImageLoaderX asyncImageLoader = new AsyncImageLoaderX();

			asyncImageLoader.loadDrawable(this.getItem(position).getAttribute("UserImgS"),new AsyncImageLoaderX.ImageCallback() {
	
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					icon.setImageDrawable(imageDrawable);
				}
	
            });
			
			name.setText(this.getItem(position).getAttribute("UserName"));
			
			cache.put(position+"", v);
			return v;
		}
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.button1:
			loadData(keyword.getText().toString());
			break;
		}
	}
	
	@Override
	public void pullOver(List<BeanBase> list, boolean result) {
		// Passes the rows to m_handler so that the list is changed on the thread that built the
		// activity.
		m_handler.sendMessage(m_handler.obtainMessage(MSG_RST_LOADED, list));
	}
	
	Handler m_handler = new Handler(new Handler.Callback() {
		
		public boolean handleMessage(android.os.Message msg) {
			if(msg.what == MSG_RST_LOADED){
				// Each result replaces the adapter, and its row cache with it, so the earlier
				// search's rows are dropped.
				rstlist.setAdapter(new FindFridensAdapter(FindFriendsActivity.this, 0, (List<BeanBase>)msg.obj));
			}
			return false;
		}
	});
	
	public void sendRequest(String friendid){
		String wrapper = "boolean";
		String[] tags = new String[]{ 
				"boolean"
				};
		
		new PullParser(this,
				Apis.AddFriend(Home.userid,friendid),wrapper,tags,new PullParser.PullListener(){

					@Override
					public void pullOver(List<BeanBase> list,
							boolean result) {
					}
			
		});
	}

	
	Dialog dialog = null;
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The bean comes from whichever adapter is currently set, and its UserId is passed under
		// the extra key "Id".
		BeanBase bean = (BeanBase) adapter.getAdapter().getItem(position);

		Intent in = new Intent(this,OtherInfoActivity.class);
		in.putExtra("Id", bean.getAttribute("UserId"));
		startActivity(in);
	}
	
}
