/*
 * Shows a list dialog of labelled options, with an optional title header, and reports the integer
 * key of the tapped option to a listener. Each entry is one string made of a label and a key
 * joined by SPLIT, as createItem builds it. The adapter splits the entry, shows the label and
 * stores the key as the row's tag, and the click handler reads that tag back.
 */
package cn.ixviren.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixviren.app.R;

/** 
 * 弹出框选择数据,返回int型键值
 */
public class PopupUpSelect {

	private Context mContext = null;
	// 弹出的更多选择框
	private Dialog dialogWindow;
	private PopupSelectListener mListener;
	private String popUpContents[];
	public static final String SPLIT = "::";

	/**
	 * For example, createItem("Delete", 3) gives "Delete::3". The adapter later parses the part
	 * after SPLIT as an int, so keys must fit in an int.
	 */
	public static final String createItem(String label, long userId) {
		return label + SPLIT + userId;
	}
	
	private String mTitle;

	public PopupUpSelect(Context context, String contents[],
			PopupSelectListener listener, String title) {
		mContext = context;
		mListener = listener;
		popUpContents = contents;
		mTitle = title;
		popup();
	}

	private void popup() {
		dialogWindow = createDialogWindow();
		dialogWindow.show();
	}

	@SuppressWarnings("deprecation")
	private Dialog createDialogWindow() {
		ListView listView = new ListView(mContext);
		float scale = mContext.getResources().getDisplayMetrics().density;
		// The cast applies to the density before the multiplication, so a density of 1.5 gives 1 *
		// 10 = 10 px, not 15. The adapter computes its padding the same way.
		int padding = (int) scale * 10;
		
		if (null != mTitle) {
			TextView title = new TextView(mContext);
			title.setTextSize(16);
			title.setText(mTitle);
			title.setPadding(padding, padding * 2, padding, padding * 2);
			title.setTextColor(mContext.getResources().getColor(R.color.comm_btn_sele));
			// The header is added as non-selectable, so clicks on it are not delivered as item
			// clicks.
			listView.addHeaderView(title, null, false);
		}
		// popup列表初始化
		listView.setAdapter(itemAdapter(popUpContents));
		listView.setPadding(padding, 0, padding, 0);
		listView.setOnItemClickListener(new ItemClickListener());

		Dialog dialog = new AlertDialog.Builder(mContext).setView(listView)
				.create();

		return dialog;
	}

	/**
	 * 判断选中的是哪一个，回调监听器
	 * 
	 * 
	 */
	private class ItemClickListener implements
			OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The key comes from the tag rather than the position, so the header row does not
			// shift the keys that are reported.
			Object o = ((TextView) v).getTag();
			if (null != o) {
				String selectedItemTag = ((TextView) v).getTag().toString();
				int optionKey = Integer.parseInt(selectedItemTag);
				onSelectResult(optionKey);
				dialogWindow.dismiss();
			}
		}
	}

	/**
	 * 自定义array adapter，适用于数字类型
	 * 
	 * @param items
	 * @return
	 */
	private ArrayAdapter<String> itemAdapter(String items[]) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		final int padding = (int) scale * 10;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				String item = this.getItem(position);
				// Every item must contain SPLIT. The label is the part before the first separator
				// and the key is the part right after it.
				String itemArr[] = item.split(SPLIT);
				String text = itemArr[0];
				final int id = Integer.parseInt(itemArr[1]);
				// A new TextView is built for every row; convertView is never reused.
				TextView listItem = new TextView(getContext());
				listItem.setText(text);
				listItem.setTag(id);
				listItem.setTextSize(16);
				listItem.setPadding(padding, padding + padding / 2, padding,
						padding + padding / 2);
				listItem.setTextColor(mContext.getResources().getColor(R.color.black_80));
				return listItem;
			}
		};
		return adapter;
	}

	/**
	 * 选中单个选项
	 * 
	 * @param keyCode
	 */
	private void onSelectResult(int keyCode) {
		if (null != mListener) {
			mListener.onSelect(keyCode);
		}
	}

	/**
	 * 弹窗选择项
	 * 
	 * 
	 */
	public interface PopupSelectListener {
		/**
		 * 选择项
		 * 
		 * @param keyCode
		 */
		void onSelect(int keyCode);

	}
}
