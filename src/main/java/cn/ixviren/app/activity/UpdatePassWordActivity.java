/*
 * Lets the logged-in user change their password. The complete button is enabled only while the
 * new-password field has text. A tap checks that all three fields are filled, compares the MD5 of
 * the current password with the application's stored value, requires the new and confirm fields to
 * match, and rejects a new password equal to the old one. updatePassword then posts the MD5 of the
 * new password. On a "SUCCESS" reply, logout ends the IM session, drops the saved password and
 * sends the user back to LoginActivity.
 */
package cn.ixviren.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.PromptDialog;

import com.easemob.EMCallBack;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.CheckUtil;
import com.ixviren.util.MD5Tools;
import com.ixviren.util.UIhelp;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_update_password)
public class UpdatePassWordActivity extends BaseActivity {
	private EditText textOldPwd;
	private EditText textNewPwd;
	private EditText textConfirmPwd;
	private Button completeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initActionBar("修改密码");
		textOldPwd = (EditText) findViewById(R.id.text_input_current_pwd);
		textNewPwd = (EditText) findViewById(R.id.text_input_pwd);
		textConfirmPwd = (EditText) findViewById(R.id.text_confirm_pwd);
		completeBtn = (Button) findViewById(R.id.completeBtn);
		textNewPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the new-password field drives the button; the other two fields are checked
				// on click by isDataValid.
				completeBtn.setEnabled(!TextUtils.isEmpty(s));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		completeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				completeButtonClicked();
			}
		});
	}


	
	/**
	 * Checks the old, new and confirm fields in that order and stops at the first empty one,
	 * showing its hint as the toast. With the old field filled and the new one empty, the new
	 * field's hint is shown.
	 */
	boolean isDataValid(){
        CharSequence errorDesc = null;
        EditText []checkedList = {textOldPwd,textNewPwd,textConfirmPwd};
        boolean valid = true;
        for(EditText et : checkedList){
            if(CheckUtil.isEmpty(et.getText())){
                valid = false;
                errorDesc = et.getHint();
                break;
            }
        }
        if(!valid) AlertUtil.toastText(errorDesc);
        return valid;
    }
    /**
     * 检查数据的有效性，保证密码的重复一致性
     */
    private void completeButtonClicked(){
        String currentPwd = textOldPwd.getText().toString();
        String confirmPwd = textConfirmPwd.getText().toString();
        String newPwd = textNewPwd.getText().toString();
        if(isDataValid()){
        	// The typed current password is hashed before comparison, because the application
        	// value it is checked against is an MD5 string.
        	if (!MD5Tools.MD5(currentPwd).equals(IxviRenApplication.getInstance().getPassword())) {
                PromptDialog.toast(getFragmentManager(), "当前密码不正确，请输入正确的密码");
            }else if(!newPwd.equals(confirmPwd)){ //需要检查输入是否一致
                AlertUtil.toastText(R.string.prompt_for_check_duplicate_input);
            } else if (currentPwd.equals(newPwd)) {
            	AlertUtil.toastText("新密码和旧密码一致");
            } else {
            	updatePassword(newPwd);
            }
        }
    }
    
    
    private void updatePassword(String newPwd){
    	RequestParams params = new RequestParams();
    	// The body carries the user id, the IM id as "phonenum", and only the hashed new password.
    	params.addBodyParameter("id", String.valueOf(IxviRenApplication.getInstance().getUserId()));
    	params.addBodyParameter("phonenum", IxviRenApplication.getInstance().getEMId());
    	params.addBodyParameter("password", MD5Tools.MD5(newPwd));
    	
    	HttpUtils utils = new HttpUtils();
    	
    	utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/account/resetPwd", params, new RequestCallBack<String>() {
    		@Override
			public void onStart() {
				super.onStart();
				popupDialog("正在修改密码");
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// A connection failure only closes the progress dialog.
				hideDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideDialog();
				updateUI(responseInfo.result);
			}
    		
		});
    	
    }
	
	/**
	 * Parses "msg" from the reply: "SUCCESS" shows a toast and logs out, any other value shows a
	 * failure toast, and unparseable text triggers alertNoNetwork.
	 */
	protected void updateUI(String result) {
		try {
			final String msg = new JSONObject(result).getString("msg");
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (msg.equals("SUCCESS")) {
						AlertUtil.toastText("密码修改成功");
						logout();
						
					}else {
						AlertUtil.toastText("密码修改失败");
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			alertNoNetwork();
		}
		
	}
	/**
	 * Once the IM logout succeeds, it finishes the main activity if one is registered, removes the
	 * saved password, opens the login screen, sets the login state to 1, destroys the two settings
	 * screens and closes itself.
	 */
	void logout(){
        IxviRenApplication.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (IxviRenApplication.MAIN_ACTIVITY != null)
                            IxviRenApplication.MAIN_ACTIVITY.finish();

                        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor spEditor = sp.edit();
                        // Only the password entry is removed, so the other "userInfo" values stay
                        // for the next login.
                        spEditor.remove("password");
                        spEditor.commit();

                        Intent intent = new Intent(UpdatePassWordActivity.this, LoginActivity.class);
                        startActivity(intent);

                        IxviRenApplication.getInstance().setIsLogin(1);
                        IxviRenApplication.destoryActivity(UIhelp.PERSONSETTINGACTIVITY);
                        IxviRenApplication.destoryActivity(UIhelp.ACCOUNTSAFEACTIVITY);
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
	}
}
