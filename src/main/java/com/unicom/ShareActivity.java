/*
 * Shows shared pictures in a list that loads page by page from a remote XML feed as the user
 * scrolls to the end. onResume starts over with start at 1 and a fresh list and adapter, then
 * attaches the scroll listener. onScroll calls loadData and moves start on by pagesize. The DomXml
 * callback posts the parsed beans to m_hanHandler, which appends them and refreshes the list. A
 * page shorter than pagesize removes the scroll listener, which ends paging. Tapping a row opens
 * ShowImageActivity with that item's Id.
 */
package com.unicom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.unicom.xml.BeanBase;
import com.unicom.xml.DomXml;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends Activity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private Button search;
	private ListView sharelist;
	private FotoAdapter shareAdapter;
	private ArrayList<BeanBase> shareArray;
	/**
	 * start is the 1-based index of the next item to ask for. Once every request is answered with
	 * full pages it equals rows + 1, e.g. after one full page of 3 rows it is 4.
	 */
	private int start=1;
	private int pagesize=3;
	private final int MSG_DATA_LOADED = 0x13;
	private final int MSG_SINGLE_LOADED = 0x14;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		search=(Button)findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ShareActivity.this, FindFriendsActivity.class));
			}
		});
		sharelist=(ListView)findViewById(R.id.sharelist);
		sharelist.setOnItemClickListener(this);
	}

	
	String wrapper = "Pic";
	/**
	 * These fields are read for each item. onItemClick relies on "Id" being among them.
	 */
	String []tags = {				  
			"Id",
			"ImageUrl",
			"MiddleImageUrl",
			"UserId",
			"UserName",
			"ViewNum",
			"ZanCount",
			"CommentCount",
			"UserImgS",
			"UserImgM",
			"AddTime",
			"FileTitle",
			"FileDesc",
			"IsZan",
			"VoteCount"
	};
	
	public void loadData() {
		new DomXml(Apis.GetIndexItems(start+"", pagesize+"", Home.userid),wrapper,tags, new DomXml.PullListenerPer() {
			
			@Override
			public void pullOver(List<BeanBase> listFisrtDegree01,List<BeanBase> listComments01) {
				m_hanHandler.sendMessage(m_hanHandler.obtainMessage(MSG_DATA_LOADED,listFisrtDegree01));
			}
		});
		Log.v("request", Apis.GetIndexItems(start+"", pagesize+"", Home.userid));
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This is true when the last row is visible and every page asked for has arrived. It is
		// also true for the empty list (0+0 == 0), which triggers the first load.
		if (firstVisibleItem+visibleItemCount == totalItemCount && totalItemCount == start-1) {
			loadData();
			// start moves on as soon as the request is sent. Until the rows arrive, totalItemCount
			// != start-1, so more scroll events can't ask for the same page again.
			start+=pagesize;
		}
		
	}
	
	Handler m_hanHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (MSG_DATA_LOADED == msg.what) {
				// Example: with pagesize 3, a page of 2 rows (or 0) stops further loads, while a
				// page of 3 keeps paging on.
				if (((List<BeanBase>)msg.obj).size() < pagesize) {
					Log.v("data over", "data over");
					sharelist.setOnScrollListener(null);
				}
				shareArray.addAll((List<BeanBase>)msg.obj);
				shareAdapter.notifyDataSetChanged();
			}
			if (MSG_SINGLE_LOADED == msg.what) {
				shareAdapter.notifyDataSetChanged();
			}
			return false;
		}
	});


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	protected void onResume() {
		super.onResume();
		// Resetting here reloads from the first page each time the screen returns. Reattaching the
		// listener also undoes a stop caused by an earlier short page.
		start = 1;
		shareArray = new ArrayList<BeanBase>();
		shareAdapter = new FotoAdapter(ShareActivity.this, 0, shareArray);
		sharelist.setAdapter(shareAdapter);
		sharelist.setOnScrollListener(this);
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's bean comes from the adapter, so position indexes the same list that shareArray
		// fills.
		BeanBase bean = (BeanBase)parent.getAdapter().getItem(position);
		Intent intent = new Intent(ShareActivity.this, ShowImageActivity.class);
		intent.putExtra("Id", bean.getAttribute("Id"));
		startActivity(intent);
	}
}
