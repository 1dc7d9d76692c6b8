/*
 * Adapter for a list of Forward items. Each row shows an image grid, the text and the creation
 * time with 收藏 appended. updateData appends to or replaces the model list, and getView reuses rows
 * through ViewHolder and reports taps and long presses on a row to the deleteListener given at
 * construction.
 */
package cn.ixviren.app.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.adapter.ExpendGridAdapter;
import cn.ixviren.app.adapter.base.ExtendBaseAdapter;

import com.ixviren.shangdao.bean.Forward;
import com.ixviren.util.DateUtil;
import com.ixviren.util.view.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

class ListAdapter extends ExtendBaseAdapter<Forward> {

	private deleteListener mListener;

	public ListAdapter(Context context, deleteListener listener) {
		super(context);
		if (listener != null)
			mListener = listener;
	}

	/**
	 * When isRefresh is true, data is appended to the current list; when false, it replaces the
	 * list. A null data counts as empty, so false with null clears the list.
	 */
	public void updateData(List<Forward> data, boolean isRefresh) {
		if (models == null) {
			models = new ArrayList<Forward>();
		}
		if (data == null) {
			data = new ArrayList<Forward>();
		}
		if (isRefresh) {
			models.addAll(data);
		} else {
			models = data;
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		 ExpandGridView mGridView;
		TextView content;
		TextView time;
		TextView yearTime;
		LinearLayout itemClick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			h = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.person_progress_list_item, null);
			 h.mGridView =
			 (ExpandGridView)convertView.findViewById(R.id.mGridView);
			 h.content =(TextView) convertView.findViewById(R.id.content);
			 h.time =(TextView) convertView.findViewById(R.id.time);
			 h.itemClick =(LinearLayout)convertView.findViewById(R.id.itemClick);
			 h.yearTime =(TextView)convertView.findViewById(R.id.yearTime);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, so each row, recycled or new, gets the same size.
		h.time.setTextSize(13);
		final Forward f = models.get(position);
		// A single image is laid out in one column, more in the layout's two (a recycled row may
		// have had one).
		if (f.getForwardImgList().size() == 1) {
			h.mGridView.setNumColumns(1);
		} else {
			h.mGridView.setNumColumns(2);
		}
		// A new image adapter is built on every bind, because a recycled row may have shown
		// another item's images.
		h.mGridView.setAdapter(new ExpendGridAdapter(f.getForwardImgList()));
		h.content.setText(f.getContent());
		String time = DateUtil.getFormatDateDayAndTime(f.getCreateTime());
		// A formatted time with no space is shown whole plus 收藏, and yearTime is hidden.
		// Otherwise, for a value of the form "A B", A goes to yearTime and B plus 收藏 goes to time.
		String[] splitStr = time.split(" ");
		if(splitStr.length == 1){
			h.time.setText(time + "收藏");
			h.yearTime.setVisibility(View.GONE);
		}else{
			h.yearTime.setVisibility(View.VISIBLE);
			h.yearTime.setText(splitStr[0] == null?"":splitStr[0]);
			h.time.setText(splitStr[1]== null?"":splitStr[1] + "收藏");
		}
		// The listeners capture this row's Forward, so each bind rebinds them to the current item.
		h.itemClick.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press sends isLongClick true; a plain tap sends false with the same item.
				mListener.delete(true, f);

				return true;
			}
		});
		 h.itemClick.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
			 mListener.delete(false, f);
		 }
		 });
		return convertView;
	}

	/**
	 * isLongClick is true for a long press and false for a tap.
	 */
	public interface deleteListener {
		void delete(boolean isLongClick, Forward f);
	}
}
