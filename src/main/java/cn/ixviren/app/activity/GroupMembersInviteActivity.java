/*
 * Lets the user pick contacts to invite into a group. onCreate reads the groupId extra, binds the
 * views and calls getContactFromServer, whose GET returns the current user's contacts that are not
 * yet in that group. On a SUCCESS reply each JSON item becomes a SortModel, filledData gives it a
 * first-letter section, and initView sorts the list, builds the adapter and wires up the side bar
 * and submit button. initView has to run only after that fetch, because the submit and side-bar
 * listeners read the adapter it creates. Submitting POSTs the picked members and, on SUCCESS,
 * hands them back with result code 1 and finishes.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.adapter.SelectFriendFromContactAdapter;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;

import com.easemob.chatuidemo.db.ContactDao;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.pinyin.CharacterParser;
import com.ixviren.util.pinyin.PinyinComparator;
import com.ixviren.util.pinyin.SideBar;
import com.ixviren.util.pinyin.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMembersInviteActivity extends BaseActivity {

	private ContactDao dao;
	/**
	 * Comes from the launching intent's "groupId" extra and is used both in the fetch URL path and
	 * in the addMember request body.
	 */
	private String groupId;
	private ListView contactsList;
	private SideBar sideBar;
	private TextView mDialog;
	private SelectFriendFromContactAdapter adapter;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	/**
	 * Holds the contacts parsed from the fetch. It stays null when the request fails, the body is
	 * null or parsing throws, and initView then shows llEmpty.
	 */
	private List<SortModel> SourceDateList;
	/**
	 * Empty-state container, made visible whenever there are no contacts to show.
	 */
	private LinearLayout llEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_friend_layout);
		initActionBar("邀请成员");
		// Read before getContactFromServer below, because the request URL contains it.
		groupId = getIntent().getStringExtra("groupId");
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// The shared layout has a group-name input that is not needed when adding members to an
		// existing group.
		findViewById(R.id.selectfriends_et_groupname).setVisibility(View.GONE);
		llEmpty = (LinearLayout) findViewById(R.id.select_empty_container);
		contactsList = (ListView) this
				.findViewById(R.id.selectfriends_lv_contacts);
		sideBar = (SideBar) this.findViewById(R.id.selectfriends_sb_sidrbar);
		mDialog = (TextView) this.findViewById(R.id.selectfriends_tv_dialog);
		// The adapter and all list and submit listeners are set up only after this request
		// succeeds.
		getContactFromServer();
	}
	/**
	 * Called on the UI thread from the fetch's success path once SourceDateList holds the parsed
	 * contacts, or is still null.
	 */
	private void initView(){
		setSubmitListener().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Having no loaded contacts at all gives a different hint than having contacts but
				// none selected.
				if(adapter.getList() == null || adapter.getList().size() < 1){
					Toast.makeText(GroupMembersInviteActivity.this, "你还没有好友哦，请先邀请好友", Toast.LENGTH_LONG).show();
					return;
				}
				final List<SortModel> selectedList = adapter.getSelectedFriend();
				if (selectedList == null || selectedList.size() <= 0) {
					Toast.makeText(GroupMembersInviteActivity.this, "请邀请至少一个好友", Toast.LENGTH_LONG).show();
				} else if (selectedList.size() > 299) {
					Toast.makeText(GroupMembersInviteActivity.this, "您所在的群不能超出300成员",
							Toast.LENGTH_LONG).show();
				} else {
					// 提交所选成员，成功后将所选成员返回给上一层
					HttpUtils http = new HttpUtils();
					http.configCurrentHttpCacheExpiry(10000);
					RequestParams params = new RequestParams();
					params.addBodyParameter("groupId", groupId);
					// Members go out as indexed form fields. For example, two picks give
					// members[0].memberid, members[0].IMId, members[1].memberid and
					// members[1].IMId.
					for (int i = 0; i < selectedList.size(); i++) {
						params.addBodyParameter(
								"members[" + i + "].memberid", selectedList
										.get(i).getUserId());
						params.addBodyParameter(
								"members[" + i + "].IMId", selectedList.get(i)
										.getEMId());
					}
					http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/group/addMember", params,
							new RequestCallBack<String>() {
								@Override
								public void onStart() {
									super.onStart();
									showDialog();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									Toast.makeText(
											GroupMembersInviteActivity.this,
											"请检查您的网络连接", Toast.LENGTH_LONG).show();
										hideDialog();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> response) {
									String result = response.result;
									try {
										final JSONObject jb = new JSONObject(
												result);
										String msg = jb.getString("msg");
										// Only a msg of exactly SUCCESS counts. Any other value,
										// or a missing msg (which throws JSONException), ends in
										// the failure toast.
										if("SUCCESS".equals(msg)){
											GroupMembersInviteActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													hideDialog();
													Toast.makeText(
															GroupMembersInviteActivity.this,
															"添加群成员成功", Toast.LENGTH_LONG).show();
													Intent data = new Intent();
													// The caller reads back "size", then "model0" up to
													// "model(size-1)", each a Serializable extra.
													data.putExtra("size", selectedList.size());
													for (int i=0;i<selectedList.size();i++){
														data.putExtra("model"+i, selectedList.get(i));
													}
													// Returns result code 1 together with the picked
													// members, then closes the screen.
													setResult(1, data);
													finish();
												}
											});
										}else{
											GroupMembersInviteActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													hideDialog();
												}
											});
											Toast.makeText(
													GroupMembersInviteActivity.this,
													"邀请群成员失败...", Toast.LENGTH_LONG).show();
										}
									
									} catch (JSONException e) {
										Toast.makeText(GroupMembersInviteActivity.this, "邀请群成员失败...", Toast.LENGTH_LONG).show();
										hideDialog();
										e.printStackTrace();
									}
								}
							});

					}
				}
			});

		// While the side bar is touched, it shows the current letter in mDialog.
		sideBar.setTextView(mDialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					contactsList.setSelection(position);
				}

			}
		});
		// Sorted with pinyinComparator before the adapter is built, so the rows appear in that
		// order.
		if (SourceDateList != null) {
			Collections.sort(SourceDateList, pinyinComparator);
		}
		if (SourceDateList == null || SourceDateList.size() < 1) {
			llEmpty.setVisibility(View.VISIBLE);
		}
		adapter = new SelectFriendFromContactAdapter(GroupMembersInviteActivity.this,
				SourceDateList);
		contactsList.setAdapter(adapter);
		adapter.setTextback(new SelectFriendFromContactAdapter.Textback() {
			@Override
			public void onListen(int i) {
				// The adapter reports the selected count. Zero hides the submit button; any other
				// count relabels it with the number, for example 3 gives 完成(3).
				if (i == 0) {
					setSubmitListener().setVisibility(View.GONE);
				} else {
					initSubmitButton("完成" + "(" + i + ")");
				}

			}
		});
		contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AlertUtil.toastText("adff");
			}
		});
	}
	/**
	 * Sets each model's sort letter from the first character of the pinyin of its name. An A–Z
	 * letter becomes that uppercase letter and anything else becomes #; for example, pinyin zhang
	 * gives Z and a name starting with a digit gives #. The models are changed in place and the
	 * same list is returned, and null in gives null out.
	 */
	private List<SortModel> filledData(List<SortModel> mlist) {
		if (mlist != null) {

			String[] date = new String[mlist.size()];

			for (int i = 0; i < mlist.size(); i++) {
				date[i] = mlist.get(i).getName();
			}
			for (int i = 0; i < date.length; i++) {
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(date[i]);							
				String sortString = pinyin.substring(0, 1).toUpperCase();
	
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					mlist.get(i).setSortLetters(sortString.toUpperCase());
				} else {
					mlist.get(i).setSortLetters("#");
				}
			}
			return mlist;
		} else {
			return null;
		}
	}

	/**
	 * GETs contacts for the current user and groupId. Both ids go into the URL path, so groupId
	 * must already be set.
	 */
	private void getContactFromServer() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10000);
		
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:8080/group/getReadyMembers/" + IxviRenApplication.getInstance().getUserId() + "/" +groupId,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						showDialog();
						super.onStart();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// A failure before any data was loaded shows the empty view instead of a
						// blank list.
						if (SourceDateList == null || SourceDateList.size() < 1) {
							llEmpty.setVisibility(View.VISIBLE);
						}
						Toast.makeText(GroupMembersInviteActivity.this, "网络无连接或服务器无响应",
								Toast.LENGTH_LONG).show();
						hideDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						
						try {
							JSONObject jb = new JSONObject(result);
							String msg = jb.getString("msg");
							// Any msg other than SUCCESS skips initView, so no adapter or submit
							// handler is set up.
							if ("SUCCESS".equals(msg)) {
								List<SortModel> friends = new ArrayList<SortModel>();
								List<SortModel> list = new ArrayList<SortModel>();
								// A null body means there are no contacts to invite.
								// SourceDateList keeps its value, and initView still runs so the
								// empty view can appear.
								if (!jb.isNull("body")) {
									String body = jb.getString("body");
									JSONArray arr = new JSONArray(body);
									for (int i = 0; i < arr.length(); i++) {
										SortModel friend = new SortModel();
										JSONObject json = arr.getJSONObject(i);
										// Each absent or null field becomes an empty string, so
										// the model never gets null from these lookups.
										friend.setUserId(json.isNull("id") ? "" : json.getString("id"));
										friend.setEMId(json.isNull("imid") ? "" : json.getString("imid"));
										friend.setName(json.isNull("name") ? "" : json.getString("name"));
										friend.setHeadPic(json.isNull("avatar") ? "" : json.getString("avatar"));
										friend.setCompany(json.isNull("companyName") ? "" : json.getString("companyName"));
										friend.setJob(json.isNull("positionName") ? "" : json.getString("positionName"));
										list.add(friend);
									}
									GroupMembersInviteActivity.this.SourceDateList = filledData(list);
								} else {
									Toast.makeText(GroupMembersInviteActivity.this, "你还没有未加入此群的好友哦", Toast.LENGTH_LONG).show();
								}
								// initView works on views, so it is posted to the UI thread.
								GroupMembersInviteActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										initView();
										if (SourceDateList == null || SourceDateList.size() < 1) {
											llEmpty.setVisibility(View.VISIBLE);
										}
									}
								});
							}
							// Runs for both SUCCESS and non-SUCCESS replies; only the
							// JSONException path goes through onFailure instead.
							hideDialog();
						} catch (JSONException e) {
							// 返回的数据无法解析时，与请求失败一样显示空视图和提示
							onFailure(null, e.getMessage());
							e.printStackTrace();
						}
					}
				});
	
	}
}
