/*
 * Shows one user's posts as a paged, pull-to-refresh list, with that user's avatar, name and
 * company in a list header. onCreate reads the user id and name from the intent, builds the views,
 * then fetches the first page. Each getData call requests page pageCount, post-increments it, and
 * the answer appends that page's posts to the adapter. A pull-down sets pulling to 1 and restarts
 * at page 0 so the answer clears the list first, a pull-up sets pulling to 2, and endPull finishes
 * whichever is pending. Long-pressing one of the viewer's own posts offers deletion after a
 * confirmation, and each row shows up to four images in an inner grid.
 */
package cn.ixviren.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.adapter.base.ExtendBaseAdapter;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.dialog.PopupUpSelect;
import cn.ixviren.app.dialog.PromptDialog;
import cn.ixviren.app.listener.DataSetChangedListener;

import com.easemob.util.DensityUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixviren.shangdao.bean.Forward;
import com.ixviren.shangdao.bean.ForwardImg;
import com.ixviren.shangdao.bean.User;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.CheckUtil;
import com.ixviren.util.DateUtil;
import com.ixviren.util.LoaderImageUtils;
import com.ixviren.util.ViewUtil;
import com.ixviren.util.cache.JsonCache;
import com.ixviren.util.http.DoGet;
import com.ixviren.util.pulltoview.PullToRefreshLayout;
import com.ixviren.util.pulltoview.PullableListView;
import com.ixviren.util.view.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.sd.core.kit.ResultBean;

