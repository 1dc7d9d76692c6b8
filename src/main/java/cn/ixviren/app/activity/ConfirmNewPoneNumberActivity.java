/*
 * Changes the signed-in user's phone number through two server calls. The get-code button sends a
 * verification code to the number typed in textOldPhone, and the finish button posts the user id,
 * that number and the typed code. A successful code request starts a one-second countdown on the
 * get-code button, which keeps the button disabled and the number field unfocusable until the
 * count runs out. A successful change stores the new number in the application object and in the
 * userInfo preferences, then closes the earlier pages and this one.
 */
package cn.ixviren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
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

@ContentView(R.layout.activity_updatephone)
public class ConfirmNewPoneNumberActivity extends cn.ixviren.app.base.BaseActivity {
    @ViewInject(R.id.regist_testcode_et_code)
    EditText textCode;
    @ViewInject(R.id.oldTelephone)
    EditText textOldPhone;
    @ViewInject(R.id.regist_testcode_btn_getcode)
    Button sendCode;
    @ViewInject(R.id.regist_testcode_btn_next)
    Button nextBtn;
    /**
     * Set only by disableUIComps; when true, the end of the countdown leaves the get-code button
     * disabled.
     */
    boolean mViewDisabled;
    /**
     * Written by the countdown runnable, and reset to RESENT_COUNT whenever a new countdown
     * begins.
     */
    private volatile int currentResentCount = 60;
    private static final int RESENT_COUNT = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initActionBar("确认新手机号");
        nextBtn.setText("完成");
        textOldPhone.setHint("请输入新手机号码");
    }

    @OnClick(R.id.regist_testcode_btn_getcode)
    public void sendVercode(View v) {
        String phoneNum = textOldPhone.getText().toString();
        // The format check runs before any request, so a number that fails it never reaches the
        // server.
        if (!CheckUtil.isCellphone(phoneNum)) {
            AlertUtil.toastText("请输入正确的电话号码");
        } else {
            sendVefyCode(phoneNum);
        }
    }

    @OnClick(R.id.regist_testcode_btn_next)
    // 完成
    public void goNext(View v) {
        // Checks the untrimmed text, so input of only spaces passes here and is then sent trimmed
        // to empty.
        if (!textOldPhone.getText().toString().isEmpty() && !textCode.getText().toString().isEmpty()) {
            updatePhoneServier();
        } else {
            AlertUtil.toastText("请输入验证码或手机号码");
        }
    }

    private void updatePhoneServier() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", IxviRenApplication.getInstance().getUserId() + "");
        params.addBodyParameter("phonenum", textOldPhone.getText().toString().trim());
        params.addBodyParameter("randomCode", textCode.getText().toString().trim());

        xUtilPost(ConfirmNewPoneNumberActivity.this, "http://203.0.113.1:8080/account/modifyPhoneNum",
                params,
                new DoPost.PostResultJsonListener() {
                    @Override
                    public void getJson(String json) {
                        try {
                            JSONObject jb = new JSONObject(json);
                            // Only a msg field equal to SUCCESS counts as success; any other value
                            // is treated as a wrong code.
                            if ("SUCCESS".equals(jb.getString("msg"))) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertUtil.toastText("修改成功");
                                        IxviRenApplication.getInstance().setPhonenum(textOldPhone.getText().toString().trim());
                                        // The new number is stored under userName, so the saved
                                        // login name follows the changed phone number.
                                        getSharedPreferences("userInfo", MODE_PRIVATE).edit().putString("userName", IxviRenApplication.getInstance().getPhonenum()).commit();
                                        IxviRenApplication.destoryActivity(UIhelp.DestryActivity); // 销毁修改手机号之前的页面
                                        finish();
                                    }
                                });

                            } else {
                                // On failure the number field becomes editable again and the
                                // get-code button is re-enabled, so a new code can be requested at
                                // once, even while a countdown is running.
                                PromptDialog.toast(getFragmentManager(), "验证码不正确");
                                textOldPhone.setFocusableInTouchMode(true);
                                textOldPhone.requestFocus();
                                sendCode.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void sendVefyCode(String phoneNumber) {
        String url = "http://203.0.113.1:8080/" + "account/verifyPhoneNum/%s";
        url = String.format(url, phoneNumber);

        xutisGet(this, url, null, new DoGet.GetResultJsonListener() { //发送验证码
            @Override
            public void getJson(String json) {
                try {
                    JSONObject jb = new JSONObject(json);
                    if ("SUCCESS".equals(jb.getString("msg"))) {
                        // The countdown starts only after the server confirms the code was sent.
                        startResentTimer(true);
                    } else
                        AlertUtil.toastText("发送验证码失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Each call shows the current count and schedules the next tick one second later; passing true
     * first resets the count and disables the button. Starting at 60, the label reads 60, then 59
     * after one second, and 0 after sixty seconds. One second after that the button is restored,
     * so the lockout lasts about 61 seconds.
     */
    private void startResentTimer(boolean begining) {
        if (begining) {
            sendCode.setBackground(getResources().getDrawable(R.drawable.shape_get_vercode));
            currentResentCount = RESENT_COUNT;
            sendCode.setEnabled(false);
        }
        sendCode.setText(getResources().getString(R.string.resend_with_timer,
                currentResentCount));

        sendCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentResentCount > 0) {
                    currentResentCount--;
                    sendCode.setBackground(getResources().getDrawable(R.drawable.shape_get_vercode));
                    startResentTimer(false);
                    // Keeps the number fixed while a code for it is pending.
                    textOldPhone.setFocusable(false);
                } else {
                    sendCode.setBackground(getResources().getDrawable(R.drawable.bg_commen_btn_selector));
                    sendCode.setText("重新验证");
                    // Stays disabled if disableUIComps ran during the countdown.
                    sendCode.setEnabled(!mViewDisabled);
                    textOldPhone.setFocusableInTouchMode(true);
                    textOldPhone.requestFocus();
                }
            }
        }, 1000);
    }

    /**
     * Disables every input and button and records this in mViewDisabled, so the end of the
     * countdown will not re-enable the get-code button.
     */
    void disableUIComps() {
        View[] disableList = new View[]{
                textOldPhone,
                textCode,
                sendCode,
                nextBtn
        };
        for (View comp : disableList) {
            comp.setEnabled(false);
        }
        mViewDisabled = true;
    }
}
