/*
 * Lets the user build a list of tag strings and hands it back to the calling activity. The header
 * button opens a text-input dialog, and each entry is appended to mList and shown in the
 * expandable list view. The submit button returns the list as the result extra "list", or shows a
 * toast if nothing has been added yet.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import cn.ixviren.app.R;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.InputDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.view.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_addbuytag)
public class AddBuyTagActivity extends BaseActivity {

	@ViewInject(R.id.submitCompany)
	Button submit;
	@ViewInject(R.id.mListView)
	ExpandableListView mView;
	
	private List<String> mList;
	private List<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initActionBar("标签");
		initSubmitButton("新建");
		// Created before the listener is attached so the dialog callback always has a list to
		// append to.
		mList = new ArrayList<String>();
		setSubmitListener().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputDialog.newInstance(getFragmentManager(), new InputDialog.InputCallback() {
					@Override
					public void onCallback(String result) {
						// Entries are appended as given, with no duplicate or blank check here.
						mList.add(result);
						list = new ArrayList<String>();
						list.addAll(mList);
						list.add(result);
						// A fresh adapter is built over the whole of mList on every entry.
						TagAdapter adapter = new TagAdapter(mList);
						mView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}, null, R.string.tag_title, R.string.tag_content, InputType.TYPE_CLASS_TEXT);
			}
		});

	}
	/**
	 * 完成
	 * @param v
	 */
	@OnClick(R.id.submitCompany)
	public void submit(View v){
		if (mList.isEmpty()) {
			AlertUtil.toastText("您还没有添加标签");
		}else{
			Intent intent = new Intent();
			// The cast holds because mList is created as an ArrayList in onCreate; setResult must
			// come before finish for the caller to receive it.
			intent.putStringArrayListExtra("list", (ArrayList<String>) mList);
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}

}
