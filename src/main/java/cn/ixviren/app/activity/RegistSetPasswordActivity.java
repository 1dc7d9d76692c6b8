/*
 * Final step of registration and of password reset. It reads the mode and phone number from the
 * launching intent, checks that both password fields match, hashes the password with MD5 and posts
 * it. Mode 0 calls the sign-up endpoint with the stored invitation code, then opens
 * RegistCertificationActivity with the new user id. Mode 1 calls the reset endpoint, then returns
 * to LoginActivity. The submit button is locked when a request starts, and every callback path
 * unlocks it.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.MD5Tools;
import com.ixviren.util.UIhelp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: RegistSetPasswordActivity
 * @Description: 设置登录密码
 * @BtnClick :1.regist_setpassword_btn_complete 提交密码设置
 * @UseAlert :1.regist_setpassword_btn_complete 点击按钮时,会根据密码输入的合法性,提示用户
 * 
 */
public class RegistSetPasswordActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Made unclickable when a request starts so it cannot be sent twice; each callback outcome
	 * unlocks it again.
	 */
	private Button btnComplete;
	private EditText etSetPassword;
	private EditText etConfirm;
	/**
	 * 0 means sign-up and 1 means reset. It is 1 when the intent has no "type" extra.
	 */
	private int type;
	/**
	 * Null when the intent has no "phoneNum" extra. Both requests send it as "phonenum".
	 */
	private String phoneNum;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_set_password_layout);
		initView();
		
	}

	private void initView() {
		//获取从上个界面来的数据
		Intent data = getIntent();
		type = data.getIntExtra("type", 1);
		phoneNum = data.getStringExtra("phoneNum");
		
		
		//1.找回密码 ；0：注册设置密码
		if (type == 0) {
			initActionBar("设置密码");

		} else {
			initActionBar("重置密码");
		}
		btnComplete = (Button) findViewById(R.id.regist_setpassword_btn_complete);
		etSetPassword = (EditText) findViewById(R.id.regist_setpassword_et_setpassword);
		etConfirm = (EditText) findViewById(R.id.regist_setpassword_et_confirm);
		btnComplete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_setpassword_btn_complete:// 完成
			// Fields are trimmed, so " abc123 " counts as the six characters "abc123", and a field
			// of spaces alone fails the length check.
			String setPassword = etSetPassword.getText().toString().trim();
			String confirm = etConfirm.getText().toString().trim();
			// The checks run in order: first field length, then confirm length, then equality. For
			// example, "abc123" and "abc124" pass both length checks and fail on equality.
			if (setPassword == null || setPassword.length() < 6) {
				Toast.makeText(RegistSetPasswordActivity.this, "登陆密码不能少于6位", Toast.LENGTH_LONG)
						.show();
			} else if (confirm == null || confirm.length()<6) {
				Toast.makeText(RegistSetPasswordActivity.this, "确认密码不能少于6位", Toast.LENGTH_LONG).show();
			} else if (!setPassword.equals(confirm)) {
				Toast.makeText(RegistSetPasswordActivity 
						.this, "登录密码和确认密码不相同", Toast.LENGTH_LONG).show();

			} else {
				//保证唯一性
				btnComplete.setClickable(false);

				// Only the MD5 digest goes into the request; the typed password is never put in
				// the parameters.
				String password = MD5Tools.MD5(setPassword);
				switch (type) {
				case 0:
					// 1.注册密码设置
					type0SetPassWord(password);
					break;
				case 1:
					// 2.找回密码设置
					type1SetPassWord(password);
					break;
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * 重新设置登录密码的方法;
	 * 
	 * @param password
	 *            :登录密码的MD5加密
	 */
	private void type1SetPassWord(String password) {
		// Unlike the sign-up request, this one changes no cache setting.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phonenum", phoneNum);
		params.addBodyParameter("password", password);
		utils.send(HttpMethod.POST, "http://203.0.113.10:8080/account/resetPwd", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog opens when the request starts and is hidden first in
						// both onFailure and onSuccess.
						popupDialog("正在修改密码");

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						hideDialog();
						// A failed reset only unlocks the button and shows no message.
						btnComplete.setClickable(true);
						btnComplete.setEnabled(true);
						btnComplete.setAlpha(100.0f);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						hideDialog();
						String result = responseInfo.result;
						JSONObject obj;
						try {
							obj = new JSONObject(result);

							// A reply with no "msg" key throws and goes to the catch below, the
							// same as a non-JSON reply.
							String msg = obj.getString("msg");
							if ("SUCCESS".equals(msg)) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										AlertUtil.toastText("找回密码成功");
										Intent intent = new Intent(
												RegistSetPasswordActivity.this,
												LoginActivity.class);
										startActivity(intent);
										finish();
										//图中有两个登陆界面
										IxviRenApplication.destoryActivity(UIhelp.DestryActivity);
										IxviRenApplication.destoryActivity(UIhelp.DestryLoginActivity);
										
										btnComplete.setClickable(true);
										btnComplete.setEnabled(true);
										btnComplete.setAlpha(100.0f);
									}
								});

							} else {
								// Any msg other than "SUCCESS" counts as a failed reset, and the
								// user can submit again.
								AlertUtil.toastText("密码找回失败");

								btnComplete.setClickable(true);
								btnComplete.setEnabled(true);
								btnComplete.setAlpha(100.0f);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							AlertUtil.toastText("密码找回失败");
							btnComplete.setClickable(true);
							btnComplete.setEnabled(true);
							btnComplete.setAlpha(100.0f);
						}

					}
				});

	}

	/**
	 * 该方法是用于注册密码设置;
	 * 
	 * @param password
	 *            :注册密码MD5加密;
	 */
	private void type0SetPassWord(String password) {

		RequestParams params = new RequestParams();

		params.addBodyParameter("phonenum", phoneNum);
		params.addBodyParameter("password", password);
		// Sends the code stored by RegistRequestCodeActivity after a successful check, or an empty
		// string if none was stored.
		params.addBodyParameter("invitationCode", TextUtils.isEmpty(IxviRenApplication.REQUEST_CODE)?"":IxviRenApplication.REQUEST_CODE);
		// The mode goes as text; onClick calls this method only when type is 0, so the value is
		// "0".
		params.addBodyParameter("isSignUp", type+"");
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpMethod.POST, "http://203.0.113.10:8080/account/signUp",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is hidden on every outcome below, including a JSON error.
						popupDialog("不要着急哦");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("TAG", "设置密码失败 的信息" + msg);
						hideDialog();
						Toast.makeText(RegistSetPasswordActivity.this, "网络无连接", Toast.LENGTH_LONG)
								.show();
						btnComplete.setClickable(true);
						btnComplete.setEnabled(true);
						btnComplete.setAlpha(100.0f);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject obj = new JSONObject(result);
							String msg = obj.getString("msg");
							if ("SUCCESS".equals(msg)) {

								// 根据类型的不同启动不同的界面
								if (type == 0) {
									hideDialog();
									btnComplete.setClickable(true);
									btnComplete.setEnabled(true);
									btnComplete.setAlpha(100.0f);

									Intent intent = new Intent(
											RegistSetPasswordActivity.this,
											RegistCertificationActivity.class);
									// body为消息正文
									String body = obj.getString("body") == null ? ""
											: obj.getString("body");
									// A body that is not JSON, or has no "id", throws and goes to
									// the catch, so the next screen is not opened.
									JSONObject json = new JSONObject(body);
									// 查询出userID
									String userId = json.getString("id");
									Log.i("tag", userId);
									// The certification screen gets mode 0 and the user id
									// returned by the server.
									intent.putExtra("type", 0);
									intent.putExtra("userId", userId);
									startActivity(intent);
									finish();
								} else {
									hideDialog();
									btnComplete.setClickable(true);
									btnComplete.setEnabled(true);
									btnComplete.setAlpha(100.0f);
									Intent intent = new Intent(
											RegistSetPasswordActivity.this,
											LoginActivity.class);
									startActivity(intent);
									// Called right after the new LoginActivity is started, then
									// this screen finishes.
									IxviRenApplication.destoryActivity("LoginActivity");
									finish();
								}
							} else {
								hideDialog();
								btnComplete.setClickable(true);
								btnComplete.setEnabled(true);
								btnComplete.setAlpha(100.0f);
								Toast.makeText(RegistSetPasswordActivity.this,
										"设置密码失败", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {

							// Here the button is unlocked and the toast shown first, and the
							// dialog is hidden last.
							btnComplete.setClickable(true);
							btnComplete.setEnabled(true);
							btnComplete.setAlpha(100.0f);
							Toast.makeText(RegistSetPasswordActivity.this,
									"设置密码失败", Toast.LENGTH_LONG).show();
							e.printStackTrace();
							hideDialog();
						}

					}
				});
	}
}
