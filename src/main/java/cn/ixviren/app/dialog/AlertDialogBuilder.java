/*
 * Builds standard alert dialogs whose positive and negative buttons get a shared background
 * drawable and different text colours once the dialog is shown.
 */
package cn.ixviren.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import cn.ixviren.app.R;

public class AlertDialogBuilder extends AlertDialog.Builder {

	private final Context mContext;

	public AlertDialogBuilder(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public AlertDialog create() {
		// Buttons can only be fetched from the dialog after it is shown, so the styling waits for
		// an OnShowListener. A caller that later replaces this listener loses the styling.
		final AlertDialog dialog = super.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button mNegativeButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
				Button mPositiveButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
				// The null checks let a dialog that lacks either button still show without
				// failing.
				if (mNegativeButton != null) {
					mNegativeButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_button_background));
					mNegativeButton.setTextColor(mContext.getResources().getColor(R.color.black_80));
					mNegativeButton.invalidate();
				}
				if (mPositiveButton != null) {
					mPositiveButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dialog_button_background));
					mPositiveButton.setTextColor(mContext.getResources().getColor(R.color.comm_btn_sele));
					mPositiveButton.invalidate();
				}
			}
		});
		return dialog;
	}
}
