/*
 * Shows contacts as a list grouped by the first sort letter, each row with a selection checkbox.
 * getView shows a letter header only on the first row of each group, using getSectionForPosition
 * and getPositionForSection. Tapping a row flips the model's selected flag and its checkbox,
 * recounts the selections with getSelectedFriend, reports the count through Textback, and then
 * redraws. setTextback must be called before any tap. The adapter keeps the caller's list itself,
 * not a copy.
 */
package cn.ixviren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.ixviren.app.R;

import com.lidroid.xutils.BitmapUtils;
import com.ixviren.util.pinyin.SortModel;

import java.util.ArrayList;
import java.util.List;

public class SelectFriendFromContactAdapter extends BaseAdapter implements
		SectionIndexer {
	private List<SortModel> list = null;
	private Context mContext;
	private ViewHolder viewHolder;

	/**
	 * The list is kept by reference, so changes made by the caller show up at the next redraw.
	 */
	public SelectFriendFromContactAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	private Textback textcallback = null;

	// 创建回调函数
	public void setTextback(Textback listener) {
		this.textcallback = listener;
	}

	public List<SortModel> getList() {
		return list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null only when there is no list. Otherwise it returns a new list of the selected
	 * models in display order, which is empty if none are selected.
	 */
	public List<SortModel> getSelectedFriend() {
		List<SortModel> selectedList = null;
		if (list == null) {
			return selectedList;
		} else {
			selectedList = new ArrayList<SortModel>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isSelected()) {
					selectedList.add(list.get(i));
				}
			}
		}

		return selectedList;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final SortModel mContent = list.get(position);

		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.select_friend_item, null);
			viewHolder.letter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.userPic = (ImageView) view.findViewById(R.id.userPic);
			viewHolder.userName = (TextView) view.findViewById(R.id.userName);
			viewHolder.userJob = (TextView) view.findViewById(R.id.userJob);
			viewHolder.userCompany = (TextView) view
					.findViewById(R.id.userCompany);
			viewHolder.contcat_item = (LinearLayout) view
					.findViewById(R.id.contcat_item);
			viewHolder.cbSelect = (CheckBox) view
					.findViewById(R.id.select_friend_cb_select);

			viewHolder.userPic.setTag(mContent.getHeadPic());

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			viewHolder.letter.setVisibility(View.VISIBLE);
			viewHolder.letter.setText(mContent.getSortLetters());
		} else {
			viewHolder.letter.setVisibility(View.GONE);
		}
		viewHolder.userName.setText(list.get(position).getName());

		// A row whose image tag does not match this contact's picture is reset to the default
		// avatar first. This keeps a recycled row from showing another contact's picture.
		if (viewHolder.userPic.getTag() == null
				|| !viewHolder.userPic.getTag().equals(
						list.get(position).getHeadPic())) {
			viewHolder.userPic.setImageResource(R.drawable.default_avatar);
		}
		// A non-empty picture address is loaded through a new BitmapUtils, which falls back to the
		// default avatar on failure. A null or empty address shows the default avatar right away.
		if (list.get(position).getHeadPic() != null
				&& !"".equals(list.get(position).getHeadPic())) {
			BitmapUtils bit = new BitmapUtils(mContext);
			bit.configDefaultLoadFailedImage(R.drawable.default_avatar);
			bit.display(viewHolder.userPic, list.get(position).getHeadPic());
		} else {
			viewHolder.userPic.setImageResource(R.drawable.default_avatar);
		}

		viewHolder.contcat_item.setTag(mContent);
		viewHolder.contcat_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The checkbox and the model flag are flipped together, so the two stay in step.
				// The refreshed count then goes to the Textback callback.
				viewHolder.cbSelect.setChecked(!viewHolder.cbSelect
						.isChecked());
				list.get(position).setSelected(
						!list.get(position).isSelected());
				int size = getSelectedFriend() == null ? 0 : getSelectedFriend()
						.size();
				textcallback.onListen(size);
				notifyDataSetChanged();
			}
		});

		// The checkbox is set from the model on every bind, so a recycled row shows the right
		// state.
		viewHolder.cbSelect.setChecked(list.get(position).isSelected());

		return view;
	}

	static final class ViewHolder {
		TextView letter;
		ImageView userPic;
		TextView userName;
		TextView userJob;
		TextView userCompany;
		LinearLayout contcat_item;
		CheckBox cbSelect;

	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the character code of the first sort letter; for example, "B" gives 66.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Scans from the top and returns the first row whose uppercased sort letter matches, or -1 if
	 * none does. For the letters A, A, B, section 66 gives 2.
	 */
	public int getPositionForSection(int section) {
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
	 * Takes the first character of the trimmed string and uppercases it. A letter A–Z is returned
	 * as is, and anything else gives "#"; for example, "zhang" gives "Z" and "3d" gives "#".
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

	public interface Textback {
		void onListen(int count);
	}

}
