/*
 * Shows the members of one user tag and lets the user remove members, add members through a friend
 * picker, or delete the whole tag. onCreate reads the tag id and name from the launching Intent.
 * initData then fetches the member list, parseData turns the JSON "body" array into SortModel
 * rows, and setData installs a TagDetialAdapter and updates the member count label. The list field
 * is shared with the delete callback, which removes rows from it in place before refreshing the
 * adapter. Each successful change calls setResult(RESULT_OK) so the calling screen knows to
 * reload.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.PromptDialog;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.http.DoGet;
import com.ixviren.util.pinyin.SortModel;
import com.ixviren.util.view.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_tag_detial)
public class TagDetialActivity extends BaseActivity {
	 /**
	  * Created in setData once the member list has been parsed; null before the first load
	  * completes.
	  */
	 private TagDetialAdapter adapter;
	 @ViewInject(R.id.contantListView)
	 ExpandableListView mListView;
	 /**
	  * Current members: replaced on every load by parseData and shrunk in place by the delete
	  * callback; null until the first response arrives.
	  */
	 private List<SortModel>list;
	 @ViewInject(R.id.tagMember)
	 TextView tagMember;
	 @ViewInject(R.id.TagName)
	 EditText TagName;
	 @ViewInject(R.id.deleteTag)
	 Button deleteTag;
	 /**
	  * Kept as a string and passed through Integer.parseInt for every request URL, so it must hold
	  * a decimal number.
	  */
	 private String tagId;
	 /**
	  * Request code for SelectFriendsActivity; onActivityResult reloads without checking it.
	  */
	 private static final int REQ_ADD= 105;
	 @ViewInject(R.id.btAdd)
	 TextView btAdd;
	 @ViewInject(R.id.btDelete)
	 TextView btDelete;
	 /**
	  * Shown in the name field, forwarded to the add screen, and compared against the built-in tag
	  * names in deleteTag, which calls equals on it, so the "tagName" extra must be present.
	  */
	 private String tagEditName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initActionBar("标签成员");
		tagId = getIntent().getStringExtra("tagId");
		tagEditName = getIntent().getStringExtra("tagName");
		// The name field starts non-focusable so it only displays the name; the first tap makes it
		// focusable for editing.
		TagName.setFocusable(false);
		TagName.setText(tagEditName);
		TagName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TagName.setFocusable(true);
			}
		});
		initData();
	}

	private void initData() {

		// Both ids are formatted with %d: for example, user 12 and tag "7" produce a path ending
		// in /12/7.
		String url = String.format("http://203.0.113.1:8080/userTagCenter/getTagUserList/%d/%d",IxviRenApplication.getInstance().getUserId(),Integer.parseInt(tagId));
		// The JSON text delivered to this listener is handed straight to parseData.
		xutisGet(this, url, null, new DoGet.GetResultJsonListener() {
			@Override
			public void getJson(String json) {
				parseData(json);
			}
		});

	}

	/**
	 * Expects an object whose "body" array holds one member per element. A missing key throws
	 * JSONException, which is only printed; setData is then skipped, so the rows already on screen
	 * stay as they were.
	 */
	protected void parseData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray jsonArray = obj.getJSONArray("body");
			list = new ArrayList<SortModel>();
			
			for (int i = 0; i < jsonArray.length(); i++) {
				SortModel model = new SortModel();
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				
				
				// The numeric "id" becomes the string user id that the delete request and the
				// person screen later use.
				model.setUserId(String.valueOf(jsonObj.getInt("id")));
				model.setHeadPic(jsonObj.getString("avatar") == null?"":jsonObj.getString("avatar"));
				model.setCompany(jsonObj.getString("companyName") == null?"":jsonObj.getString("companyName"));
				
				model.setJob(jsonObj.getString("positionName") == null?"":jsonObj.getString("positionName"));
				model.setName(jsonObj.getString("name") == null?"":jsonObj.getString("name"));
				// The server's "tag" field is stored as the model's sort letters.
				model.setSortLetters(jsonObj.getString("tag")== null?"":jsonObj.getString("tag"));
				model.setEMId(jsonObj.getString("imid") == null?"":jsonObj.getString("imid"));
				list.add(model);
			}
			
			setData(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Wraps the list in a new adapter and writes the count into the label: three members give the
	 * label text followed by "(3)".
	 */
	private void setData(List<SortModel>list){
		if (list !=null || !list.isEmpty()) {
			adapter = new TagDetialAdapter(list);
		}
		mListView.setAdapter(adapter);
		tagMember.setText("标签成员"+"("+list.size()+")");

	}

	
	/**
	 * Switches the adapter into delete mode and hands it the listener, so every row shows its
	 * delete icon. With no members, it shows a toast instead.
	 */
	@OnClick(R.id.btDelete)
	public void deletetag(View v){
		if (list == null || list.isEmpty()) {
			AlertUtil.toastText("当前没有可删除的成员");
			return;
		}
		adapter.setModel(true, listener );
	}
	
	/**
	 * Invoked by the adapter with the model of the row whose delete icon was tapped; it sends a
	 * GET request carrying the tag id and that member's user id.
	 */
	private TagDetialAdapter.deleteListener listener = new TagDetialAdapter.deleteListener() {
		@Override
		public void delete(final SortModel sortModel) {
			HttpUtils utils = new HttpUtils();
			String deleteUrl = String.format("http://203.0.113.1:8080/userTagCenter/deleteTagUser/%d/%d",Integer.parseInt(tagId),Integer.parseInt(sortModel.getUserId()));
			utils.send(HttpRequest.HttpMethod.GET, deleteUrl, null, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					// The progress dialog opened here is hidden on connection failure and on
					// either server answer.
					popupDialog("正在移除标签成员");
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					hideDialog();
					AlertUtil.toastText("连接不到服务器");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						// The server signals success through a "msg" value of "SUCCESS".
						if (obj.getString("msg").equals("SUCCESS")) {
							popupDialog("移除成功");
							// List, label and adapter are changed on the UI thread, after the
							// server has confirmed the removal.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideDialog();
									AlertUtil.toastText("移除成功");
									// Removes the same model object the adapter passed in, from
									// the list instance the adapter also holds.
									list.remove(sortModel);
									tagMember.setText("标签成员"+"("+list.size()+")");
									if (adapter == null) {
										adapter = new TagDetialAdapter(list);
									}else {
										adapter.updateData(list);
										setResult(RESULT_OK);
									}
								}
							});
						}else {
							hideDialog();
							AlertUtil.toastText("移除失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AlertUtil.toastText("请检查网络连接");
					}
				}
			});
		}
	};
	
	
	/**
	 * Opens the friend picker with this tag's id and name; the result comes back under REQ_ADD.
	 */
	@OnClick(R.id.btAdd)
	public void addTagMeber(View v){
		Intent toAddIntent = new Intent(this, SelectFriendsActivity.class);
		toAddIntent.putExtra("tagId",tagId);
		toAddIntent.putExtra("tagEditName",tagEditName);
		startActivityForResult(toAddIntent, REQ_ADD);
	}
	
	
	/**
	 * Any returning result reloads the member list from the server and marks this screen's result
	 * OK so the caller refreshes too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		initData();// 更新list
		setResult(RESULT_OK);
	}

	/**
	 * The three built-in tag names are refused with a warning dialog. Any other tag first asks for
	 * confirmation, and the delete request is sent only from the dialog's button callback.
	 */
	@OnClick(R.id.deleteTag)
	public void deleteTag(View v){

		if (tagEditName.equals("朋友") || (tagEditName.equals("客户")) || (tagEditName.equals("供应商") )){
			PromptDialog.toast(getFragmentManager(),"警告","该标签不能删除");
		}else {
			PromptDialog.newInstance(getFragmentManager(), new PromptDialog.DialogCallback() {
				@Override
				public void onButtonClicked() {
					HttpUtils httpUtils = new HttpUtils();
					String url = String.format("http://203.0.113.1:8080/userTagCenter/deleteUserTag/%d",Integer.parseInt(tagId));
					httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							popupDialog("删除标签");
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							hideDialog();
							Log.i("TAG","标签删除失败"+msg);
							alertNoNetwork();
						}						

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject obj = new JSONObject(responseInfo.result);
								String msg = obj.getString("msg");
								// On success the screen closes with RESULT_OK; any other "msg"
								// leaves it open with a failure toast.
								if ("SUCCESS".equals(msg)) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											hideDialog();
											AlertUtil.toastText("删除成功");
											setResult(RESULT_OK);
											finish();
										}
									});

								}else {
									hideDialog();
									AlertUtil.toastText("删除失败");
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			},"警告","确定删除该标签");


		}
	}
}
