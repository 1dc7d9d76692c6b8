/*
 * Personal center hub with a title from resources and rows that open the personal data editor, the
 * company data editor and the invite screen, while the back button calls onBackPressed. The
 * personal editor is started for a result, and when any child returns RESULT_OK this activity sets
 * RESULT_OK as well, so its own caller learns that data changed.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixviren.app.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_personself)
public class PersonalCenterActivity extends cn.ixviren.app.base.BaseActivity {

	/**
	 * Request code for the personal editor; onActivityResult checks only the result code, not this
	 * value.
	 */
	private static final int REQ_PERSON = 101;
	@ViewInject(R.id.personMessage)
	LinearLayout mPersonMsg;
	@ViewInject(R.id.companyMessage)
	LinearLayout mCompanyMsg;
	@ViewInject(R.id.back)
	ImageButton mBack;
	@ViewInject(R.id.title_text)
	TextView mTitle;

	@ViewInject(R.id.me_invite)
	LinearLayout me_invite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mTitle.setText(R.string.actionbar_title);
	}

	/**
	 * 跳转至个人修改
	 */
	@OnClick(R.id.personMessage)
	public void toPersonMsgClick(View v) {
		// Started for a result so that an edit can be passed on to this activity's caller.
		startActivityForResult(new Intent(this, PersonalData.class), REQ_PERSON);
	}

	/**
	 * 跳转至公司信息修改
	 */
	@OnClick(R.id.companyMessage)
	public void tocompanyMsgClick(View v) {
		startIntent(this, CompanyDataActivity.class);
	}

	@OnClick(R.id.back)
	public void mBackClick(View v) {
		onBackPressed();
	}

	@OnClick(R.id.me_invite)
	public void toMyInviate(View v) {
		Intent it = new Intent(this, PersonInviateNumberActivity.class);
		startActivity(it);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is forwarded; any other result leaves this activity's result unset.
		if (resultCode == RESULT_OK) {
			/**
			 * 个人信息界面有修改，返回RESULT_OK之
			 */
			setResult(RESULT_OK);
		}
	};
}
