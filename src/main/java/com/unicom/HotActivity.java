/*
 * Shows a paged grid of images for a top-level channel picked in a radio group and a sub-channel
 * that left/right buttons or a horizontal swipe step through. getData clears the grid and asks
 * PullParser for the first page, and getMore asks for the next page by offset. Results reach
 * m_handler through PageListener, which appends them to hotArray, the list behind the grid's
 * adapter. A listing counter tags each request so late pages from an earlier channel are dropped.
 * Two channels replace the grid: one with a scroll view, the other with a layout whose buttons
 * open BoardActivity with fixed title and content text.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.unicom.xml.AsyncImageLoaderX;
import com.unicom.xml.BeanBase;
import com.unicom.xml.PullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, AbsListView.OnScrollListener,
		View.OnTouchListener {

	/**
	 * Top-level channel codes held in m_channel; only TUIJIAN, PAIHANG and XINSHANG send a request
	 * for grid items.
	 */
	private static final int CHANNEL_TUIJIAN = 100;
	private static final int CHANNEL_PAIHANG = 101;
	private static final int CHANNEL_XINSHANG = 102;
	private static final int CHANNEL_JIAOCAI = 103;
	private static final int CHANNEL_HUODONG = 104;

	/**
	 * Sub-channel codes are offsets into their title arrays. TUIJIAN_n maps to tuijian_subs[n]
	 * through m_sub_channel - TUIJIAN_0, so the codes must stay consecutive and match the array
	 * length.
	 */
	private static final int TUIJIAN_0 = 200;
	private static final int TUIJIAN_1 = 201;
	private static final int TUIJIAN_2 = 202;
	private static final int TUIJIAN_3 = 203;
	private static final int TUIJIAN_4 = 204;

	/**
	 * PAIHANG_n maps to paihang_subs[n] through m_sub_channel - PAIHANG_0.
	 */
	private static final int PAIHANG_0 = 300;
	private static final int PAIHANG_1 = 301;
	private static final int PAIHANG_2 = 302;

	private static final int XINSHANG_0 = 400;

	/**
	 * Message what used for pages posted to m_handler.
	 */
	private static final int REFRESH = 20;

	/**
	 * Scroll view shown in place of the grid only for CHANNEL_JIAOCAI.
	 */
	private ScrollView pdf;

	/**
	 * Offset of the first item; page n (counting from 0) starts at start + n * pagesize, so the
	 * third page starts at 1 + 2 * 16 = 33.
	 */
	private int start = 1;
	private int pagesize = 16;
	private RadioGroup rg;

	/**
	 * Subtitle texts, indexed by the sub-channel code minus that channel's first code.
	 */
	private String[] tuijian_subs = { "家有萌宝", "形形色色", "锦衣玉食", "雷人囧图", "乒临城下" };
	private String[] paihang_subs = { "今日排行", "周排行", "月排行" };
	private String[] xinshang_subs = { "佳作欣赏" };

	private Button left;
	private Button right;

	private int m_channel = CHANNEL_TUIJIAN;// 当前的 一级分类 //状态变量
	/**
	 * Left unchanged when switching to CHANNEL_JIAOCAI or CHANNEL_HUODONG, which have no
	 * sub-channels.
	 */
	private int m_sub_channel = TUIJIAN_0;// 当前的 二级分类 //状态变量

	private TextView subtitle;

	private ImageAdapter hotAdapter;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the adapter whatever thread pullOver was called from.
	 */
	Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// arg1 is the listing the page was asked for; pages of an older listing are dropped
			if (msg.what == REFRESH && msg.arg1 == listing) {

				// A short page marks the end of the listing, but it is only logged; its items are
				// still appended below.
				if (((List<BeanBase>) msg.obj).size() < pagesize) {
					Log.v("data over", "data over");
				}

				hotArray.addAll((List<BeanBase>) msg.obj);

				hotAdapter.notifyDataSetChanged();

			}
			return false;
		}

	});
	/**
	 * The adapter's own backing list, so clearing or appending here shows up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<BeanBase> hotArray;
	private Button bt_more;

	/**
	 * Maps an item's Id to the one ImageView made for it, so each image loads once; items sharing
	 * an Id share a view, and entries stay across listings.
	 */
	private HashMap<String, View> cache;
	private GridView grid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_activity);

		cache = new HashMap<String, View>();

		huodong = (RelativeLayout) findViewById(R.id.relativeLayout1);

		baoming = (Button) findViewById(R.id.baoming);
		baoming.setOnClickListener(this);

		hjt = (Button) findViewById(R.id.hjt);
		hjt.setOnClickListener(this);
		
		plcx = (Button) findViewById(R.id.plcx);
		plcx.setOnClickListener(this);
		
		subtop = (RelativeLayout) findViewById(R.id.subtop);

		bt_more = (Button) findViewById(R.id.bt_more);
		bt_more.setOnClickListener(this);

		pdf = (ScrollView) findViewById(R.id.pdf);
		// Hidden until CHANNEL_JIAOCAI is chosen.
		pdf.setVisibility(View.GONE);

		grid = (GridView) findViewById(R.id.grid);

		hotArray = new ArrayList<BeanBase>();

		hotAdapter = new ImageAdapter(this, 0, hotArray);
		grid.setAdapter(hotAdapter);
		// onScroll shows the more button only when the last item is visible.
		grid.setOnScrollListener(this);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				BeanBase bean = ((BeanBase) parent.getAdapter().getItem(
						position));

				Intent in = new Intent(HotActivity.this,
						ShowImageActivity.class);

				// ShowImageActivity is told the item came from the XINSHANG channel.
				if (m_channel == CHANNEL_XINSHANG) {// 欣赏
					in.putExtra("xinshang", true);
				}

				UnicomWoo.bean2Intent(in, bean);

				startActivity(in);

			}
		});

		// onTouch detects horizontal swipes over the grid to change sub-channel.
		grid.setOnTouchListener(this);

		rg = (RadioGroup) findViewById(R.id.shouye_rg);
		rg.setOnCheckedChangeListener(this);

		subtitle = (TextView) findViewById(R.id.subtitle);
		// Matches the initial m_sub_channel, TUIJIAN_0.
		subtitle.setText(tuijian_subs[0]);

		left = (Button) findViewById(R.id.left);
		right = (Button) findViewById(R.id.right);

		left.setOnClickListener(this);
		right.setOnClickListener(this);

		// Loads the first page of the default channel.
		getData();
	}

	/**
	 * Pages fetched beyond the first in the current listing; getData resets it to 0.
	 */
	int moreIndex = 0;

	/**
	 * Fetches the next page of the current sub-channel without clearing the grid or bumping
	 * listing, so the page joins the current listing. For CHANNEL_JIAOCAI and CHANNEL_HUODONG
	 * nothing is requested but moreIndex still grows.
	 */
	public void getMore() {
		moreIndex += 1;

		String sub_code = "0";
		switch (m_channel) {
		case CHANNEL_TUIJIAN:
			// TUIJIAN_n sends code n + 1; "2" only stands if m_sub_channel is outside
			// TUIJIAN_0..TUIJIAN_4.
			sub_code = "2";
			switch (m_sub_channel) {
			case TUIJIAN_0:
				sub_code = "1";
				break;
			case TUIJIAN_1:
				sub_code = "2";
				break;
			case TUIJIAN_2:
				sub_code = "3";
				break;
			case TUIJIAN_3:
				sub_code = "4";
				break;
			case TUIJIAN_4:
				sub_code = "5";
				break;
			}
			String wrapper = "Pic";
			@SuppressWarnings("serial")
			// 定义xml属性和节点的对应表
			String tags[] = { "Id", "ImageUrl", };
			// With moreIndex 1 and pagesize 16 the offset sent is 1 + 16 = 17.
			new PullParser(

					this, Apis.GetHotItems(sub_code, start+moreIndex*pagesize + "",
							pagesize + "", Home.userid), wrapper, tags, new PageListener());

			break;
		case CHANNEL_PAIHANG:
			// PAIHANG_n sends code n + 1, the same scheme as TUIJIAN.
			sub_code = "1";
			switch (m_sub_channel) {
			case PAIHANG_0:
				sub_code = "1";
				break;
			case PAIHANG_1:
				sub_code = "2";
				break;
			case PAIHANG_2:
				sub_code = "3";
				break;
			}
			wrapper = "Pic";
			@SuppressWarnings("serial")
			// 定义xml属性和节点的对应表
			String tags1[] = { "Id", "ImageUrl", };
			new PullParser(this, Apis.GetRankItems(sub_code, start + moreIndex*pagesize
					+ "", pagesize + "", Home.userid), wrapper, tags1, new PageListener());
			break;
		case CHANNEL_XINSHANG:
			// XINSHANG_0 sends "0"; the "1" is kept only for another sub-channel code.
			sub_code = "1";
			switch (m_sub_channel) {
			case XINSHANG_0:
				sub_code = "0";
				break;
			}
			wrapper = "Pic";
			@SuppressWarnings("serial")
			// 定义xml属性和节点的对应表
			String tags2[] = { "Id", "ImageUrl", };
			new PullParser(this, Apis.GetExpertItems(sub_code, start
					+ moreIndex*pagesize + "", pagesize + "", Home.userid), wrapper, tags2,
					new PageListener());
			break;
		case CHANNEL_JIAOCAI:

			break;
		}

	}

	/**
	 * Starts a new listing for the current channel: resets paging, empties the grid, then either
	 * requests the first page or switches to the scroll view or the activity layout.
	 */
	public void getData() {

		// listing is bumped next, before any PageListener below is built, so the new listener
		// carries the new value and pages still pending from the old listing fail the check in
		// m_handler.
		moreIndex = 0;
		listing++;
		
		grid.setVisibility(View.VISIBLE);
		pdf.setVisibility(View.GONE);
		// Hidden until scrolling reaches the end of the new listing.
		bt_more.setVisibility(View.GONE);
		hotArray.clear();
		hotAdapter.notifyDataSetChanged();

		String sub_code = "0";
		switch (m_channel) {
		case CHANNEL_TUIJIAN:
			sub_code = "2";
			switch (m_sub_channel) {
			case TUIJIAN_0:
				sub_code = "1";
				break;
			case TUIJIAN_1:
				sub_code = "2";
				break;
			case TUIJIAN_2:
				sub_code = "3";
				break;
			case TUIJIAN_3:
				sub_code = "4";
				break;
			case TUIJIAN_4:
				sub_code = "5";
				break;
			}
			String wrapper = "Pic";
			@SuppressWarnings("serial")
			// 定义xml属性和节点的对应表
			String tags[] = { "Id", "ImageUrl", };
			new PullParser(

					this, Apis.GetHotItems(sub_code, start + "", pagesize + "", Home.userid),
					wrapper, tags, new PageListener());

			break;
		case CHANNEL_PAIHANG:
			sub_code = "1";
			switch (m_sub_channel) {
			case PAIHANG_0:
				sub_code = "1";
				break;
			case PAIHANG_1:
				sub_code = "2";
				break;
			case PAIHANG_2:
				sub_code = "3";
				break;
			}
			wrapper = "Pic";
			@SuppressWarnings("serial")
			// 定义xml属性和节点的对应表
			String tags1[] = { "Id", "ImageUrl", };
			new PullParser(this, Apis.GetRankItems(sub_code, start + "", pagesize
					+ "", Home.userid), wrapper, tags1, new PageListener());
			break;
		case CHANNEL_XINSHANG:
			sub_code = "1";
			switch (m_sub_channel) {
			case XINSHANG_0:
				sub_code = "0";
				break;
			}
			wrapper = "Pic";
			@SuppressWarnings("serial")
			// 定义xml属性和节点的对应表
			String tags2[] = { "Id", "ImageUrl", };
			new PullParser(this, Apis.GetExpertItems(sub_code, start + "", pagesize + "",
					Home.userid), wrapper, tags2, new PageListener());
			break;
		case CHANNEL_JIAOCAI:
			 // No request here; the grid gives way to the scroll view.
			 grid.setVisibility(View.GONE);
			 pdf.setVisibility(View.VISIBLE);
			break;
		case CHANNEL_HUODONG:
			 // Only the grid is hidden; onCheckedChanged shows the activity layout.
			 grid.setVisibility(View.GONE);
			
			break;
		}

	}

	/**
	 * Counts the listings getData starts. Each request's PageListener keeps the listing it was
	 * asked for, so that m_handler appends only pages of the current one.
	 */
	int listing = 0;

	/**
	 * Relays a parsed page to the main thread tagged with its listing.
	 */
	class PageListener implements PullParser.PullListener {
		/**
		 * Captured when new PageListener() runs inside getData or getMore, i.e. after getData's
		 * increment.
		 */
		int mine = listing;

		@Override
		public void pullOver(List<BeanBase> list, boolean b) {
			// Goes through the handler instead of touching hotArray here; arg1 carries the
			// captured listing.
			m_handler.sendMessage(m_handler.obtainMessage(REFRESH, mine, 0, list));
		}
	}

	/**
	 * Resets views to the grid layout first, so each case only changes what differs; every choice
	 * resets the channel's sub-channel to its first and reloads through getData.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		grid.setVisibility(View.VISIBLE);
		subtop.setVisibility(View.VISIBLE);
		huodong.setVisibility(View.GONE);
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		switch (checkedId) {
		case R.id.radio_button1:
			clean();

			m_channel = CHANNEL_TUIJIAN;// 推荐
			m_sub_channel = TUIJIAN_0;

			subtitle.setText(tuijian_subs[m_sub_channel - TUIJIAN_0]);
			break;

		case R.id.radio_button2:
			clean();

			m_channel = CHANNEL_PAIHANG;// 排行
			m_sub_channel = PAIHANG_0;

			subtitle.setText(paihang_subs[m_sub_channel - PAIHANG_0]);
			break;

		case R.id.radio_button3:
			clean();

			m_channel = CHANNEL_XINSHANG;// 欣赏
			m_sub_channel = XINSHANG_0;
			// XINSHANG has one sub-channel, so the arrows are hidden.
			left.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
			subtitle.setText(xinshang_subs[m_sub_channel - XINSHANG_0]);
			break;
		case R.id.radio_button4:
			clean();

			m_channel = CHANNEL_JIAOCAI;// 教程
			subtop.setVisibility(View.GONE);
			break;

		case R.id.radio_button5:
			clean();

			m_channel = CHANNEL_HUODONG;// 活动
			grid.setVisibility(View.GONE);
			subtop.setVisibility(View.GONE);
			huodong.setVisibility(View.VISIBLE);
			break;

		}
		getData();
	}

	RelativeLayout huodong,subtop;
	Button baoming,hjt,plcx;

	/**
	 * Steps to the previous sub-channel and reloads; at the first one nothing changes and no
	 * request is sent. PAIHANG_1 (301) becomes 300 and shows paihang_subs[0].
	 */
	private void left() {
		switch (m_channel) {
		case CHANNEL_TUIJIAN:

			if (m_sub_channel > TUIJIAN_0) {
				m_sub_channel = m_sub_channel - 1;

				subtitle.setText(tuijian_subs[m_sub_channel - TUIJIAN_0]);

				getData();
			}
			break;

		case CHANNEL_PAIHANG:

			if (m_sub_channel > PAIHANG_0) {
				m_sub_channel = m_sub_channel - 1;

				subtitle.setText(paihang_subs[m_sub_channel - PAIHANG_0]);

				getData();
			}
			break;

		case CHANNEL_XINSHANG:

			if (m_sub_channel > XINSHANG_0) {
				m_sub_channel = m_sub_channel - 1;

				subtitle.setText(xinshang_subs[m_sub_channel - XINSHANG_0]);

				getData();
			}

			break;

		case CHANNEL_JIAOCAI:

			break;

		}

	}

	/**
	 * Steps to the next sub-channel up to the channel's last code and reloads. XINSHANG's bound
	 * equals its only code, so that case never moves.
	 */
	private void right() {
		switch (m_channel) {
		case CHANNEL_TUIJIAN:

			if (m_sub_channel < TUIJIAN_4) {
				m_sub_channel = m_sub_channel + 1;

				subtitle.setText(tuijian_subs[m_sub_channel - TUIJIAN_0]);

				getData();
			}
			break;

		case CHANNEL_PAIHANG:

			if (m_sub_channel < PAIHANG_2) {
				m_sub_channel = m_sub_channel + 1;

				subtitle.setText(paihang_subs[m_sub_channel - PAIHANG_0]);

				getData();
			}
			break;

		case CHANNEL_XINSHANG:

			if (m_sub_channel < XINSHANG_0) {
				m_sub_channel = m_sub_channel + 1;

				subtitle.setText(xinshang_subs[m_sub_channel - XINSHANG_0]);

				getData();
			}

			break;

		case CHANNEL_JIAOCAI:

			break;

		}

	}

	/**
	 * Routes the arrow, more and activity-layout buttons; the two activity buttons pass a title
	 * and body text to BoardActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baoming:
			startActivity(new Intent(this, BaomingActivity.class));
			break;
		case R.id.left:
			clean();
			left();

			break;
		case R.id.right:
			clean();
			right();
			break;
		case R.id.bt_more:
			getMore();
			break;
		case R.id.plcx:

			Intent in=new Intent(this,BoardActivity.class);
			in.putExtra("title", "沃活动-乒临城下");
			in.putExtra("content", "       谁是技术最炫手机摄影达人？    来“乒临城下”比一比就知道！" +
					"\n中国联通 “乒临城下”乒乓球挑战赛——是中国联通联合中国乒乓球协会共同举办的最火爆乒乓赛事之一。为发扬体育精神，展示全民健身风采，即日起，北京联通首届手机摄影大赛推出“乒临城下”手机体育摄影活动，只要是体育题材作品，不分运动类别都可上传参赛，欢迎广大手机摄影玩家热情参与。" +
					"\n2011年6月26日“乒临城下”揭幕战、2011年7月16日-17日总决赛——北京联通将邀请您亲临赛事现场，在纽约摄影学院专家指导教学下，现场拍摄并评判出获奖作品，获奖者将获得由北京联通提供的豪华旅行包、iPhone抱枕等精美奖品 。");
			startActivity(in);
			break;
		case R.id.hjt:

			Intent in1=new Intent(this,BoardActivity.class);
			in1.putExtra("title", "沃活动-红镜头");
			in1.putExtra("content", "      为庆祝党的90华诞，热情讴歌党的光辉伟业。北京联通首届手机摄影大赛特举办“红镜头”手机摄影主题活动。您可以用手机镜头去探寻历史、重游故地、拍访老红军或革命历史遗迹，也可以用手机定格国家的发展、城市的变迁、在党的关怀下人民生活日新月异的改变，还可以记录身边感动你的人和事。用红色记忆洗涤我们的心灵，用红色镜头向党的生日献礼。");
			startActivity(in1);
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With 8 items from position 8 visible out of 16, 8 + 8 == 16 and the more button appears.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			bt_more.setVisibility(View.VISIBLE);
		} else {
			bt_more.setVisibility(View.GONE);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	

	/**
	 * Builds one ImageView per item Id and ignores convertView; views come from cache.
	 */
	class ImageAdapter extends ArrayAdapter<BeanBase> {

		public ImageAdapter(Context context, int textViewResourceId,
				List<BeanBase> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// The cache lookup happens on every call, so a view is created only the first time an
			// Id is shown.
			View v = cache.get(getItem(position).getAttribute("Id"));

			if (v == null) {
				final ImageView img = new ImageView(getContext());

				AsyncImageLoaderX load = new AsyncImageLoaderX();

				// The drawable is set whenever the load finishes; until then the view stays blank.
				load.loadDrawable(getItem(position).getAttribute("ImageUrl"),
						new AsyncImageLoaderX.ImageCallback() {

							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								
								img.setImageDrawable(imageDrawable);

							}

						});
				// Cached before the image arrives, so repeated getView calls reuse the view while
				// it loads.
				cache.put(getItem(position).getAttribute("Id"), img);
				v = img;
			}

			

			return v;

		}

	}

	private static int scaleY = 100;// 滑动手势Y轴偏移限制量
	private static int scale = 100;// 滑动手势X轴量限制量
	/**
	 * Pointer position at ACTION_DOWN (01) and ACTION_UP (02).
	 */
	float x_temp01, x_temp02, y_temp01, y_temp02;

	public void clean() {

	}

	/**
	 * Turns a mostly horizontal swipe into a sub-channel step and returns false so the grid still
	 * scrolls and handles clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		final float x = event.getX();
		final float y = event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			x_temp01 = x;
			y_temp01 = y;

			break;
		case MotionEvent.ACTION_UP:
			x_temp02 = x;
			y_temp02 = y;

			// A zero coordinate, as before any ACTION_DOWN, counts as no recorded start.
			if (x_temp01 == 0 || y_temp01 == 0)
				return false;

			// Finger moving left more than scale pixels with under scaleY vertical drift calls
			// left(): down at (300,200), up at (150,230) gives 150 and 30.
			if (x_temp01 - x_temp02 > scale
					&& Math.abs(y_temp01 - y_temp02) < scaleY)
				left();

			// The mirror case: moving right past the same thresholds calls right().
			if (x_temp02 - x_temp01 > scale
					&& Math.abs(y_temp01 - y_temp02) < scaleY)
				right();

			break;
		}

		return false;

	}

}
