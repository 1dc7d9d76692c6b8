/*
 * Lets the user type a username, preview it, and send a friend request for it. searchContact
 * copies the typed name into the preview row, and addContact then reads the name back from that
 * row, so the search step must run first. addContact refuses the user's own name and names already
 * in the local contact list. It then registers the friendship with the app server by POST. Only
 * after the server answers SUCCESS does it send the chat-SDK invitation with the optional reason
 * text.
 */
package cn.ixviren.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.PromptDialog;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.db.ContactDao;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixviren.util.pinyin.SortModel;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: [添加联系人]
 */

public class AddContactActivity extends BaseActivity {

	private EditText editText;
	private InputMethodManager inputMethodManager;
	private LinearLayout searchedUserLayout;
	private TextView nameText;
	private Button searchBtn;
	private ImageView avatar;
	private TextView mTextView;
	/**
	 * Created anew on every addContact call; each server callback dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Name captured by the last successful search; the add step reads nameText instead of this
	 * field.
	 */
	private String toAddUsername;
	private EditText etReason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		mTextView = (TextView) findViewById(R.id.add_list_friends);
		editText = (EditText) findViewById(R.id.edit_note);
		mTextView.setText("添加好友");
		String strUserName = getResources().getString(
				R.string.user_name);
		editText.setHint(strUserName);
		searchedUserLayout = (LinearLayout) findViewById(R.id.ll_user);
		nameText = (TextView) findViewById(R.id.name);
		searchBtn = (Button) findViewById(R.id.search);
		avatar = (ImageView) findViewById(R.id.avatar);
		etReason = (EditText) findViewById(R.id.add_contact_et_reason);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 搜索contact
	 *
	 * @param v
	 */
	public void searchContact(View v) {
		// Read before the button check so the empty test below and the preview both use the same
		// snapshot of the input.
		final String name = editText.getText().toString();// 搜索联系人时触发
		String saveText = searchBtn.getText().toString();

		// The search only acts while the button shows the search label; any other label makes the
		// click do nothing.
		if (getString(R.string.button_search).equals(saveText)) {
			toAddUsername = name;
			if (TextUtils.isEmpty(name)) {
				PromptDialog.toast(this.getFragmentManager(),"提示",getResources().getString(R.string.Please_enter_a_username));
				return;
			}
			// 显示此用户和添加按钮
			searchedUserLayout.setVisibility(View.VISIBLE);
			nameText.setText(toAddUsername);
		}

	}

	/**
	 * 添加contact
	 *
	 * @param view
	 */
	public void addContact(View view) {
		// The name comes from the preview row filled by searchContact, so adding with no prior
		// search compares against whatever that row already held.
		if (IxviRenApplication.getInstance().getUserName().equals(nameText.getText().toString())) {
			PromptDialog.toast(getFragmentManager(), "提示",getString(R.string.not_add_myself));//不能添加自己
			return;
		}

		// Local contact names are the map keys, so membership is a plain key lookup on the
		// displayed name.
		Map<String, SortModel> map = ContactDao.getInstance(AddContactActivity.this).getContactListName();

		// An existing contact gets one of two messages, chosen by whether the SDK blacklist holds
		// the name; the request is never sent in either case.
		if (map.containsKey(nameText.getText().toString())) {
			//提示已在好友列表中(在黑名单列表里)，无需添加
			if (EMContactManager.getInstance().getBlackListUsernames().contains(nameText.getText().toString())) {
				PromptDialog.toast(getFragmentManager(),"提示","此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可");
				return;
			}
			PromptDialog.toast(AddContactActivity.this.getFragmentManager(), getString(R.string.This_user_is_already_your_friend));
			return;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.Is_sending_a_request));
		// Touches outside the dialog do not dismiss it, so the user waits for one of the callbacks
		// to close it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();


		new Thread(new Runnable() {
			public void run() {
				AddContactActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						AddContactActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 添加好友逻辑
								HttpUtils http = new HttpUtils();
								// Cached responses expire after 10 000 ms (1000 * 10).
								http.configCurrentHttpCacheExpiry(1000 * 10);
								RequestParams params = new RequestParams();
								//userId 本人id， friendIMId添加的好友id
								params.addBodyParameter("userId", IxviRenApplication.getInstance().getUserId()+"");
								params.addBodyParameter("friendIMId", nameText.getText().toString());
								http.send(HttpRequest.HttpMethod.POST,"http://203.0.113.10:8080/friendCenter/insertFriend", params,
										new RequestCallBack<String>() {
											// 不成功
											@Override
											public void onFailure(HttpException error, String msg) {
												progressDialog.dismiss();
												Toast.makeText(AddContactActivity.this, "请先检查网络连接", Toast.LENGTH_LONG).show();
											}

											// 成功
											@Override
											public void onSuccess(ResponseInfo<String> responseInfo) {
												progressDialog.dismiss();
												String result = responseInfo.result;
												try {
													JSONObject json = new JSONObject(result);
													String msg = json.getString("msg");
													// Only the exact text SUCCESS counts; any other msg
													// shows the "check the username exists" prompt and
													// sends no invitation.
													if ("SUCCESS".equals(msg)) {
														// The invitation goes to the IM id the server
														// returns in body, not to the typed name.
														String friendIMId = json.getString("body");
														// An empty reason field falls back to the default
														// Add_a_friend string.
														String reason = TextUtils.isEmpty(etReason.getText()) ? getResources().getString(R.string.Add_a_friend) : etReason.getText().toString();
														EMContactManager.getInstance().addContact(friendIMId, reason);
														Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_successful), Toast.LENGTH_LONG).show();
														// Marks the result OK for the caller but leaves the
														// screen open.
														AddContactActivity.this.setResult(RESULT_OK);
													} else {
														PromptDialog.toast(getFragmentManager(),"提示","请确认对方用户名是否存在");
													}
												} catch (JSONException e) {
													// A malformed reply and a failed SDK invitation both
													// end here or below, showing the failure text
													// followed by the exception message.
													progressDialog.dismiss();
													Toast.makeText(getApplicationContext(), getResources().getString(R.string.Request_add_buddy_failure) + e.getMessage(),
															Toast.LENGTH_LONG).show();
													e.printStackTrace();
												} catch (EaseMobException e) {
													progressDialog.dismiss();
													Toast.makeText(getApplicationContext(), getResources().getString(R.string.Request_add_buddy_failure) + e.getMessage(),
															Toast.LENGTH_LONG).show();
													e.printStackTrace();
												}
											}
										});
							}
						});
					}
				});
			}
		}).start();
	}

	@Override
	public void back(View v) {
		finish();
	}
	
}
