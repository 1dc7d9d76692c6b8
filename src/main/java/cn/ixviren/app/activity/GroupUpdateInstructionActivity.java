/*
 * Edits a group's description. The current text arrives in the "desc" extra and fills the input,
 * and the 完成 button checks the text and returns it to the caller with result code 20.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.base.BaseActivity;

public class GroupUpdateInstructionActivity extends BaseActivity {
	private String desc;
	private EditText etInstruction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.group_update_instruction_layout);
		initActionBar("修改群简介");
		initSubmitButton("完成");
		desc = getIntent().getStringExtra("desc");
		etInstruction = (EditText) findViewById(R.id.group_et_instruction);
		etInstruction.setText(desc);
		setSubmitListener().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text is refused. Length counts chars, so 140 passes and 141 is refused.
				if(etInstruction.getText()==null || "".equals(etInstruction.getText().toString())){
					Toast.makeText(GroupUpdateInstructionActivity.this, "群简介不能为空", Toast.LENGTH_LONG).show();
					return;
				} else if (etInstruction.getText().toString().length() > 140) {
					Toast.makeText(GroupUpdateInstructionActivity.this, "群简介不能超过140个字", Toast.LENGTH_LONG).show();
					return;
				} else {
					desc = TextUtils.isEmpty(etInstruction.getText())? "" : etInstruction.getText().toString();
					Intent intent = new Intent();
					intent.putExtra("desc", desc);
					// Result code 20 with the "desc" extra is how the edited text reaches the
					// caller.
					setResult(20, intent);
					finish();
				}
			}
		});
	}

}
