/*
 * Shows the current account number and phone number held by the application object and offers two
 * rows that change them. Tapping a row opens a confirmation dialog; confirming starts either the
 * phone-update screen, passing the current phone number, or the password-reset screen. The cancel
 * callback of each dialog does nothing. Fields are filled by xUtils injection in onCreate, which
 * must run before they are used.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.PromptDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixviren.util.UIhelp;

@ContentView(R.layout.activity_account)
public class AccountActivity extends BaseActivity{
	
	@ViewInject(R.id.llNumber)
	LinearLayout llNumber;
	@ViewInject(R.id.llPhoneNumber)
	LinearLayout llPhone;
	@ViewInject(R.id.llpass)
	LinearLayout llPassword;
	@ViewInject(R.id.tvNumber)
	TextView tvQinjinNum;
	@ViewInject(R.id.tvPhoneNum)
	TextView tvPhoneNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the layout from @ContentView, the @ViewInject fields and the @OnClick handlers;
		// initView would hit null views if this ran later.
		ViewUtils.inject(this);
		initActionBar(getResources().getString(R.string.setting_account));
		initView();
	}
	
	private void initView() {
		// Both values are read once from the application singleton when the screen is created.
		tvQinjinNum.setText(IxviRenApplication.getInstance().getAppNum());
		tvPhoneNum.setText(IxviRenApplication.getInstance().getPhonenum());
	}
	
	/**
	 * 弹出提示输入手机号更改的提示框
	 */
	@OnClick(R.id.llPhoneNumber)
	public void popPhoneNum(View v) {
		
		PromptDialog.newInstance(getFragmentManager(), new PromptDialog.DialogCallback() {
			@Override
			public void onButtonClicked() {
				Intent intent = new Intent();
				// The phone-update screen receives the current number under the key phoneNumber.
				intent.putExtra("phoneNumber", IxviRenApplication.getInstance().getPhonenum());
				intent.setClass(AccountActivity.this, UpdatePhoneActivity.class);
				startActivity(intent);
			}
		}, new PromptDialog.DialogCallback() {
			@Override
			public void onButtonClicked() {
			}
		}, "提示", "您可以使用手机号+密码的方式登录前进吧！", R.string.setting_dialog_phone_ok, R.string.setting_dialog_phone_cancel);
	}

	/**
	 * 弹出提示重设密码的提示框
	 */
	@OnClick(R.id.llpass)
	public void popPassword(View v) {
		PromptDialog.newInstance(getFragmentManager(), new PromptDialog.DialogCallback() {
			@Override
			public void onButtonClicked() {
				startActivity(new Intent(AccountActivity.this,UpdatePassWordActivity.class));
				// After starting the reset screen, this activity is registered with the
				// application under the UIhelp.ACCOUNTSAFEACTIVITY key.
				IxviRenApplication.addDestoryActivity(AccountActivity.this, UIhelp.ACCOUNTSAFEACTIVITY);
			}
		}, new PromptDialog.DialogCallback() {
			@Override
			public void onButtonClicked() {
			}
		}, "提示", "您可以使用手机号+密码的方式登录前进吧！", R.string.setting_dialog_pass_ok, R.string.setting_dialog_phone_cancel);
	}

}
