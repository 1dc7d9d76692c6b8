/*
 * Loads news pages from the server and shows them as a list, where each row also holds a nested
 * list of child items. The first load runs through lazyLoad. A pull gesture waits one second and
 * then fetches the next page. Each page is added to loacalList, and the adapter shows that same
 * list. PageCount picks the page to request: it moves forward on every send and steps back on
 * failure. An empty page disables the pull layout. Tapping an image or a child row opens its URL
 * in WebViewActivity.
 */
package cn.ixviren.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.activity.web.WebViewActivity;
import cn.ixviren.app.base.BaseFragment;
import cn.ixviren.app.bean.News;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixviren.util.DateUtil;
import com.ixviren.util.LoaderImageUtils;
import com.ixviren.util.view.ExpandableListView;
import com.ixviren.util.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.sd.core.kit.ResultMsg;

public class AskFragment extends BaseFragment {

	private RefreshLayout refreshLayout;
	private ListView mListView;
	private AskAdapter adapter;
	/**
	 * Index of the next page to request. initData reads it and then increments it, so requests go
	 * out for pages 0, 1, 2 and so on.
	 */
	private int PageCount = 0;
	/** 1 代表下拉刷新,0代表加载更多. **/
	private int isRefresh = 0;
	/**
	 * Rows from every page received so far. The adapter keeps this same reference through
	 * updateData, and lazyLoad replaces it with an empty list.
	 */
	private List<News> loacalList = new ArrayList<News>();
	/**
	 * isPrepared and mHasLoadedOnce are the two flags that lazyLoad checks before it loads
	 * anything.
	 */
	private boolean isPrepared;
	private boolean mHasLoadedOnce;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before lazyLoad so that its guard can pass; isVisible also has to be true.
		isPrepared = true;
		lazyLoad();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_fragment_ask, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mListView = (ListView) view.findViewById(R.id.mListView);
		refreshLayout = (RefreshLayout) view.findViewById(R.id.swipe_layout);
		refreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// The listener fetches the next page after a delay rather than reloading the list.
		refreshLayout.setOnRefreshListener(mListener);
		adapter = new AskAdapter();
		mListView.setAdapter(adapter);
	}


	// 初始化数据
	private void initData() {
		HttpUtils utils = new HttpUtils();
		// Both cache expiries are zero, so xUtils does not serve a stored response and each page
		// request goes to the server.
		utils.configCurrentHttpCacheExpiry(0);
		utils.configDefaultHttpCacheExpiry(0);
		// Post-increment: with PageCount at 2 the request is for page 2 and the counter becomes 3.
		String url = String.format("http://203.0.113.10:8080/news/%d",
				PageCount++);
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Undoes the increment from the send: the counter goes from 3 back to 2, so the
				// next request retries page 2.
				PageCount--; // 这一页没取到，下次重取
				alertNoNetwork();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				ResultMsg<News> bean = ResultMsg.getInstance().fromJson(
						info.result, News.class);
				List<News> body = bean.getBody();
				// Nothing in this class enables the layout again, so pulling stays off once an
				// empty page arrives.
				if (body.size() == 0) { // 已经是最后一页
					refreshLayout.setEnabled(false);
				}
				if (adapter == null) {
					adapter = new AskAdapter();
				} else {
					// The new page is appended and not swapped in, so earlier rows stay.
					// updateData then redraws the whole accumulated list.
					loacalList.addAll(body);
					adapter.updateData(loacalList);
					// Only on the load-more path (0): the list jumps to its last row. For example,
					// with 20 rows it selects row 19.
					if (isRefresh == 0) {
						mListView.setSelection(loacalList.size() - 1);
					}
				}
			}

		});
	}
	

	/**
	 * postDelayed runs the block on the layout's thread after 1000 ms. The spinner is hidden as
	 * soon as the request is sent, not when the response comes back. isRefresh becomes 1 so that
	 * the response does not scroll to the end.
	 */
	private SwipeRefreshLayout.OnRefreshListener mListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Do work to refresh the list here.
			refreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					initData();
					refreshLayout.setRefreshing(false);
					isRefresh = 1;
				}
			}, 1000);

		}
	};

	/**
	 * Binds the accumulated News rows. mList stays null until the first updateData, so before that
	 * the list shows no rows.
	 */
	class AskAdapter extends BaseAdapter {

		private List<News> mList;
		private ExpandableListView myListView;
		/**
		 * Set again on every getView and read when a title image is clicked.
		 */
		private Context context;

		@Override
		public int getCount() {
			
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Keeps the caller's list by reference, so later changes to loacalList show up after the
		 * next notify.
		 */
		public void updateData(List<News> newData) {
			this.mList = newData;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			context = parent.getContext();
			ViewHolder holder = null;
			// Inflates a row only when there is no view to recycle, and caches its child views in
			// the tag so that recycled rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_adapter_ask, null);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.titleImage = (ImageView) convertView
						.findViewById(R.id.img);
				holder.list = (ExpandableListView) convertView
						.findViewById(R.id.mlv);
				holder.askTitle_bg = (LinearLayout) convertView
						.findViewById(R.id.askTitle_bg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Puts the placeholder back on a recycled row so the previous row's picture does
				// not linger while the new image loads.
				holder.titleImage.setBackground(getResources().getDrawable(R.drawable.qinajin_default_image));
			}
			final News news = mList.get(position);
			
			holder.tvTime.setText(DateUtil.getFormatDateDayAndTime(news.getPublishTime()));
			holder.tvContent.setText(news.getText() == null ? "" : news.getText()); 
			LoaderImageUtils.getInstance().displayImage(news.getImage(),
					holder.titleImage,R.drawable.qinajin_default_image);
			// The title bar is shown only when the news has text, and hidden otherwise.
			if (news.getText() != null) {
				holder.askTitle_bg.setVisibility(View.VISIBLE);
			}else {
				holder.askTitle_bg.setVisibility(View.GONE);
			}
			// The listener is replaced on every bind, so a click opens the URL of the news
			// currently bound to the row.
			holder.titleImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WebViewActivity.startActivity(context, news.getUrl(),news.getText());
				}
			});
			// A new child adapter is built on every bind. A null child list gives zero rows
			// through getCount.
			titleAdapter adapter = new titleAdapter(news.getChild());
			holder.list.setAdapter(adapter);
			return convertView;
		}

		class ViewHolder {
			TextView tvTime;
			TextView tvContent;
			ImageView titleImage;
			ExpandableListView list;
			LinearLayout askTitle_bg;
		}
	}

	/**
	 * Lists the child News of one row; the rows are fixed when the adapter is constructed.
	 */
	class titleAdapter extends BaseAdapter {

		private List<News> mList;

		public titleAdapter(List<News> mList) {
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context mContext = parent.getContext();
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_qinajin_title_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.titleIv = (ImageView) convertView
						.findViewById(R.id.titleIv);
				holder.selfMessage = (LinearLayout) convertView
						.findViewById(R.id.selfMessage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Resets the small placeholder on a recycled view before the image for the new
				// item loads.
				holder.titleIv.setBackground(getResources().getDrawable(R.drawable.qianjin_default_small_image));
			}
			final News news = mList.get(position);
			holder.title.setText(news.getText());
			
			LoaderImageUtils.getInstance().displayImage(news.getImage(),
					holder.titleIv,R.drawable.qianjin_default_small_image);
			// A click opens the child's URL and uses its text as the title.
			holder.selfMessage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = news.getUrl();
					WebViewActivity.startActivity(getActivity(), url,news.getText());
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView title;
			ImageView titleIv;
			LinearLayout selfMessage;
		}
	}

	@Override
	protected void lazyLoad() {
		// The load runs only when the fragment is prepared, visible and not yet loaded.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		
		// Starts again from page 0 with an empty list. The adapter keeps showing the old list
		// until the response arrives.
		loacalList = new ArrayList<News>();
		PageCount = 0;
		initData();
		// The response callback reads isRefresh when it runs, so the load-more value 0 applies to
		// this request.
		isRefresh = 0;
	}
	
	
	
}
