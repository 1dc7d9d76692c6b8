/*
 * Runs one phone-verification screen for both sign-up and password reset. The "getType" intent
 * extra sets the mode, and the mode picks the title, the endpoint that sends an SMS code and the
 * endpoint that checks it. onClick checks the phone number and code, then passes them to the
 * request helpers. The text watcher keeps the next button's look in step with both fields. A
 * successful code request starts a 60-second TimeCount that locks the request button and the phone
 * field; a successful check opens RegistSetPasswordActivity with the mode and phone number.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.PromptDialog;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixviren.util.CheckUtil;
import com.ixviren.util.UIhelp;
import com.ixviren.util.http.DoPost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册验证收验证码（通用）
 *
 */
public class RegistTestCodeActivity extends BaseActivity implements View.OnClickListener {

    private Button     btnGetCode, btnNext;
    private EditText   etTelephone, etCode;
    /**
     * initView reads this once, and onClick, registGetVercode and their callbacks branch on it;
     * registGetVercode treats every value other than 0 as reset.
     */
    private int        type;                             //type = 0 注册过来的 1密码重置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_test_code);
        initView();
    }

    private void initView() {
        etTelephone = (EditText) findViewById(R.id.regist_testcode_et_telephone);
        etCode = (EditText) findViewById(R.id.regist_testcode_et_code);
        btnGetCode = (Button)findViewById(R.id.regist_testcode_btn_getcode);
        btnNext = (Button)findViewById(R.id.regist_testcode_btn_next);
        // A launch without the extra gets 1 and so behaves as password reset.
        type = getIntent().getIntExtra("getType", 1);
        //根据type判断是忘记密码还是注册
        switch(type) {
            case 0 : initActionBar("手机验证"); break;
            case 1 : initActionBar("找回密码"); break;
            default: break;
        }
        btnGetCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // Both fields share one watcher, so an edit to either one checks the pair again.
        etTelephone.addTextChangedListener(mListener);
        etCode.addTextChangedListener(mListener);
    }
    /**
     * Only afterTextChanged does work. It reads both fields directly and ignores the Editable it
     * is given, so the result is the same whichever field changed.
     */
    private TextWatcher mListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // 注册按钮变色 验证码长度必须为6 手机号不为空
            if (etTelephone.getText().length() > 0 && etCode.getText().length() == 6) {
                // Example: any non-empty phone with a 6-character code such as "123456" makes the
                // button clickable and enabled.
                btnNext.setClickable(true);
                btnNext.setEnabled(true);
                btnNext.setAlpha(100f);
                return;
            }
            // If either field is empty, the button is made unclickable and dimmed to 0.4. A
            // non-empty phone with a 1–5 character code matches neither branch, so the button
            // keeps the state left by the previous edit.
            if (etTelephone.getText().length() == 0 || etCode.getText().length() == 0) {
                btnNext.setClickable(false);
                btnNext.setAlpha(0.4f);
                return;
            }
        }
    };
    @Override
    public void onClick(View v) {
        // Trimmed so that leading or trailing spaces do not fail CheckUtil.isCellphone.
        final String telephone = etTelephone.getText().toString().trim();
        // Every click builds a new client, with 10*1000 ms passed to the constructor and to both
        // cache-expiry settings, and also a new timer, even when no request follows.
        HttpUtils http = new HttpUtils(10*1000);
        http.configDefaultHttpCacheExpiry(10*1000);
        http.configCurrentHttpCacheExpiry(10*1000);
        // 60000 ms in total with 1000 ms ticks, so the button label counts down in one-second
        // steps.
        final TimeCount time = new TimeCount(60000, 1000);
        switch(v.getId()) {
            case R.id.regist_testcode_btn_getcode:
                    if (!CheckUtil.isCellphone(telephone)) {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    } else {
                        registGetVercode(telephone, http, time);
                    }
                break;
            case R.id.regist_testcode_btn_next:
                    final String testCode = etCode.getText().toString().trim();
                    if (!CheckUtil.isCellphone(telephone)) {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    } else  if (testCode == null || testCode.length() < 4) {
                        Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
                    } else {
                        // Type 0 checks the code with a GET in RegistToNext, and type 1 with a
                        // POST in forgetPassWordNext. Any other value makes the click do nothing.
                        switch(type) {
                            case 0 : RegistToNext(telephone, http, testCode); break;
                            case 1 : forgetPassWordNext(telephone, testCode); break;
                            default: break;
                        }
                    }
                    break;
            default:
                break;
        }
    }
    /**
     * Sends the number and code as the form fields "phonenum" and "randomCode" through xUtilPost,
     * and reads the raw response text in getJson.
     */
    private void forgetPassWordNext(final String telephone, String code) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phonenum", telephone);
        params.addBodyParameter("randomCode", code);
        xUtilPost(this, "http://203.0.113.10:8080/account/verifyPhoneNum", params, new DoPost.PostResultJsonListener() {
            
            @Override
            public void getJson(String data) {
                try {
                    JSONObject jo = new JSONObject(data);
                    String result = jo.getString("msg");
                    // Only an exact "msg" of SUCCESS counts as verified; every other value means a
                    // wrong code. A reply without "msg" throws JSONException and ends in the
                    // catch.
                    if ("SUCCESS".equals(result)) {
                        //验证成功
                        Intent intent = new Intent(RegistTestCodeActivity.this,
                                RegistSetPasswordActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("phoneNum", telephone);
                        startActivity(intent);
                        // Unlike the sign-up path, this screen is not finished here. It is handed
                        // to IxviRenApplication.addDestoryActivity with UIhelp.DestryActivity
                        // instead.
                        IxviRenApplication.addDestoryActivity(RegistTestCodeActivity.this, 
                                UIhelp.DestryActivity);
                    } else {
                        PromptDialog.toast(getFragmentManager(), "验证码不正确");
                        etTelephone.setFocusableInTouchMode(true);
                        etTelephone.requestFocus();
                    }
                } catch (JSONException e) {
                    Toast.makeText(RegistTestCodeActivity.this, "错误信息："+e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Puts the number and code into the URL path of a GET with no parameters, using the client
     * that onClick built.
     */
    private void RegistToNext(final String telephone, HttpUtils http, String code) {
        http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:8080/account/verify/"+telephone+"/"+code, null,   
                    new RequestCallBack<String>() {                   
                    @Override  
                    public void onFailure(HttpException error, String msg) {
                        // Every transport failure shows the same no-connection toast, whatever the
                        // error is.
                        Toast.makeText(RegistTestCodeActivity.this, "网络无连接", Toast.LENGTH_LONG).show();
                    }   
                    @Override  
                    public void onSuccess(ResponseInfo<String> responseInfo) { 
                        String result = responseInfo.result;
                        JSONObject jo;
                        try {
                            jo = new JSONObject(result);
                            String msg = jo.getString("msg");
                            if ("SUCCESS".equals(msg)) {
                                Intent intent = new Intent(RegistTestCodeActivity.this,
                                                RegistSetPasswordActivity.class);
                                intent.putExtra("type", 0);
                                intent.putExtra("phoneNum", telephone);
                                startActivity(intent);
                                // Finishing here takes this screen off the back stack, so Back
                                // from the password screen does not return to it.
                                RegistTestCodeActivity.this.finish();
                            } else {
                                etTelephone.setFocusable(true);
                                PromptDialog.toast(getFragmentManager(), "提示", "验证码无效");
                                etTelephone.setFocusableInTouchMode(true);
                                etTelephone.requestFocus();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(RegistTestCodeActivity.this, "错误信息："+e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }          
            }); 
    }
    private void registGetVercode(String telephone, HttpUtils http, final TimeCount time) {
        // Type 0 asks getRandomCode for a new code, and any other type calls verifyPhoneNum. In
        // both cases the number is the last path segment, for example
        // ".../getRandomCode/13800000000".
        String url = ""; 
        if (type == 0) {
            url = "http://203.0.113.10:8080/account/getRandomCode/" +telephone;
        } else {
            url = String.format("http://203.0.113.10:8080/account/verifyPhoneNum/%s", telephone);
        }
        Log.i("TAG", url);
        http.send(HttpRequest.HttpMethod.GET, url, null,   
            new RequestCallBack<String>() {                   
                @Override  
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(RegistTestCodeActivity.this, "网络无连接", Toast.LENGTH_LONG).show();
                }   
                @Override  
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    //解析json,msg 为 SUCCESS 时开始倒计时
                    JSONObject jo;
                    try {
                        jo = new JSONObject(result);
                        String msg = jo.getString("msg");
                        if ("SUCCESS".equals(msg)) {
                            // The countdown starts only after SUCCESS. A rejected reply, a failed
                            // request or bad JSON leaves the button free for an immediate retry.
                            time.start();
                        } else {
                            // For sign-up, a non-SUCCESS reply is shown as "number already
                            // registered"; for reset it is shown as a general failure to get the
                            // code.
                            if (type == 0) {
                                PromptDialog.toast(getFragmentManager(), "提示", "此号码已经注册");
                            } else {
                                PromptDialog.toast(getFragmentManager(), "提示", "获取验证码失败");
                            }
                            etTelephone.setFocusable(true);
                            etTelephone.setFocusableInTouchMode(true);
                            etTelephone.requestFocus();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(RegistTestCodeActivity.this, "错误信息："+e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        // Gives the phone field back the focusability it may have lost to a
                        // countdown started by an earlier click.
                        etTelephone.setFocusable(true);
                    }
                }          
        }); 
    }
    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * Only passes both values through. onClick always uses 60000 ms in total and 1000 ms per
         * tick.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔  
        }
        @Override
        public void onFinish() {// 计时完毕时触发     
            // Puts back the retry label, clickability and normal background. In Android,
            // setFocusableInTouchMode(true) also makes the view focusable again, which undoes the
            // setFocusable(false) from onTick.
            btnGetCode.setText("重新验证");
            btnGetCode.setClickable(true);
            btnGetCode.setBackground(getResources().getDrawable(R.drawable.bg_commen_btn_selector));
            etTelephone.setFocusableInTouchMode(true);
            etTelephone.requestFocus();
        }
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示    
            // Each tick sets the locked state again, so the button stays unclickable and the phone
            // number cannot be edited while the countdown runs. The label uses integer division,
            // so 59400 ms left shows as 59.
            btnGetCode.setClickable(false);
            btnGetCode.setBackground(getResources().getDrawable(R.drawable.shape_get_vercode));
            btnGetCode.setText(millisUntilFinished / 1000+"秒后重新获取");
            etTelephone.setFocusable(false);
            etTelephone.clearFocus();
        }
    }
}
