/*
 * Shows the string extra "msg" in a dialog-themed activity with no action bar, and closes when the
 * OK button is pressed.
 */
package cn.ixviren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.base.BaseActivity;

/**
 * 对话框样式的提示界面：显示 extra "msg"，点确定关闭
 */
public class AlertDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is built with the dialog style from
		// the start.
		setTheme(android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		((TextView) findViewById(R.id.alert_tv_msg)).setText(getIntent().getStringExtra("msg"));
		findViewById(R.id.alert_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
