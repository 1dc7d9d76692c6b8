/*
 * Lists the user's contact tags, each with its member count, loaded from the server on create and
 * again whenever a started screen returns RESULT_OK. With no tags, an empty-state container and
 * its own new button are shown. Otherwise the action bar submit button, labelled as a create
 * button, is shown instead. Both buttons start SelectFriendsActivity with the extra TAG and
 * request code REQ_ADD_TAG. Tapping a row opens TagDetialActivity with that tag's id and name.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixviren.shangdao.bean.Tag;
import com.ixviren.util.http.DoGet;

import java.util.List;

import org.sd.core.kit.ResultMsg;

/**
 * 标签列表页面（新增标签）
 */
@ContentView(R.layout.activity_contant_add_tag)
public class ContantAddTagActivity extends BaseActivity {
	@ViewInject(R.id.mListView)
	ListView mListView;
	@ViewInject(R.id.notDataContiner)
	LinearLayout notDataContiner;
	@ViewInject(R.id.newButton)
	Button newButton;

	/**
	 * onActivityResult does not compare request codes, so a RESULT_OK from this flow or from
	 * REQ_TAG triggers the same reload.
	 */
	protected static final int REQ_ADD_TAG = 100;
	private List<Tag> tags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initActionBar("标签");
		initData();

	}

	private void initData() {
		String url = String.format(
				"http://203.0.113.10:8080/userTagCenter/getUserTagList/%d",
				IxviRenApplication.getInstance().getUserId());
		// The JSON reply is parsed into a ResultMsg of Tag, and its body replaces tags and is
		// handed to setData.
		xutisGet(ContantAddTagActivity.this, url, null,
				new DoGet.GetResultJsonListener() {
					@Override
					public void getJson(String json) {
						ResultMsg<Tag> bean = ResultMsg.getInstance().fromJson(
								json, Tag.class);
						tags = bean.getBody();
						setData(tags);
					}
				});

	}

	/**
	 * Builds a new adapter for each load. getCount returns 0 for a null list as well as an empty
	 * one, so both cases show the empty state.
	 */
	protected void setData(List<Tag> tags) {
			TagAdapter adapter = new TagAdapter(tags);
			mListView.setAdapter(adapter);
			if(adapter.getCount()==0){
				notDataContiner.setVisibility(View.VISIBLE);
				// setSubmitListener returns the action bar submit view, which is hidden when there
				// is nothing listed.
				setSubmitListener().setVisibility(View.GONE);
			}else{
				notDataContiner.setVisibility(View.GONE);
				setSubmitListener().setVisibility(View.VISIBLE);
				initSubmitButton("新建");
				
				setSubmitListener().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(ContantAddTagActivity.this, SelectFriendsActivity.class);
						intent.putExtra("TAG", "tag");
						startActivityForResult(intent, REQ_ADD_TAG);
						
					}
				});
				
			}
	
	}
	
	@OnClick(R.id.newButton)
	public void createNewTag(View v){
		Intent intent =new Intent(ContantAddTagActivity.this, SelectFriendsActivity.class);
		intent.putExtra("TAG", "tag");
		startActivityForResult(intent, REQ_ADD_TAG);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			initData();
		}
	}

	/**
	 * listview 适配器
	 */
	class TagAdapter extends BaseAdapter {
		private List<Tag> list;
		protected static final int REQ_TAG = 102;

		public TagAdapter(List<Tag> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read their Tag straight from list in getView, so getItem and getItemId are not
			// needed for display.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses the row through its ViewHolder but sets the click listener again on every bind. A
		 * recycled row therefore opens the tag it currently shows. The label reads as the tag text
		 * followed by its count in brackets, such as "name(3)".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Tag tag = list.get(position);
            ViewHolder holder;
			if (convertView==null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.tv, null);

				holder.tagName = (TextView) convertView
						.findViewById(R.id.tagName);
				holder.itemClick = (LinearLayout) convertView
						.findViewById(R.id.itemClick);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tagName.setText(tag.getTag() + "("+tag.getCount()+")");
			holder.itemClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContantAddTagActivity.this,TagDetialActivity.class);
					intent.putExtra("tagId", ""+tag.getId());
					intent.putExtra("tagName", tag.getTag());
					startActivityForResult(intent, REQ_TAG);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tagName;
			LinearLayout itemClick;
		}
	}
}
