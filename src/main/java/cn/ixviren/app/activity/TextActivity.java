/*
 * Shows the "resultString" extra passed by the caller as plain text, or empty text when the extra
 * is absent.
 */
package cn.ixviren.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.base.BaseActivity;

public class TextActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_layout);
		initActionBar("扫描结果");
		String result = getIntent().getStringExtra("resultString");
		
		
		TextView tvResult = (TextView) findViewById(R.id.text_tv);
		if (result == null) result = "";
		tvResult.setText(result);
		
	}
}
