/*
 * Collects a six-character invitation code, checks it with the server and unlocks the next-step
 * button only when the server accepts it. initView wires the code grid and four click targets.
 * Each edit that brings the grid to six characters calls goNextStep, which sends the upper-cased
 * code in a GET request. A "SUCCESS" reply stores the code in IxviRenApplication.REQUEST_CODE,
 * which RegistSetPasswordActivity later sends on sign-up. Any shorter input dims the button and
 * makes it unclickable.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.activity.web.WebViewActivity;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.PromptDialog;

import com.torbero.pwd.GridPasswordView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: RegistRequestCodeActivity
 * @Description:请求码注册界面
 * @BtnClick :1.regist_tv_gotologin 跳转到登录界面
 * @BtnClick :2.regist_requestcode_next 跳转到下一步注册界面
 * @BtnClick :3.regist_tv_getCode 获取邀请码
 * @BtnClick :4.regist_requestcode_agrument 服务条款
 */
public class RegistRequestCodeActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * @Fields gRequestCode :请求码内容
	 */
	private GridPasswordView gRequestCode;
	/**
	 * @Fields tvGotoLogin :跳转登录
	 */
	private TextView tvGotoLogin;
	/**
	 * @Fields btnNext :下一步按钮;
	 */
	private Button btnNext;
	/**
	 * tvGetCode opens the page on getting an invitation code, and tvSoftWareArgument opens the
	 * terms-of-service page.
	 */
	private TextView tvGetCode;
	/**
	 * Shared by the click branches and reassigned in each one before use.
	 */
	private Intent intent;
	private TextView tvSoftWareArgument;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_request_code_layout);
		initView();
	}

	private void initView() {
		gRequestCode = (GridPasswordView) findViewById(R.id.regist_grid_requestcode);
		gRequestCode.setPasswordVisibility(true);
		btnNext = (Button) findViewById(R.id.regist_requestcode_next);

		tvGotoLogin = (TextView) findViewById(R.id.regist_tv_gotologin);
		tvGetCode = (TextView) findViewById(R.id.regist_tv_getCode);
		tvSoftWareArgument = (TextView) findViewById(R.id.regist_requestcode_agrument);

		btnNext.setOnClickListener(this);
		tvGotoLogin.setOnClickListener(this);
		tvGetCode.setOnClickListener(this);
		tvSoftWareArgument.setOnClickListener(this);

		gRequestCode
				.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

					@Override
					public void onMaxLength(String psw) {
					}

					@Override
					public void onChanged(String psw) {
						// 输满6位时自动验证邀请码
						if (psw.length() == 6) {
							goNextStep();
						} else if (psw.length() < 6) {
							// The button stays locked until a reply says the code is valid, and
							// the 0.4 alpha shows it is inactive.
							btnNext.setClickable(false);
							btnNext.setAlpha(0.4f);
						}

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_tv_getCode:
			WebViewActivity.startActivity(this,"http://203.0.113.10:8070/howDoYouGetInvitation.html","如何获取邀请码");
			break;
		case R.id.regist_tv_gotologin:
			intent = new Intent(RegistRequestCodeActivity.this,
					LoginActivity.class);
			IxviRenApplication.destoryActivity("LoginActivity");
			startActivity(intent);
			break;
		case R.id.regist_requestcode_next:
			intent = new Intent(RegistRequestCodeActivity.this,
					RegistTestCodeActivity.class);
			// Passes getType 0 to the next screen. finish() then removes this screen, so Back does
			// not return to it.
			intent.putExtra("getType", 0);
			startActivity(intent);
			finish();
			break;
		case R.id.regist_requestcode_agrument:
			WebViewActivity.startActivity(this,"http://203.0.113.10:8070/termOfService.html","服务条款");
			break;
		default:
			break;

		}
	}

	protected void goNextStep() {
		// Upper-casing makes input case-insensitive: typing "ab12cd" sends
		// ".../verifyInvitation/AB12CD".
		final String word = gRequestCode.getPassWord().toUpperCase();
		String url = "http://203.0.113.10:8080/account/verifyInvitation/"
				+ word;
		// From the listener the length is always six here, so the toast appears only on other
		// calls with a short code.
		if (word == null || word.length() < 6) {
			Toast.makeText(RegistRequestCodeActivity.this, "请输入正确的邀请码", Toast.LENGTH_LONG)
					.show();
		} else {
			HttpUtils http = new HttpUtils();
			http.configDefaultHttpCacheExpiry(10000);
			http.configCurrentHttpCacheExpiry(10000);
			http.send(HttpMethod.GET, url, null, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					// Every transport failure is shown as "no network connection", whatever its
					// cause.
					Toast.makeText(RegistRequestCodeActivity.this, "验证失败：网络无连接",
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					final String result = responseInfo.result;
					final JSONObject obj;
					try {
						// The reply is parsed on the callback first, and the button and dialog
						// updates run inside runOnUiThread.
						obj = new JSONObject(result);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									// Only an exact "SUCCESS" counts as valid. A reply with no
									// "msg" key throws here and is shown by the inner catch.
									if ("SUCCESS".equals(obj.get("msg"))) {
										// 设置全局都可使用这个邀请码
										IxviRenApplication.REQUEST_CODE = word;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												PromptDialog
														.toast(getFragmentManager(),
																"提示", "邀请码有效");
												btnNext.setClickable(true);
												btnNext.setEnabled(true);
												btnNext.setAlpha(100.0f);
											}
										});

									} else {
										PromptDialog.toast(getFragmentManager(),
												"提示", "邀请码无效");
										// Clears the rejected code so the user types it again, and
										// locks the button.
										gRequestCode.clearPassword();
										btnNext.setClickable(false);
										btnNext.setAlpha(0.4f);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(
											RegistRequestCodeActivity.this,
											"错误信息：" + e.getMessage(), Toast.LENGTH_LONG).show();

								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not JSON counts as a failed check and resets the input,
						// just like a rejected code.
						PromptDialog.toast(getFragmentManager(), "提示", "验证失败");
						gRequestCode.clearPassword();
						btnNext.setClickable(false);
						btnNext.setAlpha(0.4f);
					}

				}
			});

		}

	}
}
