/*
 * Offers a yes/no choice of whether the information is the same, marking the choice passed in the
 * "infoSame" extra. Tapping either row moves the mark, returns the choice with result code 30 and
 * closes at once. Back closes with no result.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ixviren.app.R;
import cn.ixviren.app.base.BaseActivity;

/** 类描述:信息一致选项页面
 * 类名称：RegistInfomationSameActivity
 */
public class RegistInfomationSameActivity extends BaseActivity implements View.OnClickListener{
	private ImageView ivLeft,ivTrue,ivFalse;
	private RelativeLayout rlTrue,rlFalse;
	private boolean infoSame;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_infomation_same_layout);
		// A missing extra shows "not same" as selected.
		infoSame=getIntent().getBooleanExtra("infoSame", false);
		initView();
	}

	private void initView() {
		//head
		ivLeft=(ImageView) findViewById(R.id.regist_infosame_iv_left);
		
		//body
		rlTrue=(RelativeLayout) findViewById(R.id.regist_infosame_rl_true);
		rlFalse=(RelativeLayout) findViewById(R.id.regist_infosame_rl_false);
		ivTrue=(ImageView) findViewById(R.id.regist_infosame_iv_true);
		ivFalse=(ImageView) findViewById(R.id.regist_infosame_iv_false);
		// INVISIBLE rather than GONE keeps the hidden mark's space, so the rows do not shift.
		if (infoSame) {
			ivTrue.setVisibility(View.VISIBLE);
			ivFalse.setVisibility(View.INVISIBLE);
		}else{
			ivTrue.setVisibility(View.INVISIBLE);
			ivFalse.setVisibility(View.VISIBLE);
		}
		
		//set
		ivLeft.setOnClickListener(this);
		rlTrue.setOnClickListener(this);
		rlFalse.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_infosame_iv_left://返回
			// Finishing without a result returns RESULT_CANCELED, which the caller ignores, so its
			// flag is unchanged.
			finish();
			break;
		case R.id.regist_infosame_rl_true://一致
			ivTrue.setVisibility(View.VISIBLE);
			ivFalse.setVisibility(View.INVISIBLE);
			infoSame=true;
			setResult();
			break;
		case R.id.regist_infosame_rl_false://不一致
			ivTrue.setVisibility(View.INVISIBLE);
			ivFalse.setVisibility(View.VISIBLE);
			infoSame=false;
			setResult();
			break;

		default:
			break;
		}
	}

	/**
	 * Private no-argument overload next to Activity.setResult; it always sends code 30 and
	 * finishes, so one tap ends the screen.
	 */
	private void setResult() {
		Intent data=new Intent();
		data.putExtra("infoSame", infoSame);
		setResult(30, data);
		finish();
	}

}
