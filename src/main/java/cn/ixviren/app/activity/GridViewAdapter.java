/*
 * Binds a list of Position beans to centred TextViews in a grid. A tap on a cell passes that
 * cell's bean to the SelectListener given at construction.
 */
package cn.ixviren.app.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixviren.shangdao.bean.Position;

import java.util.List;

/**
 * 职位表格的适配器：每格显示一个职位，点击后回调所选职位
 */
public class GridViewAdapter extends BaseAdapter {
	private List<Position> list;
	private SelectListener listener;

	public GridViewAdapter(List<Position> list, SelectListener listener) {
		this.list = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid; getItem and getView index the list directly and are
		// only reached when getCount is above zero.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are TextViews made here, so the cast holds; only new views get gravity
		// and padding, and recycled ones keep theirs.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(parent.getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 24, 0, 24);
		}
		final Position model = list.get(position);
		tv.setText(model.getPosition());
		// The listener is replaced on every bind so a recycled cell reports the bean for its
		// current position; listener must be non-null or a tap throws.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.clickListener(model);
			}
		});
		return tv;
	}

	public interface SelectListener {
		void clickListener(Position model);
	}
}
