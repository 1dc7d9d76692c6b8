/*
 * Binds group members to list rows and lets the group settings screen switch every row between a
 * plain view, a delete mode and a single-choice mode through setModel. Each row shows the name, a
 * company-job line and a role label. In delete mode a delete icon appears for everyone except the
 * role 1 member and the current user; in choice mode a checkbox appears for everyone except role
 * 1. A delete first posts the removal to the app server, and only on a SUCCESS reply removes the
 * user from the chat-SDK group on a background thread, then drops the member from the list on the
 * UI thread. The context must be a GroupSettingActivity, because the delete callbacks cast it to
 * post work to the UI thread.
 */
package cn.ixviren.app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.activity.GroupSettingActivity;
import cn.ixviren.app.activity.PersonDetialActivity;
import cn.ixviren.app.application.IxviRenApplication;

import com.easemob.chat.EMGroupManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixviren.util.pinyin.SortModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMembersAdapter extends BaseAdapter {

	/**
	 * Both flags are set together by setModel and read by getView on every bind, so a mode change
	 * affects all rows at once.
	 */
	private boolean isDelete = false; // 是否显示删除图标，默认为false，不显示
	private boolean isSelected = false; // 是否显示选择，默认为false，不显示

	class ViewHolder {
		TextView tvName;// 成员名称
		TextView tvMemberFlag;// 群主，管理员
		TextView tvCompanyJob;// 职位、公司
		ImageView ivHeadPic;// 头像
		ImageView ivDelete;// 删除
		CheckBox cbSelected;// 选中
	}

	private Context context;
	private List<SortModel> list;
	private String groupId;
	/**
	 * Sent as the id body parameter of the removal request, while groupId names the chat-SDK group
	 * that the member is then removed from.
	 */
	private String id;
	/**
	 * Created on the first delete and reused by later deletes, so only one dialog exists per
	 * adapter.
	 */
	private ProgressDialog progressDialog;

	public GroupMembersAdapter(Context context, List<SortModel> list,
			String id, String groupId) {
		this.context = context;
		this.list = list;
		this.id = id;
		this.groupId = groupId;
	}

	/**
	 * Replaces the list reference, so later appends, selections and removals act on the list
	 * passed here.
	 */
	public void setData(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the current list, so the list must already be non-null.
	 */
	public void setAddData(List<SortModel> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Returns the first member flagged as selected, or null when none is flagged or the list is
	 * null; the checkbox handler keeps at most one flag set.
	 */
	public SortModel getSelectedItem() {
		SortModel model = null;
		if (list != null && list.size() >= 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isSelected()) {
					model = list.get(i);
					return model;
				}
			}
			return null;
		}
		return model;
	}

	/**
	 * For example, setModel(true, false) shows delete icons and hides checkboxes; the redraw
	 * applies the change to rows already on screen.
	 */
	public void setModel(boolean isDelete, boolean isSelected) {
		this.isDelete = isDelete;
		this.isSelected = isSelected;
		notifyDataSetChanged();
	}

	public boolean getDelete() {
		return isDelete;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public SortModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the position of the last row drawn as checked, starting at 0; the checkbox handler
	 * clears that row before selecting another, which keeps the choice single.
	 */
	private int prePosition;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.group_members_item_layout, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.group_member_tv_name);
			holder.tvMemberFlag = (TextView) convertView
					.findViewById(R.id.group_member_tv_flag);
			holder.tvCompanyJob = (TextView) convertView
					.findViewById(R.id.group_member_tv_companyjob);
			holder.ivHeadPic = (ImageView) convertView
					.findViewById(R.id.group_member_iv_headPic);
			holder.ivDelete = (ImageView) convertView
					.findViewById(R.id.group_member_iv_delete);
			holder.cbSelected = (CheckBox) convertView
					.findViewById(R.id.group_members_cb_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row is reset to the default avatar so the previous member's picture is
			// not shown while the new one loads.
			holder.ivHeadPic.setImageResource(R.drawable.default_avatar);
		}

		final SortModel model = list.get(position);

		// 设置群成员名称
		holder.tvName.setText(model.getName());
		// A company of A and a job of B give the text A-B.
		holder.tvCompanyJob.setText(model.getCompany() + "-" + model.getJob());

		// 群主或管理员，显示标签
		if (model.getRoleid() == 1) { // 群主
			holder.tvMemberFlag.setVisibility(View.VISIBLE);
			holder.tvMemberFlag.setText("群主"); // 显示群主标签
			holder.tvMemberFlag
					.setBackgroundResource(R.color.group_member_owner);
		} else if (model.getRoleid() == 2) { // 管理员
			holder.tvMemberFlag.setVisibility(View.VISIBLE);
			holder.tvMemberFlag.setText("管理员"); // 显示管理员标签
			holder.tvMemberFlag
					.setBackgroundResource(R.color.group_member_manager);
		} else {
			holder.tvMemberFlag.setVisibility(View.GONE);
		}

		// 编辑模式
		if (isDelete) { // 显示删除图标
			// 群主无删除按钮
			if (model.getRoleid() == 1) {
				holder.ivDelete.setVisibility(View.GONE);
			} else {
				// 如果是自己本人 也没有删除按钮
				if (IxviRenApplication.getInstance().getEMId()
						.equals(model.getEMId())) {
					holder.ivDelete.setVisibility(View.GONE);
				} else {
					// 除群主和自己本人之外，其他人都可以删除
					holder.ivDelete.setVisibility(View.VISIBLE);
				}
			}
		} else {
			holder.ivDelete.setVisibility(View.GONE);
		}

		// 选择管理员或群主的模式
		if (isSelected) { // 显示选择图标
			if (model.getRoleid() == 1) {
				holder.cbSelected.setVisibility(View.GONE);
			} else {
				holder.cbSelected.setVisibility(View.VISIBLE);

				if (model.isSelected()) {
					holder.cbSelected.setChecked(true);
					// Drawing a checked row records its position, so prePosition follows the
					// selection after each redraw.
					prePosition = position;
				} else {
					holder.cbSelected.setChecked(false);
				}

			}
		} else {
			holder.cbSelected.setVisibility(View.GONE);
		}
		// 设置头像
		if (list.get(position).getHeadPic() != null
				&& !"".equals(list.get(position).getHeadPic())) {
			// A new BitmapUtils is built on each bind, with the default avatar used both while
			// loading and when the load fails.
			BitmapUtils bit = new BitmapUtils(context);
			bit.configDefaultLoadingImage(R.drawable.default_avatar);
			bit.configDefaultLoadFailedImage(R.drawable.default_avatar);
			bit.display(holder.ivHeadPic, list.get(position).getHeadPic());
		} else {
			holder.ivHeadPic.setImageResource(R.drawable.default_avatar);
		}

		// 选中成员（单选）
		holder.cbSelected.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the checked row again clears it. Otherwise the row at prePosition is
				// cleared and this one set: with row 2 checked, tapping row 5 clears 2, sets 5,
				// and the redraw moves prePosition to 5.
				if (position == prePosition && model.isSelected()) {
					model.setSelected(false);
				} else {
					list.get(prePosition).setSelected(false);
					model.setSelected(true);
				}
				notifyDataSetChanged();
			}
		});

		// 删除成员
		holder.ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 删除该位置的群成员
				deleteMember(position);
			}
		});

		// Tapping anywhere else on the row opens the member's detail screen with their chat id and
		// user id.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonDetialActivity.class);
				intent.putExtra("friendEMId", model.getEMId());// 环信id
				intent.putExtra("id", model.getUserId());// 用户id
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * 删除组内成员
	 */
	private void deleteMember(final int position) {
		// 记下要删除的成员，请求返回前列表可能已变（如先删了另一位成员）
		final SortModel member = list.get(position);
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		HttpUtils http = new HttpUtils();
		// Caches responses for 10 seconds (10 * 1000 ms).
		http.configCurrentHttpCacheExpiry(10 * 1000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		// Each request carries exactly one member, at index 0.
		params.addBodyParameter("members[0].memberid", member.getUserId());
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/group/removeMembers", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure only a toast is shown; the list stays unchanged.
						Log.i("tag", "onFailure");
						Toast.makeText(context, "网络无连接或服务器无响应", Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject obj = new JSONObject(result);
							String msg = obj.getString("msg");
							// Any other msg value leaves the list unchanged with no message, and a
							// reply without msg raises the JSONException logged below.
							if ("SUCCESS".equals(msg)) {// 删除群成员成功
								((GroupSettingActivity) context)
										.runOnUiThread(new Runnable() {
											public void run() {
												// The progress dialog appears only after the server
												// has accepted, and covers the chat-SDK call.
												progressDialog
														.setMessage("正在删除成员");
												progressDialog.show();
												// The chat-SDK call runs off the UI thread; its
												// outcome is posted back through runOnUiThread.
												new Thread(
														new Runnable() {

															@Override
															public void run() {
																try {
																	EMGroupManager
																			.getInstance()
																			.removeUserFromGroup(
																					groupId,
																					member.getEMId());
																	((GroupSettingActivity) context)
																			.runOnUiThread(new Runnable() {

																				@Override
																				public void run() {
																					progressDialog
																							.dismiss();
																					// Removes by object reference, so the captured
																					// member is removed even if its position has
																					// changed.
																					list.remove(member);
																					notifyDataSetChanged();
																				}
																			});
																} catch (Exception e) {
																	((GroupSettingActivity) context)
																			.runOnUiThread(new Runnable() {

																				@Override
																				public void run() {
																					// When the chat-SDK call throws, the member stays in
																					// the list and only a failure toast is shown.
																					progressDialog
																							.dismiss();
																					Toast.makeText(
																							context,
																							"删除成员失败",
																							Toast.LENGTH_LONG)
																							.show();
																				}
																			});
																}
															}
														}).start();
											}
										});
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
