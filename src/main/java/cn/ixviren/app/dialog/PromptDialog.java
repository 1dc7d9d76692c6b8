/*
 * Shows a modal message dialog with a title, content text and one or two buttons, and each button
 * can report to its own callback. The newInstance overloads and the toast and alert shortcuts all
 * lead to one factory. That factory puts the texts, button resource ids and content gravity in the
 * argument bundle, attaches the callbacks and adds the fragment under FLAG. onCreateDialog then
 * builds a two-button dialog with styled buttons when the cancel text id is positive, or a plain
 * one-button dialog otherwise.
 */
package cn.ixviren.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.ixviren.app.R;

/**
 * 提示对话框
 * 
 * 
 */
public class PromptDialog extends DialogFragment {

	/**
	 * 对话框分类标签
	 */
	public static final String FLAG = "dialog_prompt";

	private String title;
	private String content;
	private int contentTextGravity;
	private int okButtonText;
	private int cancelButtonText;
	private DialogCallback okCallback;
	private DialogCallback cancelCallback;
	private TextView contentText;

	/**
	 * 点击对话框按钮时的回调
	 * 
	 * 
	 */
	public interface DialogCallback {
		/**
		 * 处理单击按钮事件
		 */
		public void onButtonClicked();
	}

	/**
	 * @param manager 片段管理器
	 * @param ok 按确认按钮时的回调
	 * @param cancel 按取消按钮时的回调
	 * @param title 标题
	 * @param content 对话框内容
	 * @param okButtonText 确认按钮文本
	 * @param cancelButtonText 取消按钮文本
	 * @return 对话框实例
	 */
	public static PromptDialog newInstance(FragmentManager manager,
			DialogCallback ok, DialogCallback cancel, String title,
			String content, int okButtonText, int cancelButtonText) {
		return newInstance(manager, ok, cancel, title, content, okButtonText,
				cancelButtonText, Gravity.CENTER);
	}

	/**
	 * @param manager 片段管理器
	 * @param ok 按确认按钮时的回调
	 * @param cancel 按取消按钮时的回调
	 * @param title 标题
	 * @param content 对话框内容
	 * @param okButtonText 确认按钮文本
	 * @param cancelButtonText 取消按钮文本
	 * @param contentTextGravity 内容居中方式
	 * @return 对话框实例
	 */
	public static PromptDialog newInstance(FragmentManager manager, DialogCallback ok, DialogCallback cancel, String title,
			String content, int okButtonText, int cancelButtonText, int contentTextGravity) {
		try {
			// A null manager, or any exception while building the transaction, returns null
			// instead of a dialog, so every caller must be ready for null.
			if (null == manager) {
				return null;
			}
			FragmentTransaction ft = manager.beginTransaction();
			Fragment prev = null;
			// A NullPointerException from the lookup is swallowed and treated as if there were no
			// earlier dialog.
			try {
				prev = manager.findFragmentByTag(FLAG);
			} catch (NullPointerException e) {
			}
			if (prev != null) {
				ft.remove(prev);
			}
			PromptDialog dialogFragment = new PromptDialog();

			Bundle args = new Bundle();
			args.putString("title", title);
			args.putString("content", content);
			args.putInt("contentTextGravity", contentTextGravity);
			args.putInt("okButtonText", okButtonText);
			args.putInt("cancelButtonText", cancelButtonText);
			dialogFragment.setArguments(args);
			dialogFragment.setOkCallback(ok);
			dialogFragment.setCancelCallback(cancel);
			// The fragment is added directly instead of through show. The commit allows state
			// loss, so the call still succeeds after the activity has saved its state.
			ft.add(dialogFragment, FLAG);
			ft.commitAllowingStateLoss();

			return dialogFragment;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @param manager 片段管理器
	 * @param title 标题
	 * @param content 对话框内容
	 * @param okResId 确认按钮文本
	 * @return 对话框实例
	 */
	public static PromptDialog newInstance(FragmentManager manager, String title, String content, int okResId) {
		// A cancel text id of -1 selects the single-button dialog in onCreateDialog, and no
		// callbacks are attached.
		return newInstance(manager, null, null, title, content, okResId, -1, Gravity.CENTER);
	}
	
	/**
	 * @param manager 片段管理器
	 * @param ok 按确认按钮时的回调
	 * @param title 标题
	 * @param content 对话框内容
	 * @return 对话框实例
	 */
	public static PromptDialog newInstance(FragmentManager manager, DialogCallback ok, String title, String content) {
		return newInstance(manager, ok, null, title, content, R.string.ok, R.string.cancel, Gravity.CENTER);
	}

	public static void toast(FragmentManager manager, String message) {
		// A null title makes onCreateDialog fall back to its built-in default title text.
		PromptDialog.toast(manager, null, message);
	}

	public static PromptDialog toast(FragmentManager manager, String title, String message) {
		return newInstance(manager, null, null, title, message, R.string.ok, -1, Gravity.CENTER);
	}
	
	public static PromptDialog alert(FragmentManager manager, DialogCallback ok, String title, String message) {
		return newInstance(manager, ok, null, title, message, R.string.ok, -1, Gravity.CENTER);
	}
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		title = args.getString("title");
		content = args.getString("content");
		// Every shortcut passes Gravity.CENTER here, and the value goes straight to setGravity on
		// the content text.
		contentTextGravity = args.getInt("contentTextGravity");
		okButtonText = args.getInt("okButtonText");
		cancelButtonText = args.getInt("cancelButtonText");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_prompt, null);
		TextView titleText = (TextView) v.findViewById(R.id.title_text);
		if (null == title) {
			titleText.setText("\u63d0\u793a\u02be");
		} else {
			titleText.setText(title);
		}
		contentText = (TextView) v.findViewById(R.id.input_dialog_prompt_content);
		contentText.setText(content);
		contentText.setGravity(contentTextGravity);

		// Any id of zero or below, such as -1, falls back to the standard OK text.
		if (okButtonText <= 0) {
			okButtonText = R.string.ok;
		}
		Dialog dialog;
		// Two buttons appear only when a positive cancel id was given. The shortcuts pass -1, so
		// they take the single-button branch, which uses the plain platform builder and leaves its
		// button in the default style.
		if (cancelButtonText > 0) {
			dialog = new AlertDialogBuilder(getActivity()).setView(v)
					.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							// The dialog is dismissed first, so the callback runs while the dialog
							// is already closing.
							dialog.dismiss();
							if (null != okCallback) {
								okCallback.onButtonClicked();
							}
						}

					}).setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							if (null != cancelCallback) {
								cancelCallback.onButtonClicked();
							}
						}

					}).create();
		} else {
			dialog = new AlertDialog.Builder(getActivity()).setView(v)
					.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							if (null != okCallback) {
								okCallback.onButtonClicked();
							}
						}

					}).create();
		}

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The Back key is consumed by returning true, so Back cannot close the dialog and
				// only its buttons do.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}

		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	public void setOkCallback(DialogCallback callback) {
		// Callbacks are held only in fields, not in the argument bundle.
		this.okCallback = callback;
	}

	public void setCancelCallback(DialogCallback callback) {
		this.cancelCallback = callback;
	}

}
