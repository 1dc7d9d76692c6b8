/*
 * Serves two purposes depending on whether the launching intent carries a "title" extra. With a
 * title, the text is user feedback: it is posted to the server, and the screen closes only on a
 * SUCCESS reply. Without one, the text is a company business scope: it is returned to the caller
 * as the "companyMessage" extra with RESULT_OK. Both paths require at least 10 characters of
 * input.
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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.CheckUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经营范围
 * 
 */
@ContentView(R.layout.activity_bussiness_scope)
public class BusinessScopeActivity extends BaseActivity {
	
	@ViewInject(R.id.edit_company)
	EditText mEditCompany;
	@ViewInject(R.id.submitMessage)
	Button mSubmit;

	
	/**
	 * Null means business-scope mode; any value means feedback mode and becomes the action bar
	 * title.
	 */
	private String title;
	/**
	 * Holds the scope text only between submit and setOk.
	 */
	private String message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the fields below are used, because it binds mEditCompany and mSubmit
		// from the content view.
		ViewUtils.inject(this);
		AlertUtil.init(this);
		//根据传入的标题辨别是要提交意见还是公司经营范围
		title = getIntent().getStringExtra("title");
		if(title != null){
			initActionBar(title);
			mEditCompany.setHint("留下您宝贵的意见！");
		}else{
			initActionBar(getResources().getString(R.string.company_bussiness_area));
			mEditCompany.setHint("请输入营业范围");
		}
	}
	
	@OnClick(R.id.submitMessage)
	public void submitToSearve(View v){
		//当输入框没有内容或少于10个字符时不能提交
		if(!CheckUtil.isEmpty(mEditCompany.getText()) && mEditCompany.getText().toString().length()>=10){
			if(title == null){
				this.message = mEditCompany.getText().toString();
				setOk();
			}else{
				savaToServer();
			}
		}else{
			AlertUtil.toastText("您还没有输入或则字数少于10个字符");
		}
	}

	/**
	 * 保存好提交到服务器
	 */
	private void savaToServer() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", IxviRenApplication.getInstance().getUserId()+"");
		params.addBodyParameter("content", mEditCompany.getText().toString());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/userCenter/insertUserOpinion", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog shown here is hidden in both onFailure and onSuccess.
				popupDialog("正在提交...");
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				hideDialog();
				AlertUtil.toastText("提交失败请检查网络");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideDialog();
				try {
					// Any reply other than msg SUCCESS, including unparsable JSON, falls through
					// to the generic failure toast and keeps the screen open.
					if ("SUCCESS".equals(new JSONObject(responseInfo.result).getString("msg"))) {
						AlertUtil.toastText("感谢您提出的宝贵意见，我们会做的更好");
						finish();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AlertUtil.toastText("提交失败");
			}
		});
	}

	/**
	 * 返回输入的经营范围
	 */
	private void setOk(){
		Intent it = new Intent();
		// The caller reads the scope text under the key "companyMessage".
		it.putExtra("companyMessage", message);
		setResult(RESULT_OK,it);
		finish();
	}
}
