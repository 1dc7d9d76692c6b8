/*
 * Keeps one ProgressDialog made on first show and reused after that; hideDialog dismisses it only
 * if it exists and is showing, so calling it first does nothing.
 */
package cn.ixviren.app.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络请求时的等待框
 */
public class LoadingDialog {

	private Context context;
	private ProgressDialog dialog;

	public LoadingDialog(Context context) {
		this.context = context;
	}

	public void popupLoading() {
		popupDialog("正在加载");
	}

	public void popupDialog(String message) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			// Touching outside can't cancel it, so it stays until hideDialog.
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(message);
		dialog.show();
	}

	public void hideDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
