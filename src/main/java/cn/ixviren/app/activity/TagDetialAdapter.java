/*
 * Turns the activity's SortModel list into member rows built from the group-member row layout. In
 * normal mode a tap on a row body opens PersonDetialActivity for that member. After setModel(true,
 * listener), each row also shows a delete icon that passes its model to the listener. Row views
 * are recycled through a ViewHolder stored as the view's tag.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixviren.app.R;

import com.lidroid.xutils.BitmapUtils;
import com.ixviren.util.pinyin.SortModel;

import java.util.List;

/**
 * 标签成员适配器
 */
class TagDetialAdapter extends BaseAdapter{
	/**
	 * Holds the list object given by the activity, so in-place removals there show up after
	 * notifyDataSetChanged.
	 */
	private List<SortModel>list;
	/**
	 * Only setModel changes this; while it is true, rows show the delete icon.
	 */
	private boolean isDelete = false;
	private deleteListener mListener;

	public interface deleteListener{
		public void delete(SortModel sortModel);
	}

	public TagDetialAdapter(List<SortModel> list) {
		super();
		this.list = list;
	}
	
	/**
	 * Swaps in the given list and redraws the rows.
	 */
	public void updateData(List<SortModel>list){
		this.list = list;
		notifyDataSetChanged();
	}

	
	/**
	 * Stores the mode and listener, then redraws so the delete icons appear on visible rows at
	 * once.
	 */
	public void setModel(boolean isDelete,deleteListener listener){
		this.isDelete = isDelete;
		this.mListener = listener;
		notifyDataSetChanged();
		
	}
	
	public boolean getDelete(){
		return isDelete;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View childView, final ViewGroup viewGroup) {

		ViewHolder holder;
		// Inflates a row and looks up its views only when no recycled view is offered; recycled
		// views reuse the holder from their tag.
		if (childView == null) {
			holder = new ViewHolder();
			childView = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.group_members_item_layout, null);
			holder.tvName = (TextView) childView.findViewById(R.id.group_member_tv_name);
			holder.tvMemberFlag = (TextView) childView.findViewById(R.id.group_member_tv_flag);
			holder.tvCompanyJob = (TextView) childView.findViewById(R.id.group_member_tv_companyjob);
			holder.ivHeadPic = (ImageView) childView.findViewById(R.id.group_member_iv_headPic);
			holder.ivDelete = (ImageView) childView.findViewById(R.id.group_member_iv_delete);
			holder.cbSelected = (CheckBox) childView.findViewById(R.id.group_members_cb_select);
			holder.clickToPerson = (LinearLayout) childView.findViewById(R.id.clickToPerson);
			childView.setTag(holder);
		} else {
			holder = (ViewHolder) childView.getTag();
		}
		final SortModel model = list.get(i);
		holder.tvMemberFlag.setText(model.getJob());
		// The selection checkbox of the shared row layout is always hidden here.
		holder.cbSelected.setVisibility(View.GONE);

		holder.tvName.setText(model.getName());
		holder.tvCompanyJob.setText(model.getCompany());
		// A new BitmapUtils is made on each bind to load the member's avatar into the head
		// picture.
		BitmapUtils utils = new BitmapUtils(viewGroup.getContext());
		utils.display(holder.ivHeadPic, model.getHeadPic());
		if (isDelete) {
			holder.ivDelete.setVisibility(View.VISIBLE);
			// The click listener is set again on every bind, so a recycled row deletes the model
			// it currently shows.
			holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					mListener.delete(model);
				}
			});
		}else {
			holder.ivDelete.setVisibility(View.GONE);
		}

		holder.clickToPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The member's user id is sent under both "friendId" and "id", next to the IM id.
				Intent intent = new Intent(viewGroup.getContext(), PersonDetialActivity.class);
				intent.putExtra("friendEMId", model.getEMId());
				intent.putExtra("friendId", model.getUserId());
				intent.putExtra("id", model.getUserId());
				viewGroup.getContext().startActivity(intent);
			}
		});

		return childView;
	}
	
	
	class ViewHolder {
		TextView tvName, tvMemberFlag, tvCompanyJob;
		ImageView ivHeadPic, ivDelete;
		CheckBox cbSelected;
		LinearLayout clickToPerson;

	}
}
