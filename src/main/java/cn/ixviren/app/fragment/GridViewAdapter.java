/*
 * Adapter for a grid of Industry items, each shown as one text cell whose click passes that item
 * to the supplied listener.
 */
package cn.ixviren.app.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixviren.app.R;

import com.ixviren.shangdao.bean.Industry;

import java.util.List;

/**
 * 行业选择页右侧的子行业表格，点一项即选定该行业
 */
public class GridViewAdapter extends BaseAdapter {

	private List<Industry> list;
	private itemListener listener;

	public interface itemListener {
		void clickListener(Industry model);
	}

	public GridViewAdapter(List<Industry> list, itemListener listener) {
		this.list = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list shows no cells.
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
		if (convertView == null) {
			// Inflated without a parent, and the layout's root must be a TextView for the cast
			// below.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.layout_adapter_hangye_grid, null);
		}
		final Industry model = list.get(position);
		((TextView) convertView).setText(model.getIndustry());
		// Set again on every bind so a reused cell reports the item it shows now, captured in the
		// final model.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener given to the constructor must not be null, or a click throws.
				listener.clickListener(model);
			}
		});
		return convertView;
	}
}
