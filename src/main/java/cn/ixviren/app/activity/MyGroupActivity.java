/*
 * Lists the user's groups. Each onStart sends a GET to the url chosen in onCreate plus the current
 * user id, parses the reply into Group objects, caches them with ContactDao.saveGroupList and
 * shows them through GroupAdapter. When the request fails or msg is not "SUCCESS", the list comes
 * from dao.getGroupList instead. Tapping a row opens ChatActivity for that group. The adapter's
 * empty-state callback swaps the list view for the empty container.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.adapter.GroupAdapter;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.bean.Group;
import cn.ixviren.app.listener.DataSetChangedListener;

import com.easemob.chatuidemo.db.ContactDao;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixviren.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的群 
 */
@ContentView(R.layout.activity_mygroup)
public class MyGroupActivity extends BaseActivity {

	/**
	 * Chosen in onCreate from the "myClass" extra; getDataFromServer appends the user id to it.
	 */
	private String url = null;
	@ViewInject(R.id.groupList)
	ListView groupList;
	private List<Group> list;
	private GroupAdapter adapter;
	@ViewInject(R.id.empty_container)
	LinearLayout empty_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The extra only picks the title and base url; parsing and display are the same for both.
		if (getIntent().getBooleanExtra("myClass", false)) {
			url = "";
			initActionBar("我的班");
		} else {
			url = "http://203.0.113.10:8080/group/user/";
			initActionBar("我的群");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so returning to the screen downloads the groups again and
		// rebuilds the adapter.
		getDataFromServer();
	}

	private void getDataFromServer() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET,
				url
						+ IxviRenApplication.getInstance().getUserId(),
				new RequestCallBack<String>() {

					// Created when the callback object is built, so both onFailure and onSuccess
					// can use it.
					ContactDao dao = ContactDao.getInstance(MyGroupActivity.this);

					@Override
					public void onStart() {
						super.onStart();
						showDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Falls back to the locally cached groups, loaded off the UI thread before
						// the list is rebuilt on it.
						list = dao.getGroupList();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideDialog();
								initData();
							}
						});
						Toast.makeText(MyGroupActivity.this, "网络无连接或服务器无响应",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							if ("SUCCESS".equals(json.getString("msg"))) {

								list = new ArrayList<Group>();
								Group group;
								// 没有 body 即没有群
								String body = json.isNull("body") ? "[]" : json.getString("body");
								JSONArray groupArray = new JSONArray(body);
								for (int i = 0; i < groupArray.length(); i++) {
									JSONObject jsonObject = groupArray
											.getJSONObject(i);
									group = new Group();
									// id, groupId and num are required; if one is missing,
									// getString throws and the catch below only hides the dialog,
									// leaving the list unchanged.
									String id = jsonObject.getString("id");
									String groupId = jsonObject
											.getString("groupId");
									String num = jsonObject.getString("num");
									String name = !jsonObject.isNull("name")
											&& jsonObject.getString("name") != null ? jsonObject
											.getString("name") : "";
									String avatar = (!jsonObject
											.isNull("avatar"))
											&& jsonObject.getString("avatar") != null ? jsonObject
											.getString("avatar") : "";
									group.setId(id);
									group.setGroupId(groupId);
									group.setNum(num);
									group.setGroupName(name);
									group.setHeadPic(avatar);
									list.add(group);
								}
								dao.saveGroupList(list);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										hideDialog();
										initData();
									}
								});
							} else {
								// 服务器响应失败时，与请求失败一样显示本地保存的群
								onFailure(null, json.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							hideDialog();
						}
					}
				});
	}

	private void initData() {
		// A new adapter and listeners are set up on every call; the list variable is whatever the
		// last request left.
		adapter = new GroupAdapter(this);
		groupList.setAdapter(adapter);
		// The listener is set before updateData, so any empty-state change reported by that update
		// reaches the views.
		adapter.setDataSetChangedListener(mDataSetChangedListener);
		adapter.updateData(list);
		groupList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// 直接跳转到聊天界面
						Intent intent = new Intent(MyGroupActivity.this,
								ChatActivity.class);
						intent.putExtra("chatType", 2);
						// Reads the groupId from the adapter's current data, so it matches the row
						// that was tapped.
						intent.putExtra("groupId", adapter.getArrayListData().get(position).getGroupId());
						startActivity(intent);
					}

				});
	}

	private DataSetChangedListener mDataSetChangedListener = new DataSetChangedListener() {

		@Override
		public void onDataEmptyStateChanged(boolean isEmpty) {
			// Exactly one of the empty container and the list is visible at a time.
			ViewUtil.setVisibility(empty_container, isEmpty);
			ViewUtil.setVisibility(groupList, !isEmpty);
		}
	};
}
