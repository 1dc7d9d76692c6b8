/*
 * Grid adapter that inflates layout_gridview_item for each cell and loads each ForwardImg's imgUrl
 * into its pic view, passing progress_loadin_imageg as the drawable argument.
 */
package cn.ixviren.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ixviren.app.R;

import com.ixviren.shangdao.bean.ForwardImg;
import com.ixviren.util.LoaderImageUtils;

import java.util.List;

/**
 * 动态的图片九宫格，一格一张图片；列表为 null 时没有格子
 */
public class ExpendGridAdapter extends BaseAdapter {

	private List<ForwardImg> forwardImg;

	public ExpendGridAdapter(List<ForwardImg> forwardImg) {
		this.forwardImg = forwardImg;
	}

	@Override
	public int getCount() {
		// A null list gives no cells, so getItem and getView are never reached with it.
		return forwardImg == null ? 0 : forwardImg.size();
	}

	@Override
	public Object getItem(int position) {
		return forwardImg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView pic;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.layout_gridview_item, null);
			pic = (ImageView) convertView.findViewById(R.id.pic);
			// The ImageView is kept as the row's tag so recycled rows skip findViewById; the else
			// branch relies on the tag holding that ImageView.
			convertView.setTag(pic);
		} else {
			pic = (ImageView) convertView.getTag();
		}
		// Reloaded on every bind, so a recycled cell always gets the URL for its current position.
		LoaderImageUtils.getInstance().displayImage(
				forwardImg.get(position).getImgUrl(), pic,
				R.drawable.progress_loadin_imageg);
		return convertView;
	}
}
