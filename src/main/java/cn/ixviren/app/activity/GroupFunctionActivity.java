/*
 * Shows only a title bar reading the group-function title, with no content view or logic of its
 * own.
 */
package cn.ixviren.app.activity;

import android.os.Bundle;

import cn.ixviren.app.base.BaseActivity;

/**
 * 群功能
 */
public class GroupFunctionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar("群功能");
	}
}