@ContentView(R.layout.person_progress)
public class PersonProgressActivity extends cn.ixviren.app.base.BaseActivity
		implements PullToRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.ProgressList)
	PullableListView mLv;
	/**
	 * Holds every loaded page in request order; a pull-down's first answer is the only thing in
	 * this class that clears it.
	 */
	private ListAdapter progressAdapter;
	@ViewInject(R.id.refresh_view)
	PullToRefreshLayout ptrl;
	private View headerView;
	private ImageView userPic;
	private TextView userName;
	private TextView companyName;
	private String actionBarName;
	/**
	 * Only the most recently answered page, not the whole list the adapter shows.
	 */
	private List<Forward> forwardList;
	/**
	 * Parsed with Integer.parseInt in getData and sureDelete's caller path, so the extra must be a
	 * decimal number; a missing or non-numeric value throws NumberFormatException there.
	 */
	private String userId;
	/**
	 * Index of the next page to request: starts at 0, getData post-increments it, and onRefresh
	 * puts it back to 0.
	 */
	private int pageCount = 0;
	private JsonCache cache;

	/**
	 * Result of the last answer, 0 for SUCCESS and 1 otherwise, handed to endPull.
	 */
	private int status = 0;
	/** 1 while a pull-down, 2 while a pull-up waits for its page; 0 otherwise. */
	private int pulling = 0;

	private View mEmptyView;// 空记录页面

	// 数据发生变化监听器
	private DataSetChangedListener mDataSetChangedListener = new DataSetChangedListener() {

		@Override
		public void onDataEmptyStateChanged(boolean isEmpty) {
			// Empty view and list are toggled together so exactly one of them is visible.
			ViewUtil.setVisibility(mEmptyView, isEmpty);
			ViewUtil.setVisibility(ptrl, !isEmpty);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		cache = JsonCache.get(this);
		userId = getIntent().getStringExtra("userId");
		actionBarName = getIntent().getStringExtra("userName");
		// Without a name extra the title falls back to a fixed label.
		if (!CheckUtil.isEmpty(actionBarName)) {
			initActionBar(actionBarName);
		} else {
			initActionBar("相册");
		}
		initView();
		getData();
	}

	private void getData() {

		// pageCount++ formats the current page and then advances it: the first load requests page
		// 0 and leaves 1, so the next pull-up asks for page 1.
		String url = String.format("http://203.0.113.10:8080/forwardCenter/getForwardInfoListForSelf/%d/%d",
				Integer.parseInt(userId), pageCount++);
		xutisGet(this, url, null, new DoGet.GetResultJsonListener() {

			@Override
			public void getJson(String resultStr) {
				// The body is parsed as a User, which carries both the header fields and this
				// page's posts.
				ResultBean<User> resultBean = ResultBean.getInstance().fromJson(resultStr, User.class);
				// Any message other than SUCCESS counts as a failure: the pending pull ends with 1
				// and the list is left unchanged.
				if (resultBean.getMsg().equals("SUCCESS")) {
					status = 0;
					User user = resultBean.getBody();
					// A refresh's first page replaces what is shown.
					if (pulling == 1) {
						progressAdapter.getArrayListData().clear();
					}
					// Ended before setData, whose empty page then ends a pull-up as the last one.
					endPull(status);
					setData(user);
				} else {
					status = 1;
					endPull(status);
				}
			}

			@Override
			public void onFailure() {
				endPull(1);
			}
		});
	}

	/** Ends the pull that waits for the page just answered: 0 loaded, 1 failed. */
	private void endPull(int result) {
		if (pulling == 1) {
			ptrl.refreshFinish(result);
		} else if (pulling == 2) {
			ptrl.loadmoreFinish(result);
		}
		// Cleared so a later answer with no pull pending, such as the first load or the reload
		// after a delete, finishes no indicator.
		pulling = 0;
	}

	protected void setData(User user) {
		forwardList = user.getForwardList();
		// Appended after the pages already shown; a null page is turned into an empty list by
		// updateData, so nothing is added.
		progressAdapter.updateData(forwardList, true);
		// On an empty page the header keeps whatever an earlier page filled in.
		if (forwardList == null || forwardList.isEmpty()) {
			ptrl.loadmoreFinish(2);
		} else {
			// The header is refreshed from every non-empty page, so the last such page decides
			// what it shows.
			LoaderImageUtils.getInstance().displayImage(user.getAvatar(), userPic, R.drawable.default_avatar);
			userName.setText(user.getName() + "-" + user.getPositionName());
			companyName.setText(user.getCompanyName());
		}
	}

	private void initView() {
		mEmptyView = findViewById(R.id.empty_container);
		TextView emptyText = (TextView) findViewById(R.id.empty_text);
		// The empty-state text is built from the name passed in the intent.
		emptyText.setText(actionBarName + "还没有发表过任何东西哦，以后再来吧");

		ptrl.setOnRefreshListener(this);

		headerView = LayoutInflater.from(this).inflate(R.layout.person_header_view, null);
		// Added before setAdapter, since older ListView versions accept headers only before an
		// adapter is set.
		mLv.addHeaderView(headerView);

		userPic = (ImageView) headerView.findViewById(R.id.userPic);
		userName = (TextView) headerView.findViewById(R.id.userName);
		companyName = (TextView) headerView.findViewById(R.id.companyName);

		progressAdapter = new ListAdapter(this);
		// Lets the adapter report when its data turns empty or non-empty, which drives the empty
		// view above.
		progressAdapter.setDataSetChangedListener(mDataSetChangedListener);
		mLv.setAdapter(progressAdapter);
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The Handler is built on the main thread, so after the 100 ms delay pulling, pageCount
		// and getData all run there.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Page 0 again; the refresh ends when it answers.
				pulling = 1;
				pageCount = 0;
				getData();
			}
		}.sendEmptyMessageDelayed(0, 100);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// pageCount is not reset here, so the request asks for the page after the last one
		// requested.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The load ends when the page answers.
				pulling = 2;
				getData();
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	class ListAdapter extends ExtendBaseAdapter<Forward> {

		public ListAdapter(Context context) {
			super(context);
		}

		/**
		 * With append the new posts go after the existing ones; without it models becomes newData
		 * itself. A null newData counts as an empty list.
		 */
		public void updateData(List<Forward> newData, boolean append) {
			if (models == null) {
				models = new ArrayList<Forward>();
			}
			if (newData == null) {
				newData = new ArrayList<Forward>();
			}
			if (append) {
				models.addAll(newData);
			} else {
				models = newData;
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.person_progress_list_item, null);
				holder.mGridView = (ExpandGridView) convertView.findViewById(R.id.mGridView);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.yearTime = (TextView)convertView.findViewById(R.id.yearTime);
				holder.itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Forward forward = models.get(position);
			// A single image is laid out in one column, more in the layout's two (a recycled row may
			// have had one).
			if (forward.getForwardImgList() != null && forward.getForwardImgList().size() == 1) {
				holder.mGridView.setNumColumns(1);
			} else {
				holder.mGridView.setNumColumns(2);
			}
			// A fresh grid adapter per bind, so a recycled row never shows the previous post's
			// images.
			holder.mGridView.setAdapter(new ExpendGridAdapter(forward.getForwardImgList()));
			holder.content.setText(forward.getContent());
			// A formatted time with a space is split in two: for "A B", yearTime shows A and time
			// shows B; without a space only time is shown and yearTime is hidden. Parts after the
			// second are dropped.
			String format= DateUtil.getFormatDateDayAndTime(forward.getCreateTime());
			String[] strs=format.split(" ");
			if(strs.length==1)
			{
				holder.time.setText(format);
				holder.yearTime.setVisibility(View.GONE);
			}else{
				holder.yearTime.setVisibility(View.VISIBLE);
				holder.yearTime.setText(strs[0]);
				holder.time.setText(strs[1]);
			}

			// Listeners are set again on every bind and capture this row's post, so a recycled
			// view acts on the post it now shows.
			holder.itemClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(PersonProgressActivity.this, ProgressDetialActivity.class);
					// Both ids are passed as strings, built by concatenating with an empty string.
					intent.putExtra("userId", "" + forward.getUserId());
					intent.putExtra("id", "" + forward.getId());
					startActivity(intent);
				}
			});
			holder.itemClick.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Only the viewer's own posts get the menu; for other posts the long press is
					// still consumed by returning true, so no click follows.
					if (forward.getUserId().equals(IxviRenApplication.getInstance().getUserId())) {
						// Each option ends in ::id; onSelect receives 1 for delete, and any other
						// id falls through with no action.
						String options[] = new String[] { "删除::1", "取消::2" };
						new PopupUpSelect(PersonProgressActivity.this, options, new PopupUpSelect.PopupSelectListener() {

							@Override
							public void onSelect(int selectedId) {

								switch (selectedId) {
								case 1:
									deleteForward(forward);
									break;
								}
							}
						}, forward.getUserName());
					}
					return true;
				}
			});
			return convertView;
		}

		class ViewHolder {
			ExpandGridView mGridView;
			TextView content, time,yearTime;
			LinearLayout itemClick;
		}
	}

	private void deleteForward(final Forward forward) {
		// Deletion goes to the server only after the prompt's button is pressed.
		PromptDialog.newInstance(getFragmentManager(), new PromptDialog.DialogCallback() {

			@Override
			public void onButtonClicked() {
				sureDelete(forward);
			}
		}, "警告", "确定删除该条信息");
	}

	protected void sureDelete(final Forward forward) {
		String url = String.format("http://203.0.113.10:8080/forwardCenter/deletePost/%d", forward.getId());
		xutisGet(this, url, null, new DoGet.GetResultJsonListener() {

			@Override
			public void getJson(final String resultStr) {
				try {
					// Parsed as raw JSON rather than through ResultBean, and only the msg field is
					// read.
					JSONObject resultObj = new JSONObject(resultStr);
					String msg = resultObj.getString("msg");
					if ("SUCCESS".equals(msg)) {
						// The dialog, toast and adapter changes are posted with runOnUiThread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideDialog();
								AlertUtil.toastText("删除成功");
								// Removes the post captured by the row, so the same object is
								// found whatever Forward's equals does.
								progressAdapter.getArrayListData().remove(forward);
								// Requests the page at the current pageCount and appends it;
								// pulling is 0 here, so no indicator is finished.
								getData();
							}
						});
					} else {
						AlertUtil.toastText("删除失败");
						hideDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Inner grid of a post's images, showing at most four of them.
	 */
	class ExpendGridAdapter extends BaseAdapter {

		private List<ForwardImg> forwardImg;
		private Context context;

		public ExpendGridAdapter(List<ForwardImg> forwardImg) {
			this.forwardImg = forwardImg;
		}

		@Override
		public int getCount() {
			// Capped at four: 6 images give 4 cells, 3 give 3, and a null list gives 0, so getView
			// is never called on a null list.
			int num = 0;
			if (forwardImg == null)
				num = 0;
			else if (forwardImg.size() > 4)
				num = 4;
			else if (forwardImg.size() <= 4)
				num = forwardImg.size();
			return num;
		}

		@Override
		public Object getItem(int position) {
			return forwardImg.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Taken from the parent on each bind because the constructor receives no context.
			context = parent.getContext();
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_gridview_item, null);
				holder.pic = (ImageView) convertView.findViewById(R.id.pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled cell is reset to the loading drawable before its new image loads.
				holder.pic.setBackground(context.getResources().getDrawable(R.drawable.progress_loadin_imageg));
			}
			// A lone image gets a fixed 70 by 90 dp size, keeping the margins of its current
			// layout params; the check uses the full list size.
			if (forwardImg.size() == 1) {
				ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(holder.pic.getLayoutParams());
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
				layoutParams.height = DensityUtil.dip2px(parent.getContext(), 90);
				layoutParams.width = DensityUtil.dip2px(parent.getContext(), 70);
				holder.pic.setLayoutParams(layoutParams);
			}
			String imgUrl = forwardImg.get(position).getImgUrl();
			LoaderImageUtils.getInstance().displayImage(imgUrl, holder.pic, R.drawable.progress_loadin_imageg);
			return convertView;
		}

		class ViewHolder {
			ImageView pic;
		}
	}
}
