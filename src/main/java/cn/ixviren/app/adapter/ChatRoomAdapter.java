/*
 * Binds Group models to chat-room rows, recycling row views through a ViewHolder stored in each
 * row's tag. A row shows the theme (or the group name when the theme is empty), the status tinted
 * by open state, the owner, and a head picture loaded from a URL with a placeholder. It also shows
 * one of nine fixed room images chosen by position. Tapping a row opens ChatActivity for the
 * group, unless the user is forbidden there, in which case only a toast appears.
 */
package cn.ixviren.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.activity.ChatActivity;
import cn.ixviren.app.adapter.base.ExtendBaseAdapter;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.bean.Group;

import com.lidroid.xutils.BitmapUtils;
import com.ixviren.util.widget.XCRoundImageViewByXfermode;

public class ChatRoomAdapter extends ExtendBaseAdapter<Group> {
	/**
	 * Created on the first row that has a head-picture URL, with memory caching on, and reused for
	 * every later row.
	 */
	private BitmapUtils bit;
	// 前九个茶馆的图片
	private static final int[] ROOM_IMAGES = { R.drawable.chat_room_1, R.drawable.chat_room_2, R.drawable.chat_room_3,
			R.drawable.chat_room_4, R.drawable.chat_room_5, R.drawable.chat_room_6, R.drawable.chat_room_7,
			R.drawable.chat_room_8, R.drawable.chat_room_9 };

	public ChatRoomAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chatroom_item_layout, parent, false);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.chatroom_item_tv_title);
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.chatroom_item_tv_status);
			holder.tvRoomOwner = (TextView) convertView
					.findViewById(R.id.chatroom_item_tv_owner);
			holder.rlItem = convertView
					.findViewById(R.id.chatroom_rl_item_bg);
			holder.ivRoom = (ImageView) convertView
					.findViewById(R.id.chatroom_item_iv_room);
			holder.headPic = (XCRoundImageViewByXfermode) convertView
					.findViewById(R.id.chatroom_iv_item_headpic);
			// Applied once at inflation; recycled views keep this setting.
			holder.headPic.setType(1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Group group = models.get(position);
		// Only an exactly empty theme falls back to the group name.
		holder.tvName.setText("".equals(group.getTheme()) ? group
				.getGroupName() : group.getTheme());
		holder.tvStatus.setText(group.getStatus());
		holder.tvRoomOwner.setText(group.getOwner());

		// A null or empty URL shows the default user drawable without creating the loader.
		if (group.getHeadPic() == null || "".equals(group.getHeadPic())) {
			holder.headPic.setImageResource(R.drawable.user);

		} else {
			if (bit == null) {
				bit = new BitmapUtils(mContext);
				bit.configMemoryCacheEnabled(true);
			}
			// The placeholder is set first so a recycled row does not keep showing the previous
			// row's picture while the new one loads.
			holder.headPic.setImageResource(R.drawable.user_img);
			bit.configDefaultLoadingImage(R.drawable.user_img);
			bit.configDefaultLoadFailedImage(R.drawable.user_img);
			bit.display(holder.headPic, group.getHeadPic());
		}

		// Positions 0 to 8 map to ROOM_IMAGES[0..8]; every later position uses chat_room_1, so
		// position 12 shows the same image as position 0.
		int drawableId = R.drawable.chat_room_1;
		if (position < 9) {
			drawableId = ROOM_IMAGES[position];
		}
		holder.ivRoom.setImageResource(drawableId);

		// The colour is set in both branches because recycled rows keep the previous row's colour.
		if (group.isOpen()) {
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.login_green_text));
		} else {
			holder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.username_color));
		}

		// A new listener is attached on each bind so it captures this row's group through the
		// final local.
		holder.rlItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (group.isForbidden()) {
					Toast.makeText(mContext, "您已被该茶馆拉黑", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(mContext, ChatActivity.class);
					// isOwner is true when the current user id matches the group's owner id;
					// chatType 3 and groupId are passed along with it.
					intent.putExtra(
							"isOwner",
							IxviRenApplication.getInstance().getUserId() == group
									.getOwnerId());
					intent.putExtra("chatType", 3);
					intent.putExtra("groupId", group.getGroupId());
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout rlBg;
		TextView tvRoomOwner;
		TextView tvName;
		TextView tvStatus;
		XCRoundImageViewByXfermode headPic;
		ImageView ivRoom;
		View rlItem;
	}

}
