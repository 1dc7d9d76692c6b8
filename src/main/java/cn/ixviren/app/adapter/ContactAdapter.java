/*
 * Binds SortModel contacts to rows grouped by sort letter, using a letter's char code as the
 * section number for SectionIndexer. A row shows its letter header only when it is the first
 * position with that letter, so each letter gets one header only if the list is already sorted.
 * Clicking a row opens PersonDetialActivity for the contact kept in the row's tag. Long-clicking
 * passes that contact to the UpdateContactListener given to setListener. updateListView swaps in a
 * new list and refreshes.
 */
package cn.ixviren.app.adapter;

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

import cn.ixviren.app.R;
import cn.ixviren.app.activity.PersonDetialActivity;

import com.ixviren.util.LoaderImageUtils;
import com.ixviren.util.pinyin.SortModel;

import java.util.List;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list = null;
	private Context mContext;

	/**
	 * Must be set through setListener before rows can be long-clicked, since deletContant calls it
	 * directly.
	 */
	private UpdateContactListener mListener;

	public ContactAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void setListener(UpdateContactListener listener) {
		mListener = listener;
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

	public int getCount() {
		// A null list counts as zero rows.
		return this.list == null ? 0 : this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		// This local context comes from the parent and hides the field for inflation and
		// resources; the click listeners use the constructor's context.
		final Context mContext = parent.getContext();
		final SortModel mContent = list.get(position);
		final ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.layout_adapter_contact_item, null);
			viewHolder.letter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.userPic = (ImageView) view.findViewById(R.id.userPic);
			viewHolder.userName = (TextView) view.findViewById(R.id.userName);
			viewHolder.userJob = (TextView) view.findViewById(R.id.userJob);
			viewHolder.userCompany = (TextView) view
					.findViewById(R.id.userCompany);
			viewHolder.contcat_item = (LinearLayout) view
					.findViewById(R.id.contcat_item);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
			// A reused row drops its old avatar before the new one is bound.
			viewHolder.userPic.setImageResource(R.drawable.default_avatar);
		}

		// For a sort letter "B", the section is 66; the header shows only if
		// getPositionForSection(66) returns this position, that is, the first "B" row.
		int section = getSectionForPosition(position);

		if (position == getPositionForSection(section)) {
			viewHolder.letter.setVisibility(View.VISIBLE);
			viewHolder.letter.setText(mContent.getSortLetters());
		} else {
			viewHolder.letter.setVisibility(View.GONE);
			viewHolder.userPic.setBackground(mContext.getResources()
					.getDrawable(R.drawable.default_avatar));
		}
		viewHolder.userName.setText(list.get(position).getName());
		viewHolder.userJob.setText(list.get(position).getJob());
		viewHolder.userCompany.setText(list.get(position).getCompany());
		if (list.get(position).getHeadPic() != null
				&& !"".equals(list.get(position).getHeadPic())) {
			LoaderImageUtils.getInstance().displayImage(
					list.get(position).getHeadPic(), viewHolder.userPic,
					R.drawable.default_avatar);
		} else {
			viewHolder.userPic.setImageResource(R.drawable.default_avatar);
		}

		// The contact is stored in the row's tag because the two listeners below are single
		// instances shared by all rows.
		viewHolder.contcat_item.setTag(mContent);

		viewHolder.contcat_item.setOnClickListener(contcat_item);
		viewHolder.contcat_item.setOnLongClickListener(deletContant);

		return view;

	}

	static final class ViewHolder {
		TextView letter;
		ImageView userPic;
		TextView userName;
		TextView userJob;
		TextView userCompany;
		LinearLayout contcat_item;
	}

	private View.OnLongClickListener deletContant = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			SortModel model = (SortModel) v.getTag();
			mListener.update(model);
			return true;
		}
	};

	private View.OnClickListener contcat_item = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			SortModel model = (SortModel) v.getTag();
			Intent intent = new Intent(mContext, PersonDetialActivity.class);
			intent.putExtra("friendEMId", model.getEMId());
			intent.putExtra("id", model.getUserId());
			Log.i("TAG", "通讯录的id" + model.getUserId());
			mContext.startActivity(intent);
		}
	};

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code of the first sort letter, not uppercased; an empty sort letter
		// would throw.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan where the first match wins, comparing the uppercased first character; for
		// letters "A","B","B", section 66 gives 1, and a letter not present gives -1.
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
		// Takes the first non-space character uppercased; "zhang" gives "Z" and "3d" gives "#".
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
		// No section objects are supplied; only the position and section mappings are implemented.
		return null;
	}

	/**
	 * Receives the contact whose row was long-pressed.
	 */
	public interface UpdateContactListener {
		public void update(SortModel model);
	}
}
