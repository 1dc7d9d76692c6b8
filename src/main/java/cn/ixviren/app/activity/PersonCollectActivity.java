/*
 * Shows the signed-in user's collected forwards as a paged pull-to-refresh list. getData requests
 * the page numbered by pageCount and hands the parsed list to the adapter. A pull-down sets
 * pulling to 1 and resets pageCount, so the answer clears old rows and ends the refresh; a pull-up
 * sets pulling to 2 and asks for the next page. endPull turns each outcome into the layout's
 * finish call and clears pulling. A tap opens a row's detail screen, and a long press offers
 * deletion, which on success reloads from page 0.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.PopupUpSelect;
import cn.ixviren.app.listener.DataSetChangedListener;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixviren.shangdao.bean.Forward;
import com.ixviren.shangdao.bean.User;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.ViewUtil;
import com.ixviren.util.http.DoGet;
import com.ixviren.util.pulltoview.PullToRefreshLayout;
import com.ixviren.util.pulltoview.PullableListView;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.sd.core.kit.ResultBean;

@ContentView(R.layout.collect_layout)
public class PersonCollectActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener {
	private ListAdapter progressAdapter;
	private List<Forward> forwardList;
	@ViewInject(R.id.ProgressList)
	PullableListView mLv;
	@ViewInject(R.id.refresh_view)
	PullToRefreshLayout ptrl;
	/**
	 * Index of the next page to request; getData sends the current value and then increments it,
	 * so the first load asks for 0 and the next load-more asks for 1.
	 */
	private int pageCount = 0;
	/**
	 * Outcome of the latest page: 0 when it loaded with rows, 1 when the server did not answer
	 * SUCCESS, and 3 when setData found the page empty.
	 */
	private int status = 0;
	/** 1 while a pull-down, 2 while a pull-up waits for its page; 0 otherwise. */
	private int pulling = 0;
	private View mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initActionBar("我的收藏");
		mEmptyView = findViewById(R.id.empty_container);
		ptrl.setOnRefreshListener(this);
		progressAdapter = new ListAdapter(this, listener);
		// The listener is attached before setAdapter, so the empty-state swap between mEmptyView
		// and the list applies from the first data change.
		progressAdapter.setDataSetChangedListener(mDataSetChangedListener);
		mLv.setAdapter(progressAdapter);
		getData();
	}

	private void getData() {
		// pageCount++ is a post-increment: a fresh screen requests page 0 and leaves pageCount at
		// 1.
		String url = String.format("http://203.0.113.10:8080/forwardCenter/getCollectList/%d/%d",IxviRenApplication.getInstance().getUserId(),pageCount++);
		xutisGet(
				PersonCollectActivity.this,
				url,
				null,
				new DoGet.GetResultJsonListener() {
					@Override
					public void getJson(String json) {
							ResultBean<User> userBean = ResultBean.getInstance()
									.fromJson(json,User.class);
							String msg = userBean.getMsg();
							if (msg.equals("SUCCESS")) {
								status = 0;
								User user = userBean.getBody();
								// A refresh's first page replaces what is shown.
								if (pulling == 1) {
									progressAdapter.getArrayListData().clear();
								}
								setData(user);
							}else{
								status = 1;
							}
							// An empty page is reported as 2, meaning nothing more. For example, a
							// load-more past the last page returns an empty list, setData sets
							// status to 3, and endPull(2) follows.
							endPull(status == 3 ? 2 : status);
					}

					@Override
					public void onFailure() {
						// A network failure ends whichever pull is pending as failed.
						endPull(1);
					}
				});
	}

	/** Ends the pull that waits for the page just answered: 0 loaded, 1 failed, 2 nothing more. */
	private void endPull(int result) {
		if (pulling == 1) {
			// The refresh indicator only tells failure (1) apart from success, so an empty first
			// page still counts as a successful refresh.
			ptrl.refreshFinish(result == 1 ? 1 : 0);
		} else if (pulling == 2) {
			ptrl.loadmoreFinish(result);
		}
		// Reset so that a later answer with no pending gesture, such as the first load or the
		// reload after a delete, touches neither indicator.
		pulling = 0;
	}

	private void setData(User user) {
		forwardList = user.getForwardList();
		if(forwardList != null){
			// Each page's rows are reversed before they reach the adapter.
			Collections.reverse(forwardList);
		}
		progressAdapter.updateData(forwardList, true);
		// This runs after updateData, so even a null or empty page reaches the adapter first; the
		// empty case is recorded as status 3 for getData.
		if(forwardList == null || forwardList.isEmpty()){
			status = 3;
		}
	}

	/**
	 * Removes one collected entry by its collect id, with a progress dialog open while the request
	 * runs.
	 */
	private  void  deleteCollect(final Forward model){    //删除收藏
		String url = String.format("http://203.0.113.10:8080/forwardCenter/deleteCollect/%d",model.getCollectId());
		Log.i("TAG", ""+model.getCollectId());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
			@Override    
			public void onStart() {
				popupDialog("删除中...");
			}
			@Override
			public void onFailure(HttpException e, String s) {
				hideDialog();
				AlertUtil.toastText("删除失败请检查网络");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String msg = jsonObject.getString("msg");
					if("SUCCESS".equals(msg)){
						PersonCollectActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideDialog();
								AlertUtil.toastText("删除成功");
								// After a successful delete the whole list restarts from page 0
								// instead of dropping only the one row.
								pageCount = 0;
								progressAdapter.getArrayListData().clear();
								getData();
							}
						});
					}else{
						AlertUtil.toastText("删除失败");
						hideDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				});

		}

	private DataSetChangedListener mDataSetChangedListener = new DataSetChangedListener() {

		@Override
		public void onDataEmptyStateChanged(boolean isEmpty) {
			// Shows the placeholder and hides the pull layout exactly when the adapter reports no
			// rows.
			ViewUtil.setVisibility(mEmptyView, isEmpty);
			ViewUtil.setVisibility(ptrl, !isEmpty);
		}

	};

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作: page 0 again; the refresh ends when it answers
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pulling = 1;
				pageCount = 0;
				getData();
			}
		}.sendEmptyMessageDelayed(0, 50);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作: the load ends when the page answers
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// pageCount is left as it is, so this asks for the page after the last one
				// requested.
				pulling = 2;
				getData();
			}
		}.sendEmptyMessageDelayed(0, 50);
	}

	private ListAdapter.deleteListener listener = new ListAdapter.deleteListener() {
		@Override
		public void delete(boolean isLongClick, final Forward model) {
			// A plain click opens the detail screen with id and userId passed as strings; a long
			// click offers delete or cancel.
			if (!isLongClick) {
				Intent intent = new Intent(PersonCollectActivity.this,ProgressDetialActivity.class);
				intent.putExtra("id", "" + model.getId());
				intent.putExtra("userId", "" + model.getUserId());
				startActivity(intent);
			} else {
				String[] contents = { "删除已收藏::1",
						"取消::2"};
				new PopupUpSelect(PersonCollectActivity.this, contents,
						new PopupUpSelect.PopupSelectListener() {
					@Override
					public void onSelect(int optionKey) {
						// Only option key 1 triggers deleteCollect; any other choice just closes
						// the popup.
						if (optionKey == 1) {
							deleteCollect(model);
						}
					}
				}, model.getUserName());
			}

		}

	};
}
