/*
 * Package-private list adapter that shows each tag string in the tagName TextView of the tv
 * layout.
 */
package cn.ixviren.app.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixviren.app.R;

import java.util.List;

/**
 * 新建标签页的标签列表，每行一个标签
 */
class TagAdapter extends BaseAdapter {
	private List<String> list;

	public TagAdapter(List<String> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields no rows, so getItem and getView are never reached with it.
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
			// Inflated with a null parent, so the root's layout attributes from the tv layout are
			// not applied; recycled rows are reused and only their text changes.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.tv, null);
		}
		((TextView) convertView.findViewById(R.id.tagName)).setText(list.get(position));
		return convertView;
	}
}
