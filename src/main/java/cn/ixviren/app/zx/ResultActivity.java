/*
 * Shows what a scanned code points to and lets the user add it, either a person as a chat contact
 * or a group as a membership. The intent extra "resultString" carries a type flag and an id. For a
 * group, initView first fetches the user's own groups into list, and that request's success
 * handler then fetches the scanned group's details, so the button can be disabled if the group is
 * already joined. For a person, setView fetches the member profile and disables the button if the
 * server reports an existing friendship. Both paths render into the same text views, image view
 * and add button.
 */
package cn.ixviren.app.zx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.activity.AlertDialog;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.bean.Group;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.db.ContactDao;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.ixviren.util.pinyin.SortModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ResultActivity
 * @Description: 扫码结果界面
 */

public class ResultActivity extends BaseActivity {

	/**
	 * Second info line: the company for a person, the group number for a group.
	 */
	private TextView mJinbuhao;
	private Button btnAdd;
	private ImageView barcodeimage;
	private TextView tvName;
	private TextView tvType;
	/**
	 * Company-and-position line for a person, group description for a group.
	 */
	private TextView tvCompany;
	/**
	 * Scan payload from the intent: index 0 is the type flag, index 1 the id.
	 */
	private String[] resultString;
	/**
	 * Set once in initView; it chooses both the fetch path and what the add button does.
	 */
	private boolean isGroup;
	/**
	 * Scanned id: a chat id for a person (profile lookup, contact request) or a group id for a
	 * group (details lookup, join request).
	 */
	private String id;
	/**
	 * Only used by addContact while the chat-side request is being sent.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Groups the current user already belongs to. It stays null until the group-list request
	 * succeeds; while it is null, the membership check is skipped.
	 */
	private List<Group> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		initActionBar("扫描结果");
		initView();
		// Must follow initView, which sets the isGroup and id fields that setView reads.
		setView();
	}

	private void setView() {
		// Group data was already requested from initView, so only the person path starts a fetch
		// here.
		if (!isGroup) {
			getUserInfoFromServer(id);
		}
	}

	private void initView() {
		mJinbuhao = (TextView) findViewById(R.id.jinbuhao);
		barcodeimage = (ImageView) findViewById(R.id.barcode_image_view);
		tvName = (TextView) findViewById(R.id.zxing_result_tv_name);
		tvType = (TextView) findViewById(R.id.zxing_result_tv_companytype);
		tvCompany = (TextView) findViewById(R.id.zxing_result_tv_company);
		btnAdd = (Button) findViewById(R.id.zxing_result_btn_add);
		// Precondition: the extra must be present with at least two elements, or the lines below
		// throw.
		resultString = getIntent().getStringArrayExtra("resultString");
		// The constant comes first, so a null or any other flag selects the group branch; e.g.
		// {"1","u7"} is a person and {"2","g9"} is a group.
		if ("1".equals(resultString[0])) {
			// 人信息,去掉标识位
			isGroup = false;
			tvType.setText("职位");
		} else {
			isGroup = true;// 群信息
			tvType.setText("简介");
			// The response handler reads the id field when it runs, not a value captured here.
			getDataFromServer();

		}
		id = resultString[1];
		// One listener serves both kinds; isGroup decides the action at click time.
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isGroup) {
					addGroup();
				} else {
					addContact();
				}
			}
		});
	}

	// 从服务器获取个人信息
	private void getUserInfoFromServer(String emId) {
		// The dialog opens before sending; every outcome below (failure, non-SUCCESS, JSON error,
		// render) hides it.
		showDialog();
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10000);
		// Uri.encode escapes the id so reserved characters cannot alter the path.
		http.send(HttpMethod.GET, "http://203.0.113.10:8080/member/"
				+ Uri.encode(emId), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				hideDialog();
				Toast.makeText(ResultActivity.this, "网络无连接或服务器无响应",
						Toast.LENGTH_LONG).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final SortModel model = new SortModel();
				String result = responseInfo.result;
				try {
					JSONObject obj = new JSONObject(result);
					// getString throws if "msg" is absent; that ends in the catch, which hides the
					// dialog without a toast.
					String msg = obj.getString("msg");
					if ("SUCCESS".equals(msg)) {
						String body = obj.getString("body");
						JSONObject json = new JSONObject(body);
						if (body != null) {
							// isNull covers both a missing key and JSON null; for either,
							// getString would throw or return the text "null", so "" is stored
							// instead.
							if (!json.isNull("memberid")) {
								model.setUserId(json.getString("memberid"));
							} else {
								model.setUserId("");
							}
							if (!json.isNull("imid")) {
								model.setEMId(json.getString("imid"));
							} else {
								model.setEMId("");
							}
							if (!json.isNull("name")
									&& json.getString("name") != null) {
								model.setName(json.getString("name"));
							} else {
								model.setName("");
							}
							if (!json.isNull("avatar")
									&& json.getString("avatar") != null) {
								model.setHeadPic(json.getString("avatar"));
							} else {
								model.setHeadPic("");
							}
							if (!json.isNull("shortName")
									&& json.getString("shortName") != null) {
								model.setCompany(json.getString("shortName"));
							} else {
								model.setCompany("");
							}
							if (!json.isNull("position")
									&& json.getString("position") != null) {
								model.setJob(json.getString("position"));
							} else {
								model.setJob("");
							}
							// A missing or null "friend" counts as not yet friends, which leaves
							// the add button enabled.
							if (json.isNull("friend")) {
								model.setFriendVerify(false);
							} else {
								model.setFriendVerify(json.getBoolean("friend"));
							}
						}

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideDialog();
								if (model == null) {
									btnAdd.setClickable(false);
								} else {
									// Existing friends get a disabled, relabelled button instead
									// of a second request.
									if (model.isFriendVerify()) {
										btnAdd.setClickable(false);
										btnAdd.setText("已经是好友了");
									}
									tvName.setText("姓名：" + model.getName());
									mJinbuhao.setText("公司：" + model.getCompany());
									// Example: shortName "X" and position "Y" give "X-Y"; with
									// both missing, the line reads just "-".
									tvCompany.setText(model.getCompany() + "-"
											+ model.getJob());
									BitmapUtils bitUtil = new BitmapUtils(
											ResultActivity.this);
									// The default avatar shows while loading and when the load
									// fails.
									bitUtil.configDefaultLoadingImage(R.drawable.default_avatar);
									bitUtil.configDefaultLoadFailedImage(R.drawable.default_avatar);
									bitUtil.display(barcodeimage, model.getHeadPic());
								}
							}

						});
					} else {
						// The server answered but not with SUCCESS: the dialog is hidden, a toast
						// is shown, and the views stay as laid out.
						hideDialog();
						Toast.makeText(ResultActivity.this, "获取用户信息失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					hideDialog();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Loads the current user's group list into list, then goes on to fetch the scanned group's
	 * details unless the request itself fails.
	 */
	private void getDataFromServer() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10000);
		// Keyed by the logged-in user's id, not by the scanned one.
		http.send(HttpMethod.GET, "http://203.0.113.10:8080/"
				+ "group/user/"
				+ IxviRenApplication.getInstance().getUserId(),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();

						showDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideDialog();
							}
						});
						// A failed list request ends the chain: the group details are never
						// fetched, so the name, number and image stay as laid out.
						Toast.makeText(ResultActivity.this, "网络无连接或服务器无响应",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject obj;
						try {
							obj = new JSONObject(result);
							String msg = obj.getString("msg");
							// A missing or null body is treated like a failed reply, and list
							// stays null.
							if ("SUCCESS".equals(msg) && !obj.isNull("body")) {
								String body = obj.getString("body");
								JSONArray arr = new JSONArray(body);
								// A fresh list replaces any earlier one, so repeated calls do not
								// pile up entries.
								list = new ArrayList<Group>();
								for (int i = 0; i < arr.length(); i++) {
									JSONObject json = arr.getJSONObject(i);
									Group group = new Group();
									// id, groupId and num are required. A missing one throws into
									// the catch, and list keeps only the entries parsed before it.
									String id = json.getString("id");
									String groupId = json.getString("groupId");
									String num = json.getString("num");
									String groupName;
									// Name and avatar are optional and default to "".
									if (!json.isNull("name")
											&& json.getString("name") != null) {
										groupName = json.getString("name");
									} else {
										groupName = "";
									}
									String avatar;
									if (!json.isNull("avatar") && json.getString("avatar") != null) {
											avatar = json.getString("avatar");

										} else {
											avatar = "";
										}
										group.setId(id);
										group.setGroupId(groupId);
										group
												.setNum(num);
										group.setGroupName(groupName);
										group.setHeadPic(avatar);
										list.add(group);
									}
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											hideDialog();
										}

									});
							}
						} catch (JSONException e) {
							// Even after a JSON error, the group details are still requested after
							// this block, only with a partial or null list for the membership
							// check.
							e.printStackTrace();
							hideDialog();
						}
						// 群信息在本人的群列表之后取，已加入的群才认得出
						getGroupInfoFromServer(id);
					}
				});

	}

	/**
	 * Fetches one group's details by group id and renders them, disabling the add button when that
	 * group id already appears in list.
	 */
	private void getGroupInfoFromServer(String gId) {
		showDialog();
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpMethod.GET, "http://203.0.113.10:8080/"
				+ "group/groupInfo/" + Uri.encode(gId), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				hideDialog();
				Toast.makeText(ResultActivity.this, "网络无连接或服务器无响应",
						Toast.LENGTH_LONG).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final Group group = new Group();
				String result = responseInfo.result;
				try {
					JSONObject obj = new JSONObject(result);
					String msg = obj.getString("msg");
					if ("SUCCESS".equals(msg)) {
						// getString throws when body is missing, which ends in the catch with the
						// dialog hidden and no toast.
						String body = obj.getString("body");
						JSONObject json = new JSONObject(body);
						if (body != null) {
							// Unlike name, avatar and desc, these three are required; a missing
							// one also ends in the catch.
							String id = json.getString("id");
							String groupId = json.getString("groupId");
							String num = json.getString("num");
							String groupName;
							if (!json.isNull("name")
									&& json.getString("name") != null) {
								groupName = json.getString("name");
							} else {
								groupName = "";
							}
							String avatar;
							if (!json.isNull("avatar")
									&& json.getString("avatar") != null) {
								avatar = json.getString("avatar");

							} else {
								avatar = "";
							}
							group.setId(id);
							group.setGroupId(groupId);
							group
									.setNum(num);
							group.setGroupName(groupName);
							group.setHeadPic(avatar);
							// desc falls back to "" and fills the third text line.
							group.setDesc(json.isNull("desc") ? "" : json.getString("desc"));
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideDialog();
								if (group == null) {
									btnAdd.setClickable(false);
								} else {
									// Default label, replaced below when the user is already a
									// member.
									btnAdd.setText("加入群组");
									// 已加入该群时禁止再次加入
									if (list != null && list.size() > 0) {
										for (int i = 0; i < list.size(); i++) {
											// Membership is matched on groupId, not on the id
											// field.
											if (group.getGroupId().equals(
													list.get(i).getGroupId())) {
												btnAdd.setClickable(false);
												btnAdd.setText("您已在该群啦...");
												break;
											}
										}
									}
									tvName.setText("群名：" + group.getGroupName());
									mJinbuhao.setText("群号："
											+ group.getNum());
									tvCompany.setText(group.getDesc());
									BitmapUtils bitUtil = new BitmapUtils(
											ResultActivity.this);
									// The group icon serves as placeholder here, unlike the avatar
									// used for people.
									bitUtil.configDefaultLoadingImage(R.drawable.group_icon);
									bitUtil.configDefaultLoadFailedImage(R.drawable.group_icon);
									bitUtil.display(barcodeimage, group.getHeadPic());
								}

							}

						});
					} else {
						hideDialog();
						Toast.makeText(ResultActivity.this, "获取群组信息失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					hideDialog();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 添加contact
	 */
	private void addContact() {
		// The self-add check compares the scanned id with the logged-in user's chat id, which a
		// card carries.
		if (IxviRenApplication.getInstance().getEMId().equals(id)) {
			// Refused through the AlertDialog activity, which receives its text in the "msg"
			// extra.
			String st = getString(R.string.not_add_myself);
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
					st));
			return;
		}

		// Looks the chat id up in the local contact table; a hit means no request is sent.
		if (ContactDao.getInstance(this).getContactListName().containsKey(id)) {
			// 如果已经是好友
			if (EMContactManager.getInstance().getBlackListUsernames()
					.contains(id)) {
				// A blacklisted friend gets a specific hint, checked before the generic
				// already-friends message.
				startActivity(new Intent(this, AlertDialog.class).putExtra(
						"msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
				return;
			}
			String st = getString(R.string.This_user_is_already_your_friend);
			startActivity(new Intent(this, AlertDialog.class)
					.putExtra("msg", st));
			return;
		}

		// Kept in a field so the worker thread's UI callbacks can dismiss it.
		progressDialog = new ProgressDialog(this);
		String stri = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(stri);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// The chat-side request runs on a worker thread; UI and server work are posted back with
		// runOnUiThread.
		new Thread(new Runnable() {
			public void run() {

				try {
					// demo写死了个reason，实际应该让用户手动填入
					String s = getResources().getString(R.string.Add_a_friend);
					// If this throws, the catch below reports the failure and the server record is
					// never written.
					EMContactManager.getInstance().addContact(id, s);
					runOnUiThread(new Runnable() {
						public void run() {
							// This already runs on the UI thread, so the nested runOnUiThread runs
							// its action at once, before the dismiss below.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									HttpUtils http = new HttpUtils();
									http.configCurrentHttpCacheExpiry(10000l);
									RequestParams params = new RequestParams();
									// Appending "" turns the user id into a String whatever its
									// type.
									params.addBodyParameter("userId",
											IxviRenApplication.getInstance()
													.getUserId() + "");
									// Records the friend request on the app server, keyed by the
									// user id and the scanned chat id.
									params.addBodyParameter("friendIMId", id);
									http.send(
											HttpMethod.POST,
											"http://203.0.113.10:8080/"
													+ "friendCenter/insertFriend",
											params,
											new RequestCallBack<String>() {

												@Override
												public void onFailure(
														HttpException error,
														String msg) {
													// Only a toast is shown; the chat-side request has
													// already been sent and is not undone.
													Toast
															.makeText(
																	ResultActivity.this,
																	"请先检查网络连接",
																	Toast.LENGTH_LONG)
															.show();
												}

												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {
													String result = responseInfo.result;
													JSONObject obj;
													try {
														obj = new JSONObject(
																result);
														String msg = obj
																.getString("msg");
														if ("SUCCESS"
																.equals(msg)) {
															String st = getResources()
																	.getString(
																			R.string.send_successful);
															Toast.makeText(
																	getApplicationContext(),
																	st,
																	Toast.LENGTH_LONG)
																	.show();
														} else {
															Toast
																	.makeText(
																			ResultActivity.this,
																			"申请好友失败，请重新申请",
																			Toast.LENGTH_LONG)
																	.show();
														}
													} catch (JSONException e) {
														// A malformed reply is only logged, with no toast.
														e.printStackTrace();
													}
												}
											});
								}
							});
							// Runs right after the POST is queued, so the dialog closes without
							// waiting for the server's answer.
							progressDialog.dismiss();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s = getResources().getString(
									R.string.Request_add_buddy_failure);
							// The exception message is appended to the localized failure text.
							Toast.makeText(getApplicationContext(), s
									+ e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Asks the server to add the current user to the scanned group, sending the group id and the
	 * user's member id and chat id.
	 */
	private void addGroup() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("groupId", id);
		// Indexed names send the current user as entry 0 of a members collection, with memberid
		// and IMId as its fields.
		params.addBodyParameter("members[0].memberid",
				IxviRenApplication.getInstance().getUserId() + "");
		params.addBodyParameter("members[0].IMId",IxviRenApplication.getInstance()
				.getEMId());
		http.send(HttpMethod.POST, "http://203.0.113.10:8080/"
				+ "group/addMember", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();

				showDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ResultActivity.this, "请检查您的网络连接",
						Toast.LENGTH_LONG).show();
				hideDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String msg = obj.getString("msg");
					if ("SUCCESS".equals(msg)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideDialog();
								Toast.makeText(ResultActivity.this, "加入群聊成功",
										Toast.LENGTH_LONG).show();
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideDialog();
							}

						});
						Toast.makeText(ResultActivity.this, "加入群聊失败...",
								Toast.LENGTH_LONG).show();

					}
				} catch (JSONException e) {
					// A reply that is not JSON, or that lacks "msg", is reported as a failed join.
					Toast.makeText(ResultActivity.this, "加入群聊失败...",
							Toast.LENGTH_LONG).show();
					hideDialog();
					e.printStackTrace();
				}
			}
		});

	}
}
