/*
 * Verifies the user's current phone number with an SMS code as the first step of changing it.
 * onCreate shows the number from the "phoneNumber" extra as read-only. The send button requests a
 * code by GET, and a "SUCCESS" reply starts a 60-second countdown that re-posts itself each second
 * on that button. The next button posts the number and typed code; on "SUCCESS" the number is
 * stored on the application and ConfirmNewPoneNumberActivity opens. The countdown, the
 * verification callback and disableUIComps share currentResentCount and mViewDisabled to decide
 * when sendCode may be enabled again.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.PromptDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.CheckUtil;
import com.ixviren.util.UIhelp;
import com.ixviren.util.http.DoGet;
import com.ixviren.util.http.DoPost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换手机号： 第一步
 */
@ContentView(R.layout.activity_updatephone)
public class UpdatePhoneActivity extends BaseActivity {

	@ViewInject(R.id.oldTelephone)
	EditText textOldPhone;

	@ViewInject(R.id.regist_testcode_et_code)
	EditText textCode;

	@ViewInject(R.id.regist_testcode_btn_getcode)
	Button sendCode;

	@ViewInject(R.id.regist_testcode_btn_next)
	Button nextBtn;

	/**
	 * Number taken from the launching intent; subMitServer sends this value and gotNext stores it,
	 * whereas sendVercode reads the text field.
	 */
	private String phoneNumber;
	/**
	 * 重新获取验证码时间60s
	 */
	private static final int RESENT_COUNT = 60;
	/**
	 * Seconds left before another code may be requested; reset to RESENT_COUNT when a countdown
	 * begins and read by the verification callback to decide whether to re-enable sendCode.
	 */
	private volatile int currentResentCount = RESENT_COUNT;
	/**
	 * Set by disableUIComps; when true, the countdown's final tick leaves sendCode disabled.
	 */
	boolean mViewDisabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The @ViewInject fields are filled by this call, so it must precede any use of them
		// below.
		ViewUtils.inject(this);

		initActionBar("修改手机号码");

		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("phoneNumber");
		textOldPhone.setText(phoneNumber);
		// The number cannot be edited here; the failure paths and the end of the countdown make it
		// focusable in touch mode again.
		textOldPhone.setFocusable(false);
	}

	/**
	 * 发送短信验证码的点击事件
	 */
	@OnClick(R.id.regist_testcode_btn_getcode)
	public void sendVercode(View v) {
		String phoneNum = textOldPhone.getText().toString();
		// Invalid numbers only show a toast and send no request.
		if (CheckUtil.isCellphone(phoneNum)) {
			sendVefyCode(phoneNum);
		} else {
			AlertUtil.toastText("请输入正确的电话号码");
		}
	}

	/**
	 * 获取下一步点击事件
	 */
	@OnClick(R.id.regist_testcode_btn_next)
	public void goNext(View v) {

		// Both fields must be non-empty, otherwise a toast asks for the code and nothing is sent.
		if (!textOldPhone.getText().toString().isEmpty()
				&& !textCode.getText().toString().isEmpty()) {

			// 调用验证并进行跳转
			subMitServer();

		} else {
			AlertUtil.toastText("请输入验证码");
		}
	}

	/**
	 * 访问服务器 校验验证码
	 */
	private void subMitServer() {

		RequestParams params = new RequestParams();

		params.addBodyParameter("phonenum", phoneNumber);
		// The code is trimmed so spaces typed around it are not sent.
		params.addBodyParameter("randomCode", textCode.getText().toString()
				.trim());
		String url = "http://203.0.113.10:8080/account/verifyPhoneNum";

		// The callback gets the response body as a string; only a msg of exactly "SUCCESS"
		// advances, any other value keeps the user here.
		xUtilPost(this, url, params, new DoPost.PostResultJsonListener() {

			@Override
			public void getJson(String json) {
				try {

					JSONObject object = new JSONObject(json);
					String msg = object.getString("msg");
					if ("SUCCESS".equals(msg)) {
						gotNext();
					} else {
						PromptDialog.toast(getFragmentManager(), "验证码不正确");

						// A wrong code reopens the number field for editing.
						textOldPhone.setFocusableInTouchMode(true);
						textOldPhone.requestFocus();

						if (currentResentCount <= 0) { // 倒计时中保持不可点，免得再起一个计时
							sendCode.setEnabled(true);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 跳转下一步 之前 保存手机号码 跳转下一步
	 */
	private void gotNext() {
		IxviRenApplication.getInstance().setPhonenum(phoneNumber);

		// 跳转下一步
		startActivity(new Intent(UpdatePhoneActivity.this,
				ConfirmNewPoneNumberActivity.class));
		// Registers this activity with the application under UIhelp.DestryActivity; finish() is
		// not called here, so it stays on the back stack.
		IxviRenApplication.addDestoryActivity(UpdatePhoneActivity.this,
				UIhelp.DestryActivity);

	}

	/**
	 * 获取验证码
	 */
	public void sendVefyCode(String phoneNumber) {

		// The number is appended as the last path segment, so no body or query parameters are
		// needed.
		String url = String.format(
				"http://203.0.113.10:8080/account/verifyPhoneNum/%s",
				phoneNumber);

		xutisGet(this, url, null, new DoGet.GetResultJsonListener() {

			@Override
			public void getJson(String json) {
				try {
					JSONObject object = new JSONObject(json);
					String msg = object.getString("msg");
					if ("SUCCESS".equals(msg)) {
						// true restarts the countdown from RESENT_COUNT and disables the button.
						startResentTimer(true);
					} else {
						AlertUtil.toastText("发送验证码失败");
						textOldPhone.setFocusableInTouchMode(true);
						textOldPhone.requestFocus();
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		});
	}

	/**
	 * 开始倒计时 再次获取验证码 60s
	 */
	private void startResentTimer(boolean begining) {
		// Only the first call resets the count and disables the button; the chained calls pass
		// false and keep the running count.
		if (begining) {
			sendCode.setBackground(getResources().getDrawable(
					R.drawable.shape_get_vercode));
			currentResentCount = RESENT_COUNT;
			sendCode.setEnabled(false);
		}

		// The label shows the count through a format resource: 60 first, then 59 one second later.
		sendCode.setText(getResources().getString(R.string.resend_with_timer,
				currentResentCount));
		// Each call schedules one tick a second later on the UI thread. A positive count is
		// decremented and the method re-enters, so from 60 the label reaches 0 after 60 ticks and
		// the 61st tick restores the button.
		sendCode.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (currentResentCount > 0) {
					currentResentCount--;
					sendCode.setBackground(getResources().getDrawable(
							R.drawable.shape_get_vercode));
					startResentTimer(false);
					textOldPhone.setFocusable(false);
				} else {
					sendCode.setBackground(getResources().getDrawable(
							R.drawable.bg_commen_btn_selector));
					sendCode.setText("重新验证");
					// Enabled again only if disableUIComps has not run meanwhile.
					sendCode.setEnabled(!mViewDisabled);

					textOldPhone.setFocusableInTouchMode(true);
					textOldPhone.requestFocus();
				}
			}
		}, 1000);
	}

	/**
	 * Disables all four views and records that, so a running countdown does not re-enable sendCode
	 * when it ends.
	 */
	void disableUIComps() {
		View disableList[] = { textOldPhone, textCode, sendCode, nextBtn };
		for (View view : disableList) {
			view.setEnabled(false);
		}
		mViewDisabled = true;
	}

}
