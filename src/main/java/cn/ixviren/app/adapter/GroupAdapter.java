/*
 * Binds Group models to rows showing the group name and a head picture, reusing rows through a
 * ViewHolder kept in the view tag; missing URLs show the default group icon.
 */
package cn.ixviren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.adapter.base.ExtendBaseAdapter;
import cn.ixviren.app.bean.Group;

import com.lidroid.xutils.BitmapUtils;

public class GroupAdapter extends ExtendBaseAdapter<Group> {

	private Context context;

	public GroupAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The model is read before the recycle check so both paths bind the same group.
		final Group group = models.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_adapter_group_item, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.me_tv_groupname_item);
			holder.ivHeadPic = (ImageView) convertView
					.findViewById(R.id.me_iv_mygroup_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A reused row is reset to the default icon so the previous group's picture is not
			// left showing.
			holder.ivHeadPic.setImageResource(R.drawable.default_group_icon);
		}
		holder.tvName.setText(group.getGroupName());

		if (group.getHeadPic() == null || "".equals(group.getHeadPic())) {
			holder.ivHeadPic.setImageResource(R.drawable.default_group_icon);
		} else {
			// A new BitmapUtils is built for each row that has a URL, with the default icon as
			// both loading and failure image.
			BitmapUtils bUtil = new BitmapUtils(context);
			bUtil.configDefaultLoadingImage(R.drawable.default_group_icon);
			bUtil.configDefaultLoadFailedImage(R.drawable.default_group_icon);
			bUtil.display(holder.ivHeadPic, group.getHeadPic());
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		ImageView ivHeadPic;
	}

}
