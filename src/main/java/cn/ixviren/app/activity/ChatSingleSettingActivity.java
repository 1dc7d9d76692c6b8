/*
 * Shows and edits the chat settings for one friend, who is identified by the chat-service id
 * passed in as the "userId" extra. onCreate binds the views, then getDataFromServer fetches the
 * friend's profile along with the pin and do-not-disturb flags, upserts the profile in ContactDao
 * and fills the screen. That fetch also stores the friend's numeric member id in the id field,
 * which setSingleChat and the friend-info row both use; until the fetch finishes, id is 0. onClick
 * sends row taps to setSingleChat, to a confirmation dialog that clears the conversation, or to
 * the friend detail screen.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.PromptDialog;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.db.ContactDao;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixviren.util.pinyin.SortModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单聊设置
 * 
 */
public class ChatSingleSettingActivity extends BaseActivity {

	/**
	 * Chat-service id of the friend, read from the launching Intent; it keys the local contact
	 * record, the pinned-message entry, the notification-disabled list and the conversation to
	 * clear.
	 */
	private String userId;
	/**
	 * Stays 0 until the profile fetch parses memberid, and is also set to 0 when memberid is JSON
	 * null.
	 */
	private int id;// 当前好友id
	private CheckBox cbStickMsg;// 消息置顶
	private CheckBox cbDistubingMsg;// 消息免打扰
	private ContactDao dao;
	private ImageView ivFriendHeader;
	private TextView tvFriendName;
	private TextView tvJobPosition;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_single_setting_layout);
		initActionBar("聊天设置");

		// Read before getDataFromServer because the request path ends with this id.
		userId = getIntent().getStringExtra("userId");// 获取好友环信id
		initView();
		getDataFromServer();
	}

	private void initView() {
		dao = ContactDao.getInstance(this);
		cbStickMsg = (CheckBox) findViewById(R.id.chatsingle_cb_stickmsg);// 置顶
		cbDistubingMsg = (CheckBox) findViewById(R.id.chatsingle_cb_distubingmsg);// 免打扰
		ivFriendHeader = (ImageView) findViewById(R.id.chatsingle_iv_friendheader);// 好友头像
		tvFriendName = (TextView) findViewById(R.id.chatsingle_tv_friendname);// 好友姓名
		tvJobPosition = (TextView) findViewById(R.id.chatsingle_tv_jobposition);// 好友职位+公司
	}

	/**
	 * 从服务器获取是否置顶和免打扰,朋友头像,姓名,公司,职位
	 */
	private void getDataFromServer() {
		// The progress dialog is hidden on every exit path: network failure, a msg other than
		// SUCCESS, a JSON parse error, and inside the UI runnable after a successful bind.
		showDialog();
		HttpUtils http = new HttpUtils();
		// For 10 seconds (1000 * 10 ms) xUtils may answer an identical GET from its cache, so
		// reopening the screen quickly can show the same flags.
		http.configCurrentHttpCacheExpiry(1000 * 10);
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:8080/"
				+ "friendCenter/getFriend/"
				+ IxviRenApplication.getInstance().getUserId() + "/" + userId,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(ChatSingleSettingActivity.this,
								"网络无连接或服务器无响应", Toast.LENGTH_LONG).show();
						hideDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject obj = new JSONObject(result);
							// Expected shape: top-level msg and body, where body is itself a JSON
							// string holding the friend fields, and friendSetting inside it is
							// another nested JSON string with boolean up and interruption.
							if ("SUCCESS".equals(obj.getString("msg"))) {// 服务器响应成功
								String body = obj.getString("body");
								JSONObject json = new JSONObject(body);

								id = json.isNull("memberid") ? 0 : json
										.getInt("memberid");// 获取好友id
								final String name = json.getString("name") == null ? ""
										: json.getString("name");// 好友姓名
								final String headPic = json
										.getString("avatar") == null ? ""
										: json.getString("avatar");// 好友头像
								final String companyName = json
										.getString("shortName") == null ? ""
										: json.getString("shortName");// 好友公司
								final String position = json
										.getString("position") == null ? ""
										: json.getString("position");// 好友职位

								String friendSetting = json
										.getString("friendSetting") == null ? ""
										: json.getString("friendSetting");

								JSONObject setting = new JSONObject(
										friendSetting);

								// Upserts the local contact keyed by chat id. A new record also
								// stores the member id and chat id, while an existing one only has
								// its name, company, job and avatar refreshed.
								SortModel model = dao
										.getContactInfo(userId);
								if(model == null){
									SortModel sort = new SortModel();
									sort.setUserId(id + "");
									sort.setCompany(companyName);
									sort.setEMId(userId);
									sort.setJob(position);
									sort.setHeadPic(headPic);
									sort.setName(name);
									dao.saveContact(sort);
								}else{
									// 用服务器返回的最新资料更新本地好友
									model.setCompany(companyName);
									model.setJob(position);
									model.setHeadPic(headPic);
									model.setName(name);
									dao.updateContact(model);
								}

								// getBoolean throws JSONException when either key is absent; that
								// lands in the catch below after the contact has already been
								// written.
								final boolean up = setting.getBoolean("up");
								final boolean interruption = setting
										.getBoolean("interruption");

								// Views are updated inside runOnUiThread, so binding happens on
								// the main thread whichever thread delivered the callback.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										hideDialog();
										cbStickMsg.setChecked(up);
										cbDistubingMsg.setChecked(interruption);
										tvFriendName.setText(name);
										// Example: shortName "Alpha" and position "Lead" display
										// as "Alpha-Lead"; if both are empty strings only "-"
										// shows.
										tvJobPosition.setText(companyName + "-"
												+ position);
										// A new BitmapUtils is made per bind; the default avatar
										// shows while the image loads and also if loading fails.
										BitmapUtils bitUtil = new BitmapUtils(
												ChatSingleSettingActivity.this);
										bitUtil.configDefaultLoadFailedImage(R.drawable.default_avatar);
										bitUtil.configDefaultLoadingImage(R.drawable.default_avatar);
										bitUtil.display(ivFriendHeader, headPic);
									}
								});
							} else {
								hideDialog();
								Toast.makeText(ChatSingleSettingActivity.this,
										"服务器响应失败...", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							hideDialog();
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 消息置顶和免打扰
	 * 
	 * @param type
	 *            1:置顶 2:免打扰
	 * @param isChecked
	 *            true开启
	 */
	private void setSingleChat(final int type, final boolean isChecked) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 10);

		// Each request sends only one flag, "up" for type 1 and "interruption" otherwise, as "1"
		// or "0". The friend is addressed by the member id from the profile fetch, not by the chat
		// id.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",
				IxviRenApplication.getInstance().getUserId() + "");
		params.addBodyParameter("friendId", id + "");
		if (type == 1) {
			params.addBodyParameter("up", isChecked ? 1 + "" : 0 + "");// false关闭
		} else {
			params.addBodyParameter("interruption", isChecked ? 1 + "" : 0 + "");// false关闭
		}

		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/"
				+ "friendCenter/setting", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(ChatSingleSettingActivity.this,
								"网络无连接或服务器无响应", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							// The checkbox only changes after the server confirms, so a failure or
							// unparseable reply leaves it in its previous state.
							if ("SUCCESS".equals(json.getString("msg"))) {
								if (type == 1) {
									cbStickMsg.setChecked(isChecked);
									if (isChecked) {
										// The local pinned entry in ContactDao follows the server
										// flag and is keyed by chat id.
										dao.saveStickMsg(userId);
										Toast.makeText(
												ChatSingleSettingActivity.this,
												"消息置顶成功", Toast.LENGTH_LONG)
												.show();
									} else {
										dao.deleteStickMsg(userId);
										Toast.makeText(
												ChatSingleSettingActivity.this,
												"取消置顶成功", Toast.LENGTH_LONG)
												.show();
									}
								} else {
									cbDistubingMsg.setChecked(isChecked);
									// Do-not-disturb is also applied locally by editing the chat
									// SDK's notification-disabled user list and writing it back. A
									// null list is replaced with an empty one so that add and
									// remove work.
									List<String> chatList = EMChatManager
											.getInstance().getChatOptions()
											.getUsersOfNotificationDisabled();
									if (chatList == null) {
										chatList = new ArrayList<String>();
									}

									if (isChecked) {// 开启免打扰（按好友环信id）
										// The contains check stops the id from being added twice
										// when enabling is repeated.
										if (!chatList.contains(userId)) {
											chatList.add(userId);
										}
										EMChatManager
												.getInstance()
												.getChatOptions()
												.setUsersOfNotificationDisabled(
														chatList);
										Toast.makeText(
												ChatSingleSettingActivity.this,
												"开启免打扰成功", Toast.LENGTH_LONG)
												.show();
									} else {// 关闭免打扰
										Toast.makeText(
												ChatSingleSettingActivity.this,
												"关闭免打扰成功", Toast.LENGTH_LONG)
												.show();
										// Removing through the iterator drops every occurrence of
										// the id, so duplicates in the stored list are all
										// cleared.
										Iterator<String> iterator = chatList.iterator();
										while (iterator.hasNext()) {
											if (userId.equals(iterator.next())) {
												iterator.remove();
											}
										}
										EMChatManager
												.getInstance()
												.getChatOptions()
												.setUsersOfNotificationDisabled(
														chatList);
									}
								}
							} else {
								if (type == 1) {
									if (isChecked) {
										Toast.makeText(
												ChatSingleSettingActivity.this,
												"消息置顶失败", Toast.LENGTH_LONG)
												.show();
									} else {
										Toast.makeText(
												ChatSingleSettingActivity.this,
												"取消置顶失败", Toast.LENGTH_LONG)
												.show();
									}
								} else {
									if (isChecked) {
										Toast.makeText(
												ChatSingleSettingActivity.this,
												"开启免打扰失败", Toast.LENGTH_LONG)
												.show();
									} else {
										Toast.makeText(
												ChatSingleSettingActivity.this,
												"关闭免打扰失败", Toast.LENGTH_LONG)
												.show();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatsingle_rl_stickmsg:// 消息置顶
			// Asks for the opposite of the current checkbox state; the box only flips in the
			// success callback.
			setSingleChat(1, !cbStickMsg.isChecked());
			break;
		case R.id.chatsingle_rl_distubingmsg:// 消息免打扰
			setSingleChat(2, !cbDistubingMsg.isChecked());
			break;
		case R.id.chatsingle_rl_emptyMsg:// 清空所有聊天消息
			// The conversation for this chat id is cleared only after the user confirms in the
			// dialog.
			PromptDialog.newInstance(getFragmentManager(),
					new PromptDialog.DialogCallback() {

						@Override
						public void onButtonClicked() {
							EMChatManager.getInstance().clearConversation(
									userId);
						}
					}, "温馨提示", "确认清空聊天记录?");
			break;
		case R.id.chatsingle_rl_friendinfo:
			// Passes both the chat id and the member id as a string; the member id is "0" if the
			// profile fetch has not completed.
			Intent intent = new Intent(this, PersonDetialActivity.class);
			intent.putExtra("friendEMId", userId);
			intent.putExtra("id", id + "");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
