/*
 * Edits one text value, either a real name or a company name, and returns it to the caller under
 * the "truethName" extra. isTruthName picks the title and hint on open and the result code on
 * save: 20 for the name, 25 for the company.
 */
package cn.ixviren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;

/**
 * 类描述: 获取真实姓名，公司姓名 类名称：RegistGetTruethNameActivity
 */
public class RegistGetTruethNameActivity extends Activity implements
		View.OnClickListener {
	private ImageView ivLeft;
	private EditText etName;
	private TextView tvSave;
	private boolean isTruthName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_gettruethname_layout);
		// A missing extra defaults to real-name mode.
		isTruthName = getIntent().getBooleanExtra("isTruthName", true);
		initView();
	}

	private void initView() {
		etName = (EditText) findViewById(R.id.regist_gettruethname_et_name);
		ivLeft = (ImageView) findViewById(R.id.regist_gettruethname_iv_left);
		tvSave = (TextView) findViewById(R.id.regist_gettruethname_tv_save);

		TextView tvTitle = (TextView) findViewById(R.id.regist_getname_title); // title
		if (isTruthName) {
			tvTitle.setText("真实姓名");
			etName.setHint("姓名必须与身份证信息一致");
		} else {
			tvTitle.setText("企业名称");
			etName.setHint("请输入您的企业名称");
		}

		ivLeft.setOnClickListener(this);
		tvSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_gettruethname_iv_left: // 返回
			// Finishes without setResult, so the caller gets RESULT_CANCELED and keeps its old
			// text.
			finish();
			break;
		case R.id.regist_gettruethname_tv_save: // 完成
			Intent data = new Intent();
			// Trimmed so input made only of spaces counts as empty and shows the toast instead of
			// returning.
			String truethName = etName.getText().toString().trim();
			if (truethName == null || truethName.length() < 1) {
				Toast.makeText(RegistGetTruethNameActivity.this, "请输入正确的姓名",
						Toast.LENGTH_LONG).show();
				return;
			}
			data.putExtra("truethName", truethName);
			if (isTruthName) {
				setResult(20, data);
			} else {
				setResult(25, data);
			}
			finish();
			break;
		default:
			break;
		}
	}

}
