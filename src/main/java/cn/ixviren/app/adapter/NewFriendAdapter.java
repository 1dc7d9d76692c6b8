/*
 * Shows friend requests as rows with name, job, company and a status button, and indexes sections
 * by each entry's sort letters. The status comes from two flags: entries the user sent read 已添加 or
 * 正在验证, and received ones read 已接受 once verified or show an enabled 接受 button otherwise. Tapping
 * 接受 posts to the app server; on SUCCESS it accepts the chat-SDK invitation, marks the entry
 * verified, clears IxviRenApplication.isFlag and redraws, turning the row into a disabled 已接受
 * label. Tapping the avatar opens the person's detail screen.
 */
package cn.ixviren.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.activity.PersonDetialActivity;
import cn.ixviren.app.application.IxviRenApplication;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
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

/**
 * 新的朋友Adapter
 */
public class NewFriendAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * May be null, in which case getCount reports no rows.
	 */
	private List<SortModel> list = null;
	private Context mContext;

	public NewFriendAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		// Replaces the list reference rather than copying, so the caller's list is the one later
		// marked verified.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list == null ? 0 : this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View view, ViewGroup parent) {
		final SortModel model = list.get(position);
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.layout_adapter_newfriend_item, null);
			viewHolder.userPic = (ImageView) view.findViewById(R.id.userPic);
			viewHolder.userName = (TextView) view.findViewById(R.id.userName);
			viewHolder.userJob = (TextView) view.findViewById(R.id.userJob);
			viewHolder.userCompany = (TextView) view
					.findViewById(R.id.userCompany);
			viewHolder.contcat_item = (LinearLayout) view
					.findViewById(R.id.contcat_item);
			viewHolder.status = (TextView) view.findViewById(R.id.status);

			// 得到一个位置的头像地址
			viewHolder.userPic.setTag(list.get(position).getHeadPic());
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.userName.setText(this.list.get(position).getName());
		viewHolder.userJob.setText(this.list.get(position).getJob());
		viewHolder.userCompany.setText(this.list.get(position).getCompany());

		// 状态
		if (this.list.get(position).isApply()) { // 主动添加
			if (this.list.get(position).isFriendVerify()) { // 好友验证通过
				viewHolder.status.setText("已添加");
				// Clearing the background and greying the text makes the disabled status look like
				// plain text, not a button.
				viewHolder.status.setBackground(null);
				viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.login_grey_text));
				viewHolder.status.setEnabled(false);
			} else { // 好友验证不通过
				viewHolder.status.setText("正在验证");
				viewHolder.status.setBackground(null);
				viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.login_grey_text));
				viewHolder.status.setEnabled(false);
			}
		} else { // 被动添加
			if (this.list.get(position).isFriendVerify()) { // 好友验证通过
				viewHolder.status.setText("已接受");
				viewHolder.status.setBackground(null);
				viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.login_grey_text));
				viewHolder.status.setEnabled(false);
			} else { // 好友验证不通过
				viewHolder.status.setText("接受");
				viewHolder.status.setEnabled(true);
			}
		}
		viewHolder.userPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PersonDetialActivity.class);
				intent.putExtra("friendEMId",
						list.get(position).getEMId());// 环信id
				intent.putExtra("id", list.get(position)
						.getUserId());// 用户id
				mContext.startActivity(intent);
			}
		});

		// 设置头像
		if (viewHolder.userPic.getTag() == null
				|| !viewHolder.userPic.getTag().equals(
						list.get(position).getHeadPic())) {
			// 保证头像与名字的对应关系
			viewHolder.userPic.setImageResource(R.drawable.default_avatar);
		}

		// The check above puts the default avatar on a row whose tag URL differs from this
		// entry's, so a recycled row never briefly shows another person's picture; a non-empty URL
		// is then loaded, with the default avatar used when the load fails.
		if (list.get(position).getHeadPic() != null
				&& !"".equals(list.get(position).getHeadPic())) {
			BitmapUtils bit = new BitmapUtils(mContext);
			bit.configDefaultLoadFailedImage(R.drawable.default_avatar);
			bit.display(viewHolder.userPic, list.get(position).getHeadPic());
		} else {
			viewHolder.userPic.setImageResource(R.drawable.default_avatar);
		}

		// A final copy lets the request callback update this row's status view directly.
		final ViewHolder holder = viewHolder;
		// 设置点击事件
		viewHolder.status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				HttpUtils http = new HttpUtils();
				http.configCurrentHttpCacheExpiry(10 * 1000);
				RequestParams params = new RequestParams();
				// The entry's userId is sent as friendId and its friendId as userId.
				params.addBodyParameter("friendId", list.get(position).getUserId());
				params.addBodyParameter("userId", list.get(position).getFriendId());

				http.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.10:8080/friendCenter/updateFriend", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Toast.makeText(mContext, "接受失败，请检查网络连接",
										Toast.LENGTH_LONG).show();
								Log.i("tag", "接受失败");
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								try {
									JSONObject obj = new JSONObject(result);
									String msg = obj.getString("msg");
									if ("SUCCESS".equals(msg)) {
										// If acceptInvitation throws, the entry is not marked
										// verified and only a log line is written.
										EMChatManager.getInstance()
												.acceptInvitation(
														list.get(position)
																.getEMId());
										list.get(position).setFriendVerify(true);
										// isFlag is cleared only after the server and the chat SDK
										// have both accepted.
										IxviRenApplication.isFlag = false;
										notifyDataSetChanged();
										// The redraw above already rebuilds the row from the
										// verified flag; setting the holder directly updates the
										// tapped row straight away.
										holder.status.setText("已接受");
										holder.status.setBackground(null);
										holder.status
												.setTextColor(mContext.getResources().getColor(R.color.login_grey_text));
										holder.status.setEnabled(false);
										Toast.makeText(mContext, "已添加好友",
												Toast.LENGTH_LONG).show();
									} else {
										Log.i("tag", "接受失败，请检查网络连接");
										Toast.makeText(mContext,
												"接受失败，请检查网络连接",
												Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									Log.i("tag", "JSONException");
									e.printStackTrace();
								} catch (EaseMobException e) {
									Log.i("tag", "EaseMobException");
									e.printStackTrace();
								}
							}
						});
			}
		});
		return view;

	}

	final static class ViewHolder {
		ImageView userPic;
		TextView userName;
		TextView userJob;
		TextView userCompany;
		LinearLayout contcat_item;
		TextView status;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the code of the first sort letter as stored, not uppercased, so a sort string
		// starting with a gives 97.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the top and compares the uppercased first letter, so section 66 (B) returns
		// the first entry starting with b or B, and -1 when none does.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
