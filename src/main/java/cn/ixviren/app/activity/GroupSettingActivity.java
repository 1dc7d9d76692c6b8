/*
 * Shows a chat group's settings screen, taking the group id from the launching intent and asking
 * the chat SDK whether the current user owns the group. On creation it binds the views and fetches
 * the group from the server; that response fills the header, the three message toggles and a
 * member list ordered owner, then administrator, then everyone else, and also updates the local
 * ContactDao. Taps reach onClick, which either opens other screens or calls setGroupState to post
 * a toggle and apply it locally only after the server accepts. Results from opened screens come
 * back through onActivityResult with request codes 10 and 20. Fields such as id, name, desc,
 * headPic, managerId, membersList and adapter are only set once the fetch succeeds, so actions
 * that read them depend on that response.
 */
package cn.ixviren.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.adapter.GroupMembersAdapter;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.bean.Group;
import cn.ixviren.app.dialog.PopupUpSelect;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.ContactDao;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixviren.util.pinyin.SortModel;
import com.ixviren.util.view.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组设置
 */
public class GroupSettingActivity extends cn.ixviren.app.base.BaseActivity {

	/**
	 * Filled from the server response, and tvGroupName and tvInstruction are also refreshed from
	 * onActivityResult after the info screen returns.
	 */
	private TextView tvGroupName, tvGroupId, tvInstruction, tvGroupMembersCount, tvManageMembers;
	private Button btnAddMember;
	private RelativeLayout rlGroupManageMembers;
	private CheckBox cbStickMsg;	// 消息置顶
	private CheckBox cbScreenMsg;	// 屏蔽群消息
	private CheckBox cbDisturbingMsg;	// 消息免打扰
	private ProgressDialog progressDialog;
	/**
	 * Submit button in the action bar; it stays hidden except while the popup's
	 * appoint-administrator mode is active.
	 */
	private LinearLayout submitListener;
	/**
	 * Chat SDK group id from the intent; used for SDK calls, local dao records and the GET path,
	 * unlike id below.
	 */
	private String groupId;
	private ExpandableListView lvMembersList;
	private GroupMembersAdapter adapter;
	/**
	 * Server-side group id read from the response's "id" field and sent as the group parameter in
	 * every POST.
	 */
	private String id;
	private String name;
	private String headPic;
	private String desc;
	/**
	 * Group number shown in tvGroupId and passed on as "groupNum".
	 */
	private String num;
	private ImageView ivGroupHeader;
	/**
	 * Replaced with a new instance on each fetch and each setGroupState call.
	 */
	private HttpUtils http;
	/**
	 * Ordered with the owner at index 0 and the administrator, if any, at index 1; the appoint
	 * handler relies on that position.
	 */
	private List<SortModel> membersList;
	private EMGroup EMgroup;
	/**
	 * When true, the screen-messages box is always shown unchecked, whatever the server says.
	 */
	private boolean isOwner;// 是否为群主
	/**
	 * Empty when the response has a null managerId; compared with the current user id to decide
	 * whether member management is shown.
	 */
	private String managerId;// 管理员id；
	/**
	 * Obtained lazily on first use, both in the fetch callback and in setGroupState.
	 */
	private ContactDao dao;
	/**
	 * Static handle to the running screen, set in onCreate and cleared in onDestroy so it does not
	 * point at a finished activity.
	 */
	public static Activity activityInstance;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupId = getIntent().getStringExtra("groupId");
		EMgroup = EMGroupManager.getInstance().getGroup(groupId);
		// 是否为群主
		isOwner = EMChatManager.getInstance().getCurrentUser().equals(EMgroup.getOwner());
		setContentView(R.layout.activity_group_setting_layout);
		activityInstance = this;
		// initView must run before the fetch, because the fetch callback writes into the views it
		// looks up.
		initView();
		getGroupDataFromServer();
	}
	
	/**
	 * Sets up the action bar, the appoint-administrator submit handler and the view references;
	 * the three checkboxes are made non-clickable so taps land on their rows and the box changes
	 * only after the server confirms.
	 */
	private void initView() {

		initActionBar("群聊信息");
		initSubmitButton("确定");
		submitListener = setSubmitListener();
		submitListener.setVisibility(View.GONE);

		// Posts the server group id and the adapter's selected member; with nothing selected,
		// memberid is sent as null.
		submitListener.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HttpUtils http = new HttpUtils();
				// Responses are cached for 10 seconds (1000 * 10 ms).
				http.configCurrentHttpCacheExpiry(1000 * 10);
				RequestParams params = new RequestParams();
				final SortModel model = adapter.getSelectedItem();
				params.addBodyParameter("groupid", id);
				params.addBodyParameter("memberid", model == null ? null : model.getUserId());
				http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/group/asManager", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(GroupSettingActivity.this, "网络无连接或服务器无响应", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject obj = new JSONObject(result);
							String msg = obj.getString("msg");
							if ("SUCCESS".equals(msg)) {
								Toast.makeText(GroupSettingActivity.this, "任命管理员成功", Toast.LENGTH_LONG).show();
								// Demotes whoever sits at index 1 to role 3, then moves the chosen
								// member there with role 2. Example: [owner, A(2), B, C] with C
								// chosen becomes [owner, C(2), A, B]. Choosing the current
								// administrator leaves it in place as role 2. A list holding only
								// the owner skips the reorder.
								if (membersList != null && membersList.size() > 1) {
									// 原管理员降为普通成员
									SortModel sortModel = membersList.get(1);
									sortModel.setRoleid(3);

									if (model != null) {
										// 使 新管理员出现在群主之后
										membersList.remove(model);
										model.setRoleid(2);
										membersList.add(1, model);
									}
									// 更新列表
									adapter.setData(membersList);
								}
							} else {
								Toast.makeText(GroupSettingActivity.this, "任命管理员失败...", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});

		tvGroupName = (TextView) findViewById(R.id.groupsetting_tv_name);
		tvGroupId = (TextView) findViewById(R.id.groupsetting_tv_id);
		tvInstruction = (TextView) findViewById(R.id.groupsetting_tv_instruction);

		ivGroupHeader = (ImageView) findViewById(R.id.groupsetting_iv_header);

		cbStickMsg = (CheckBox) findViewById(R.id.groupsetting_cb_stickmsg);
		cbScreenMsg = (CheckBox) findViewById(R.id.groupsetting_cb_screenmsg);
		cbDisturbingMsg = (CheckBox) findViewById(R.id.groupsetting_cb_distubingmsg);
		// Non-clickable so a tap does not flip the box locally before setGroupState hears back
		// from the server.
		cbDisturbingMsg.setClickable(false);
		cbStickMsg.setClickable(false);
		cbScreenMsg.setClickable(false);

		tvGroupMembersCount = (TextView) findViewById(R.id.groupsetting_tv_members_count);
		rlGroupManageMembers = (RelativeLayout) findViewById(R.id.groupsetting_rl_manage_members);
		// 增加群成员 按钮
		btnAddMember = (Button) findViewById(R.id.groupsetting_btn_add_member);
		// 管理成员
		tvManageMembers = (TextView) findViewById(R.id.groupsetting_tv_manage_members);
		lvMembersList = (ExpandableListView) findViewById(R.id.groupsetting_lv_memberslist);
		// Pauses image loading only while the list is flinging, not during a normal scroll.
		lvMembersList.setOnScrollListener(new PauseOnScrollListener(new BitmapUtils(this), false, true));
	}
	
	/**
	 * Shows the progress dialog and GETs the group by SDK group id and current user id. Every
	 * outcome hides the dialog: failure, a non-SUCCESS msg, a JSON error, or the UI runnable after
	 * a successful parse.
	 */
	private void getGroupDataFromServer() {

		showDialog();
		http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 10);
		String url = "http://203.0.113.10:8080/group/" + groupId + "/" + IxviRenApplication.getInstance().getUserId();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(GroupSettingActivity.this, "网络无连接或服务器无响应", Toast.LENGTH_LONG).show();
				hideDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject obj = new JSONObject(result);
					String msg = obj.getString("msg");
					if ("SUCCESS".equals(msg)) {
						String body = obj.getString("body");
						JSONObject groupJson = new JSONObject(body);

						if (dao == null) {
							dao = ContactDao.getInstance(GroupSettingActivity.this);
						}
						id = groupJson.getString("id");

						name = groupJson.getString("name") == null ? "" : groupJson.getString("name");

						// A JSON null or missing desc becomes an empty string; avatar below is
						// handled the same way.
						desc = groupJson.isNull("desc") ? "" : groupJson.getString("desc") == null ? "" : groupJson.getString("desc");

						num = groupJson.getString("num") == null ? "" : groupJson.getString("num");

						headPic = groupJson.isNull("avatar") ? "" : groupJson.getString("avatar") == null ? "" : groupJson.getString("avatar");

						// 更新本地群信息
						Group group = new Group();
						group.setId(id);
						group.setGroupId(groupId);
						group.setGroupName(name);
						group.setHeadPic(headPic);
						group.setNum(num);
						dao.updateGroupInfo(group);

						// 群主ID
						final String ownerId = groupJson.getString("owner");

						// 群人数上限
						final String maxusers = groupJson.getString("maxusers");

						// 群当前人数
						final String usersNum = groupJson.getString("users");

						managerId = groupJson.isNull("managerId") ? "" : groupJson.getString("managerId");

						String groupSetting = groupJson.getString("groupSetting");
						
						// getBoolean throws on a missing flag; the catch then hides the dialog and
						// nothing is shown.
						JSONObject settingJson = new JSONObject(groupSetting);
						// 消息置顶标识
						final boolean isUp = settingJson.getBoolean("up");
						// 消息免打扰标识
						final boolean interruption = settingJson.getBoolean("interruption");
						// 屏蔽群消息
						final boolean shielded = settingJson.getBoolean("shielded");
						
						// 群成员信息
						String members = groupJson.getString("members");
						JSONArray arr = new JSONArray(members);
						membersList = new ArrayList<SortModel>();
											
						// Sorts members by roleid (missing means 3). Role 1 is held as owner and
						// role 2 as admin, which is pre-selected in the adapter; all others are
						// appended in server order. If several members share role 1 or 2, only the
						// last one is kept.
						SortModel model, owner = null, admin = null;
						JSONObject json;
						for (int i = 0; i < arr.length(); i++) {
							model = new SortModel();
							json = arr.getJSONObject(i);
							// Each field falls back to an empty string when it is JSON null or
							// empty.
							model.setUserId(json.isNull("memberid") ? "" : TextUtils.isEmpty(json.getString("memberid")) ? "" : json.getString("memberid"));
							model.setName(json.isNull("name") ? "" : TextUtils.isEmpty(json.getString("name")) ? "" : json.getString("name"));
							model.setHeadPic(json.isNull("avatar") ? "" : TextUtils.isEmpty(json.getString("avatar"))?"":json.getString("avatar"));
							model.setCompany(json.isNull("shortName") ? "" : TextUtils.isEmpty(json.getString("shortName"))?"":json.getString("shortName"));
							model.setJob(json.isNull("position") ? "" : TextUtils.isEmpty(json.getString("position"))?"":json.getString("position"));
							model.setEMId(json.isNull("imid") ? "" : TextUtils.isEmpty(json.getString("imid"))?"":json.getString("imid"));
							
							// 成员角色类型id (群主:1 管理员:2 成员:3)
							int roleid = json.isNull("roleid") ? 3 : json.getInt("roleid");
							model.setRoleid(roleid);
							if (roleid == 1) {
								owner = model;
							} else if (roleid == 2) {
								admin = model;
								admin.setSelected(true);
							} else {
								membersList.add(model);
							}

						}
						
						// Inserting the admin at 0 and then the owner at 0 yields [owner, admin,
						// rest...]; reversing these two steps would put the admin first.
						if (admin != null) {// 将管理员放在群主之后
							membersList.add(0, admin);
						}
						if (owner != null) {
							membersList.add(0, owner);
						}
						
						// All view updates and adapter creation happen on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideDialog();
								tvGroupName.setText(name);
								tvGroupId.setText(num);
								// Fills the member-count string with the current and maximum
								// counts, e.g. "12" and "200".
								tvGroupMembersCount.setText(getResources().getString(R.string.group_member_count, usersNum, maxusers));
								tvInstruction.setText(desc);

								cbStickMsg.setChecked(isUp);
								if (isOwner) {
									cbScreenMsg.setChecked(false);
								} else {
									cbScreenMsg.setChecked(shielded);
								}
								cbDisturbingMsg.setChecked(interruption);

								// String.valueOf lets the current user id be compared with the
								// string ownerId and managerId; the manage row is visible only to
								// the owner or the administrator.
								if (!String.valueOf(IxviRenApplication.getInstance().getUserId()).equals(ownerId)
										&& !String.valueOf(IxviRenApplication.getInstance().getUserId()).equals(managerId)) {
									rlGroupManageMembers.setVisibility(View.GONE);
								} else {
									rlGroupManageMembers.setVisibility(View.VISIBLE);
								}
								BitmapUtils bitUtil = new BitmapUtils(GroupSettingActivity.this);
								bitUtil.configDefaultLoadFailedImage(R.drawable.default_avatar);
								bitUtil.display(ivGroupHeader, headPic);
								// Until this runs, adapter is null, and the submit handler and the
								// add-member result use it without checks.
								adapter = new GroupMembersAdapter(GroupSettingActivity.this, membersList, id, groupId);
								lvMembersList.setAdapter(adapter);
							}
						});
					} else {
						hideDialog();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					hideDialog();
				}
			}
		});
	}
	
	/**
	 * 设置群功能
	 */
	private void setGroupState(final int type, final boolean isChecked) {
		Log.i("tag", "setGroupState");
		http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 10);
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", String.valueOf(IxviRenApplication.getInstance().getUserId()));
		params.addBodyParameter("groupId", id);
		String key;
		if (type == 1) {
			key = "up";
		} else if (type == 2) {
			key = "interruption";
		} else {
			key = "shielded";
		}
		params.addBodyParameter(key, isChecked ? "1" : "0");
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/group/setting", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(GroupSettingActivity.this, "网络无连接或服务器无响应", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject obj = new JSONObject(result);
					String msg = obj.getString("msg");
					if ("SUCCESS".equals(msg)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Case 1 mirrors the pin state into local storage through
								// saveStickMsg or deleteStickMsg.
								switch (type) {
								case 1:
									cbStickMsg.setChecked(isChecked);
									if (dao == null) {
										dao = ContactDao.getInstance(GroupSettingActivity.this);
									}
									if (isChecked) {
										dao.saveStickMsg(groupId);
										Toast.makeText(GroupSettingActivity.this, "消息置顶成功", Toast.LENGTH_LONG).show();
									} else {
										dao.deleteStickMsg(groupId);
										Toast.makeText(GroupSettingActivity.this, "取消置顶成功", Toast.LENGTH_LONG).show();
									}
									break;
								case 2:
									cbDisturbingMsg.setChecked(isChecked);
									// Case 2 edits the SDK's no-notify group list and writes it
									// back; a null list starts empty.
									List<String> list = EMChatManager.getInstance().getChatOptions().getReceiveNoNotifyGroup();
									if (list == null) {
										list = new ArrayList<String>();
									} else if (list.size() > 0) {
										Log.i("tag", list.get(0));
									}
									// Turning the option off drops entries equal to groupId;
									// turning it on appends groupId.
									if (!isChecked) {
										for (int i = 0; i < list.size(); i++) {
											if (groupId.equals(list.get(i))) {
												list.remove(i);
											}
										}
										Toast.makeText(GroupSettingActivity.this, "关闭消息免打扰", Toast.LENGTH_LONG).show();
									} else {
										list.add(groupId);
										Toast.makeText(GroupSettingActivity.this, "开启消息免打扰", Toast.LENGTH_LONG).show();
									}

									EMChatManager.getInstance().getChatOptions().setReceiveNotNoifyGroup(list);

									break;
								case 3:
									// Case 3 blocks or unblocks the group in the chat SDK behind a
									// reused, lazily created progress dialog. If the SDK call
									// throws, the box keeps its old state and a toast is shown.
									final String unblockingText = getResources().getString(R.string.Is_unblock);

									if (isChecked) {
										String blockingText = getResources().getString(R.string.group_is_blocked);
										if (progressDialog == null) {
											progressDialog = new ProgressDialog(GroupSettingActivity.this);
											progressDialog.setCanceledOnTouchOutside(false);
										}
										progressDialog.setMessage(blockingText);
										progressDialog.show();
										try {
											EMGroupManager.getInstance().blockGroupMessage(groupId);
											Toast.makeText(GroupSettingActivity.this, "屏蔽群消息成功", Toast.LENGTH_LONG).show();
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													cbScreenMsg.setChecked(isChecked);
													progressDialog.dismiss();

												}
											});
										} catch (Exception e) {
											e.printStackTrace();
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													Toast.makeText(GroupSettingActivity.this, "你创建的群不能屏蔽哦", Toast.LENGTH_LONG).show();
													progressDialog.dismiss();

												}
											});
										}
									} else {
										if (progressDialog == null) {
											progressDialog = new ProgressDialog(GroupSettingActivity.this);
											progressDialog.setCanceledOnTouchOutside(false);
										}
										progressDialog.setMessage(unblockingText);
										progressDialog.show();
										try {
											EMGroupManager.getInstance().unblockGroupMessage(groupId);
											Toast.makeText(GroupSettingActivity.this, "解除屏蔽成功", Toast.LENGTH_LONG).show();
											cbScreenMsg.setChecked(isChecked);
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													progressDialog.dismiss();
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													Toast.makeText(GroupSettingActivity.this, "解除屏蔽失败", Toast.LENGTH_LONG).show();
													progressDialog.dismiss();
												}
											});
										}
									}

									break;
								}
							}
						});
					} else {
						Toast.makeText(GroupSettingActivity.this, "操作失败...", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Handles only resultCode 1. Request 10 is the info editor and request 20 the member inviter;
	 * other codes just fall through to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1:
			if (requestCode == 10) {
				// 要求刷新数据
				String tempGroupName = data.getStringExtra("groupName");
				String tempDesc = data.getStringExtra("desc");
				String tempHeadPic = data.getStringExtra("headPic");
				if (tempGroupName != null) {
					tvGroupName.setText(tempGroupName);
				}
				if (tempDesc != null) {
					tvInstruction.setText(tempDesc);
				}
				if (tempHeadPic != null && !tempHeadPic.equals(headPic)) {
					BitmapUtils bitUtil = new BitmapUtils(GroupSettingActivity.this);
					bitUtil.configDefaultLoadFailedImage(R.drawable.default_avatar);
					bitUtil.display(ivGroupHeader, tempHeadPic);
				}
				break;
			} else if (requestCode == 20) {
				// 增加成员
				int size = data.getIntExtra("size", 0);
				List<SortModel> addData = new ArrayList<SortModel>();
				for (int i = 0; i < size; i++) {
					SortModel model = (SortModel) data.getSerializableExtra("model" + i);
					model.setRoleid(3);
					addData.add(model);
				}
				adapter.setAddData(addData);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Dispatches taps by view id. Toggle rows pass the opposite of the box's current state to
	 * setGroupState, and screens whose results matter are opened with request codes 10 and 20.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		// 跳转到群信息设置界面
		case R.id.groupsetting_rl_setting:
			Intent intent = new Intent(this, GroupInfomationActivity.class);
			intent.putExtra("groupId", groupId);
			intent.putExtra("groupName", name);
			intent.putExtra("groupNum", num);
			intent.putExtra("id", id);
			intent.putExtra("headPic", headPic);
			intent.putExtra("desc", desc);
			startActivityForResult(intent, 10);
			break;

		case R.id.groupsetting_rl_stickmsg:
			setGroupState(1, !cbStickMsg.isChecked());
			break;
		case R.id.groupsetting_rl_screenmsg:
			setGroupState(3, !cbScreenMsg.isChecked());
			break;
		case R.id.groupsetting_rl_distubingmsg:
			setGroupState(2, !cbDisturbingMsg.isChecked());
			break;
		// 群功能
		case R.id.groupsetting_rl_function:
			Intent intent_function = new Intent(this, GroupFunctionActivity.class);
			startActivity(intent_function);
			break;
		case R.id.groupsetting_rl_twocode:
			// 群二维码
			Intent intentqrcode = new Intent(this, PersonCreateZxNumber.class);
			intentqrcode.putExtra("groupId", groupId);
			intentqrcode.putExtra("company", desc);
			intentqrcode.putExtra("userName", name);
			intentqrcode.putExtra("userPic", headPic);
			startActivity(intentqrcode);
			break;
		case R.id.groupsetting_btn_add_member:

			Intent intent1 = new Intent(this, GroupMembersInviteActivity.class);
			intent1.putExtra("groupId", groupId);
			startActivityForResult(intent1, 20);
			break;
		// 成员管理操作
		case R.id.groupsetting_tv_manage_members:
			// The number after "::" in each entry matches the optionKey values checked in onSelect
			// below.
			String[] contents = new String[3];
			contents[0] = "删除群成员::1";
			contents[1] = "任命管理员::2";
			contents[2] = "取消操作::3";
			new PopupUpSelect(this, contents, new PopupUpSelect.PopupSelectListener() {
				@Override
				public void onSelect(int optionKey) {
					// Key 1 switches the adapter to delete mode with submit hidden, key 2 to
					// appoint mode with submit shown, and key 3 leaves both modes.
					if (optionKey == 1) {
						// 删除群成员
						if (adapter != null) {
							adapter.setModel(true, false);
						}
                        submitListener.setVisibility(View.GONE);
					} else if (optionKey == 2) {// 任命管理员
						if (adapter != null) {
							adapter.setModel(false, true);
						}
                        submitListener.setVisibility(View.VISIBLE);
					} else if(optionKey == 3){
						// 取消操作
						if (adapter != null) {
							adapter.setModel(false,false);
						}
                        submitListener.setVisibility(View.GONE);
					}
				}
			}, getResources().getString(R.string.title_select));
			break;
		}
	}

}
