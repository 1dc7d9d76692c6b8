/*
 * Shows the login screen, checks the typed credentials, and signs in through a two-step flow. The
 * username and the MD5 hash of the password are posted to the account sign-in endpoint, and a
 * validated reply fills the IxviRenApplication singleton with the user's profile. On the UI thread
 * it then starts the pinned-message and friend-list downloads into ContactDao and logs into
 * EMChatManager with the returned imid and the same hash. Only after that chat login succeeds are
 * the credentials saved to the "userInfo" preferences and Main started. initView calls autoLogin,
 * which can start this flow at once from saved credentials. Cancelling the progress dialog clears
 * progressShow, which silences every later callback.
 */
package cn.ixviren.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.Main;
import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.PromptDialog;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.ContactDao;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.MD5Tools;
import com.ixviren.util.UIhelp;
import com.ixviren.util.pinyin.SortModel;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private EditText etUserName;
	private EditText etPassword;
	private Button btnLogin;
	private TextView tvRegist;
	private TextView tvFindPassword;
	/**
	 * Opened in autoLogin, which initView always calls, so it is set before the chat-login
	 * callback writes credentials through it.
	 */
	private SharedPreferences sp;
	/**
	 * login reads these fields, not the text boxes; they hold either the values loaded by
	 * autoLogin or the trimmed input captured in onClick.
	 */
	private String userName;
	private String password;
	private ContactDao dao;
	private ProgressDialog pd;
	/**
	 * Set true at the start of each login attempt and false by the dialog's cancel listener. Every
	 * server and chat callback checks it, so a cancelled attempt shows nothing and never opens
	 * Main.
	 */
	private boolean progressShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		initView();
	}

	/**
	 * Only a successful chat login writes "userName", so an empty stored name means no earlier
	 * success, and nothing is filled in or sent.
	 */
	private void autoLogin() {
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userName = sp.getString("userName", "");
		password = sp.getString("password", "");
		if (userName != null & !"".equals(userName)) {
			etUserName.setText(userName);
			etPassword.setText(password);

			// Checks the boxes again after filling them, so a saved name with an empty saved
			// password fills the fields but does not call login.
			if (!etUserName.getText().toString().equals("")
					& !etPassword.getText().toString().equals("")) {
				try {
					login();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取服务器上置顶消息
	 */
	private void getStickMsgs() {
		// Expects {msg:"SUCCESS", body:...} where body and its "ids" value are parsed again as
		// JSON text. For example, ids [3,7] is saved as the list "3","7". Failures are ignored,
		// and an empty array saves nothing.
		HttpUtils http = new HttpUtils();
		// 1000 * 10 = 10000 ms cache expiry for responses to this request.
		http.configCurrentHttpCacheExpiry(1000 * 10);
		String url = "http://203.0.113.10:8080/group/getSetting/"
				+ IxviRenApplication.getInstance().getUserId();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("TAG", result);
						try {
							JSONObject json = new JSONObject(result);
							if ("SUCCESS".equals(json.getString("msg"))) {
								String body = json.getString("body");
								JSONObject jso = new JSONObject(body);
								String ids = jso.getString("ids");
								JSONArray jsa = new JSONArray(ids);
								if (jsa != null && jsa.length() > 0) {
									List<String> list = new ArrayList<String>();
									for (int i = 0; i < jsa.length(); i++) {
										list.add(jsa.getString(i));
									}
									if (dao == null) {
										dao = ContactDao.getInstance(LoginActivity.this);
									}
									dao.saveStickMsgList(list);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initView() {
		etUserName = (EditText) findViewById(R.id.login_et_user_name);
		etUserName.setSelection(etUserName.getText().toString().length());
		etPassword = (EditText) findViewById(R.id.login_et_user_password);
		etPassword.setSelection(etPassword.getText().toString().length());
		btnLogin = (Button) findViewById(R.id.login_button);
		tvRegist = (TextView) findViewById(R.id.login_tv_regist_number);
		tvFindPassword = (TextView) findViewById(R.id.login_tv_find_password);
		// Runs before the listeners below are attached. If it starts a login, the rest of initView
		// still runs because the request is asynchronous.
		autoLogin();
		btnLogin.setOnClickListener(this);
		tvRegist.setOnClickListener(this);
		tvFindPassword.setOnClickListener(this);
		// Disables the button when autoLogin left a box empty. The watcher is added only
		// afterwards, so the text set by autoLogin never reaches it.
		if (etUserName.getText().length() == 0
				|| etPassword.getText().length() == 0) {
			btnLogin.setClickable(false);
			btnLogin.setAlpha(0.4f);
		}
		// Both boxes share one watcher, so a change in either re-checks the pair.
		etUserName.addTextChangedListener(mListener);
		etPassword.addTextChangedListener(mListener);
	}

	// 在此判断输入框内容
	private TextWatcher mListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Enables the button only when both boxes have text; the else branch handles every
			// other case and dims it to 0.4.
			if (etUserName.getText().length() > 0
					& etPassword.getText().length() > 0) {
				btnLogin.setClickable(true);
				btnLogin.setAlpha(100f);
			} else if (etUserName.getText().length() == 0
					|| etPassword.getText().length() == 0) {
				btnLogin.setClickable(false);
				btnLogin.setAlpha(0.4f);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to the screen, so a button left enabled with an
		// empty box is disabled again.
		if (etUserName.getText().length() == 0
				|| etPassword.getText().length() == 0) {
			btnLogin.setClickable(false);
			btnLogin.setAlpha(0.4f);
		}
	}

	/**
	 * Downloads the friend list and replaces the stored contacts with it, showing BaseActivity's
	 * dialog for the whole request.
	 */
	private void getContactFromServer() {
		// 当前用户从服务器获取通讯录
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 10);
		String url = "http://203.0.113.10:8080/friendCenter/getFriendList/"
				+ IxviRenApplication.getInstance().getUserId();
		http.send(HttpRequest.HttpMethod.GET, url, null,
				new RequestCallBack<String>() {

			@Override
			public void onStart() {
				showDialog();
				super.onStart();
			}
			
					@Override
					public void onFailure(HttpException error, String msg) {
						hideDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							if ("SUCCESS".equals(json.getString("msg"))) {
								// A null body skips saving entirely, so the contacts stored
								// earlier are kept, and the dialog is still hidden below.
								List<SortModel> friendList = new ArrayList<SortModel>();
								if(!json.isNull("body")){
									// 从服务器获取联系人
									String body = json.getString("body");
									JSONArray jsa=new JSONArray(body);
									for (int i = 0; i < jsa.length(); i++) {
										SortModel friend = new SortModel();
										JSONObject obj = jsa.getJSONObject(i);
										// Missing or null JSON values become "" so every SortModel
										// field is non-null. imid fills both EMId and friendId.
										friend.setUserId(obj.isNull("id") ? ""
												: obj.getString("id"));
										friend.setEMId(obj.isNull("imid") ? ""
												: obj.getString("imid"));

										friend.setName((!obj.isNull("name"))
												&& obj.getString("name") != null ? obj
												.getString("name") : "");
										friend.setHeadPic((!obj
												.isNull("avatar"))
												&& obj.getString("avatar") != null ? obj
												.getString("avatar") : "");
										friend.setCompany((!obj
												.isNull("companyName"))
												&& obj.getString("companyName") != null ? obj
												.getString("companyName") : "");
										friend.setJob((!obj
												.isNull("positionName"))
												&& obj.getString("positionName") != null ? obj
												.getString("positionName") : "");
										friend.setFriendId(obj.isNull("imid") ? ""
												: obj.getString("imid"));
										friendList.add(friend);
									}
									if(null == dao) {
										dao = ContactDao
												.getInstance(LoginActivity.this);
									}
									dao.saveContactList(friendList);
								}
								// The dialog is hidden on the UI thread only after saveContactList
								// returns.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										hideDialog();
									}
								});
							} else {
								hideDialog();
							}
						} catch (JSONException e) {
							// A malformed reply or entry hides the dialog; no contacts are saved
							// because saving happens after the whole loop.
							hideDialog();
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
			userName = etUserName.getText().toString().trim();
			password = etPassword.getText().toString().trim();

			// Checks run in order: length first, then digits only. For example, "1234" fails the
			// 5-character check even though it is numeric, and "abcde1" passes length but fails
			// the digit check.
			if (userName == null || userName.length() < 5) {
				Toast.makeText(this, "用户名不能低于5位", Toast.LENGTH_LONG).show();
			} else if (password == null || password.length() < 6) {
				Toast.makeText(this, "密码不能低于6位", Toast.LENGTH_LONG).show();
			} else if (!userName.matches("[0-9]+")) {

				Toast.makeText(this, "请输入正确的用户名", Toast.LENGTH_LONG).show();
			} else {
				try {
					login();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.login_tv_regist_number:
			Intent intentRegist = new Intent(this,
					RegistRequestCodeActivity.class);
			// Registers this activity with the application under a key before leaving, as the
			// find-password branch does with the UIhelp key.
			IxviRenApplication.addDestoryActivity(this, "LoginActivity");
			startActivity(intentRegist);
			break;
		case R.id.login_tv_find_password:
			Intent intentFindPassword = new Intent(this,
					RegistTestCodeActivity.class);
			// getType 1 tells RegistTestCodeActivity it was opened for password recovery rather
			// than registration.
			intentFindPassword.putExtra("getType", 1);
			IxviRenApplication.addDestoryActivity(this,
					UIhelp.DestryLoginActivity);
			startActivity(intentFindPassword);
			break;
		default:
			break;
		}
	}

	@SuppressLint("ResourceAsColor")
	private void login() throws NoSuchAlgorithmException {
		// The hash is computed once and used as the sign-in password, the chat password and the
		// value stored in the application. The preferences keep the unhashed password field
		// instead.
		final String pwd = MD5Tools.MD5(password);
		progressShow = true;
		// A new dialog is made for each attempt; the cancel listener lets the user abandon the
		// wait without stopping the request.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage(getString(R.string.Is_landing));
		pd.show();
		RequestParams params = new RequestParams();
		// Both values go in the query string even though the method is POST.
		params.addQueryStringParameter("phonenum", userName);
		params.addQueryStringParameter("password", pwd);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 10);
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/account/signIn", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressShow) {
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(LoginActivity.this, "网络连接异常或无法连接服务器", Toast.LENGTH_LONG)
									.show();
						}
					});
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// When the user has cancelled, the whole reply is ignored, including a validated
				// login.
				if (progressShow) {
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
						}
					});
					String result = responseInfo.result;
					Log.i("tag", result);
					try {
						JSONObject json = new JSONObject(result);
						if ("SUCCESS".equals(json.getString("msg"))) {
							String body = json.getString("body");
							Log.i("tag", body);
							JSONObject jsonData = new JSONObject(body);
							// "validated" false means the account still needs certification and
							// goes to the else branch.
							if (jsonData.getBoolean("validated")) {
								// A missing id becomes 0 and missing strings become "", so the
								// application never receives null profile values from here.
								IxviRenApplication.getInstance().setUserId(
										jsonData.isNull("id") ? 0 : jsonData
												.getInt("id"));
								IxviRenApplication.getInstance().setEMId(
										jsonData.isNull("imid") ? "" : jsonData
												.getString("imid"));
								IxviRenApplication
										.getInstance()
										.setPhonenum(jsonData.isNull("phonenum") ? ""
												: jsonData
														.getString("phonenum"));
								// Kept in a final local because the chat-login callback below runs
								// later and needs it.
								final String imid = jsonData.isNull("imid") ? ""
										: jsonData.getString("imid");
								IxviRenApplication.getInstance().setName(
										jsonData.isNull("name") ? "" : jsonData
												.getString("name"));
								IxviRenApplication.getInstance()
										.setUserHeader(
												jsonData.isNull("avatar")
														|| TextUtils.isEmpty(jsonData
														.getString("avatar")) ? ""
														: jsonData
																.getString("avatar"));
								IxviRenApplication
										.getInstance()
										.setDefaultCompany(
												jsonData.isNull("companyName") ? ""
														: jsonData
																.getString("companyName"));
								IxviRenApplication
										.getInstance()
										.setJobPosition(
												jsonData.isNull("positionName") ? ""
														: TextUtils
																.isEmpty(jsonData
																		.getString("positionName")) ? ""
																: jsonData
																		.getString("positionName"));
								IxviRenApplication
										.getInstance()
										.setAppNum(
												jsonData.isNull("appnum") ? ""
														: TextUtils
																.isEmpty(jsonData
																		.getString("appnum")) ? ""
																		: jsonData
																				.getString("appnum"));
								// Both downloads and the chat login start together. The chat login
								// does not wait for the contacts or pinned messages to be saved.
								runOnUiThread(new Runnable() {
									public void run() {
										getStickMsgs();
										getContactFromServer();
										EMChatManager.getInstance().login(
												imid,
												pwd,
												new EMCallBack() {// 回调
													@Override
													public void onSuccess() {
														// Checked again because the user may have cancelled
														// while the chat login was running.
														if (progressShow) {
															SharedPreferences.Editor edit = sp
																	.edit();
															edit.putString(
																	"userName",
																	userName);
															edit.putString(
																	"password",
																	password);
															// isLogin 2 is written both to preferences and to
															// the application. autoLogin reads only userName and
															// password from here.
															edit.putInt(
																	"isLogin",
																	2);
															edit.commit();
															IxviRenApplication
																	.getInstance()
																	.setUserName(
																			userName);
															IxviRenApplication
																	.getInstance()
																	.setPassword(
																			pwd);
															IxviRenApplication
																	.getInstance()
																	.setIsLogin(
																			2);
															// If loading groups or conversations throws, the
															// user gets a failure toast and stays on this
															// screen. The preferences written above are not
															// rolled back, so the next launch will auto-login
															// again.
															try {
																EMGroupManager
																		.getInstance()
																		.loadAllGroups();
																EMChatManager
																		.getInstance()
																		.loadAllConversations();
															} catch (Exception e) {
																e.printStackTrace();
																AlertUtil
																		.toastText("失败");
																runOnUiThread(new Runnable() {

																	@Override
																	public void run() {
																		pd.dismiss();
																		Toast.makeText(
																				getApplicationContext(),
																				R.string.login_failure_failed,
																				Toast.LENGTH_LONG)
																				.show();
																	}
																});

																return;
															}
															// The dialog may already be dismissed or the
															// activity finishing, so dismiss runs only when both
															// checks allow it.
															if (!isFinishing()
																	&& pd.isShowing()) {
																pd.dismiss();
															}
															Intent intentMain = new Intent(
																	LoginActivity.this,
																	Main.class);
															startActivity(intentMain);
															// Finishing removes the login screen so Back from
															// Main does not return here.
															finish();
														}
													}

													@Override
													public void onProgress(
															int progress,
															String status) {
													}

													@Override
													public void onError(
															int code,
															String message) {
														// Any chat-login error is reported as a wrong
														// username or password, and nothing is saved.
														if (progressShow) {
															runOnUiThread(new Runnable() {
																@Override
																public void run() {

																	pd.dismiss();
																	PromptDialog
																			.toast(getFragmentManager(),
																					"提示",
																					"用户名或密码错误");
																}
															});
														}
													}
												});
									}
								});
							} else {
								// An unvalidated account opens certification with type 1. userid,
								// id, username, name, issame, idcard, license and position are all
								// required; a missing one throws JSONException, which is handled
								// below.
								Intent intent = new Intent(
										LoginActivity.this,
										RegistCertificationActivity.class);
								intent.putExtra("type", 1);
								intent.putExtra("userId",
										jsonData.get("userid").toString());
								Bundle bundle = new Bundle();
								bundle.putString("id",
										String.valueOf(jsonData.getInt("id")));
								bundle.putString("truethName",
										jsonData.getString("username"));
								bundle.putString("companyName",
										jsonData.getString("name"));
								bundle.putInt("issame",
										jsonData.getInt("issame"));
								bundle.putInt("idcard",
										jsonData.getInt("idcard"));
								bundle.putInt("license",
										jsonData.getInt("license"));
								bundle.putInt("position",
										jsonData.getInt("position"));
								intent.putExtra("bundle", bundle);
								startActivity(intent);
							}
						} else {
							// Any msg other than "SUCCESS" is reported as a wrong account or
							// password.
							PromptDialog.toast(getFragmentManager(), "温馨提示",
									"账户或者密码不正确");
						}
					} catch (JSONException e) {
						// Malformed JSON, including missing certification fields, shows the "under
						// review" prompt rather than a parse error.
						e.printStackTrace();
						PromptDialog.toast(getFragmentManager(), "温馨提示",
								"您的资料正在审核当中，不要着急登录哦");
					}
				}
			}
		});
	}
}
