/*
 * Shows the current user's chat rooms in a pullable list. onCreateView builds the list and
 * ChatRoomAdapter and then calls lazyLoad. Once the fragment is visible, lazyLoad plays the list
 * animation and requests the rooms. The JSON reply is parsed by hand: each field gets a default
 * when it is missing, and the resulting Group objects replace the adapter's data. Pull-to-refresh
 * and load-more fetch nothing; they only end the gesture after a tiny delay.
 */
package cn.ixviren.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.adapter.ChatRoomAdapter;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseFragment;
import cn.ixviren.app.bean.Group;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixviren.util.pulltoview.PullToRefreshLayout;
import com.ixviren.util.pulltoview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description:茶馆
 */
public class FragmentB extends BaseFragment {

	/** 圈子列表 */
	private PullableListView mListView;
	private ChatRoomAdapter adapter;
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	private HttpUtils http;
	/**
	 * Built fresh on each successful response and then handed to the adapter.
	 */
	private List<Group> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_teahouse_layout,
				container, false);
		PullToRefreshLayout ptrl = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(mListener);
		mListView = (PullableListView) view.findViewById(R.id.teaHouseList);
		adapter = new ChatRoomAdapter(getActivity());
		mListView.setAdapter(adapter);
		// Set only after mListView exists, because lazyLoad uses the list and may also be called
		// on visibility changes.
		isPrepared = true;
		lazyLoad();
		return view;
	}

	@Override
	protected void lazyLoad() {
		// The fetch runs only when the view is built, the fragment is visible and no earlier load
		// is recorded.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// The list's layout animation starts before any data has arrived.
		mListView.startLayoutAnimation();// 设置动画
		// 加载所有的聊天组
		getDataFromServer();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The animation is stopped whenever the fragment pauses or its view is destroyed.
		mListView.clearAnimation();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mListView.clearAnimation();
	}

	private PullToRefreshLayout.OnRefreshListener mListener = new PullToRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// new Handler() binds to the looper of the calling thread. The message, 1 ms later,
			// ends the refresh gesture.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					pullToRefreshLayout.refreshFinish(1);
				}
			};
			handler.sendEmptyMessageDelayed(0, 1);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// Same pattern as onRefresh: load-more ends the gesture without requesting more data.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					pullToRefreshLayout.loadmoreFinish(1);
				}
			};
			handler.sendEmptyMessageDelayed(0, 1);
		}
	};

	/**
	 * 获取圈儿列表
	 */
	private void getDataFromServer() {
		http = new HttpUtils();
		// Responses may be served from the xUtils cache for up to 10 seconds, so quick repeat
		// loads can skip the network.
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:8080/chatRoom/userId/"
				+ IxviRenApplication.getInstance().getEMId(),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog appears when the request starts. It is hidden on failure, on
						// success before parsing, and again on a parse error.
						showDialog();
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						Toast.makeText(getActivity(), "网络无连接或服务器无响应",
								Toast.LENGTH_LONG).show();
						hideDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						Log.i("tag", result);
						hideDialog();
						try {
							JSONObject obj = new JSONObject(result);
							String msg = obj.getString("msg");

							// The list changes only when msg equals "SUCCESS". Any other reply
							// leaves the adapter as it was.
							if ("SUCCESS".equals(msg)) {
								// body is read as text and then parsed again as a JSON array.
								String body = obj.getString("body");
								JSONArray bodyArr = new JSONArray(body);
								list = new ArrayList<Group>();
								for (int i = 0; i < bodyArr.length(); i++) {
									JSONObject roomObj = bodyArr
											.getJSONObject(i);

									String id;
									// isNull is true both for a missing key and for JSON null;
									// either case becomes "". The same rule holds for the string
									// fields below.
									if (roomObj.isNull("id")
											|| roomObj.getString("id") == null) {
										id = "";
									} else {
										id = roomObj.getString("id");
									}

									String roomId;
									if (roomObj.isNull("roomId")
											|| roomObj.getString("roomId") == null) {
										roomId = "";
									} else {
										roomId = roomObj.getString("roomId");
									}

									String name;
									if (roomObj.isNull("name")
											|| roomObj.getString("name") == null) {
										name = "";
									} else {
										name = roomObj.getString("name");
									}

									String desc;
									if (roomObj.isNull("desc")
											|| roomObj.getString("desc") == null) {
										desc = "";
									} else {
										desc = roomObj.getString("desc");
									}

									String avatar;
									if (roomObj.isNull("avatar")
											|| roomObj.getString("avatar") == null) {
										avatar = "";
									} else {
										avatar = roomObj.getString("avatar");
									}

									String status;
									if (roomObj.isNull("status")
											|| roomObj.getString("status") == null) {
										status = "";
									} else {
										status = roomObj.getString("status");
									}

									String ownerName;
									if (roomObj.isNull("ownerName")
											|| roomObj.getString("ownerName") == null) {
										ownerName = "";
									} else {
										ownerName = roomObj
												.getString("ownerName");
									}

									String theme;
									if (roomObj.isNull("theme")
											|| roomObj.getString("theme") == null) {
										theme = "";
									} else {
										theme = roomObj.getString("theme");
									}

									// owner defaults to 0. A value that is not numeric makes
									// getInt throw, which abandons the whole list.
									int owner;
									if (roomObj.isNull("owner")) {
										owner = 0;
									} else {
										owner = roomObj.getInt("owner");
									}

									boolean open;
									// open and forbidden default to false when they are missing or
									// null.
									if (roomObj.isNull("open")) {
										open = false;
									} else {
										open = roomObj.getBoolean("open");
									}

									boolean forbidden;
									if (roomObj.isNull("forbidden")) {
										forbidden = false;
									} else {
										forbidden = roomObj
												.getBoolean("forbidden");
									}

									// The JSON keys map to differently named setters:
									// roomId→groupId, name→groupName, avatar→headPic,
									// ownerName→owner, owner→ownerId.
									Group group = new Group();
									group.setId(id);
									group.setGroupId(roomId);
									group.setGroupName(name);
									group.setHeadPic(avatar);
									group.setDesc(desc);
									group.setStatus(status);
									group.setOwner(ownerName);
									group.setOpen(open);
									group.setOwnerId(owner);
									group.setForbidden(forbidden);
									group.setTheme(theme);
									list.add(group);
								}
								// The data is swapped only after every room has parsed, so one bad
								// entry leaves the previous list showing.
								adapter.updateData(list);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							hideDialog();
						}

					}
				});
	}

}
