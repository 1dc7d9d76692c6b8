/*
 * Shows a fragment dialog with a title, a prompt and one editable text field, and hands the typed
 * text to a callback when OK is pressed. newInstance puts the resource ids, the initial text and
 * the input type into the argument bundle, removes any earlier dialog under the same tag and shows
 * the new one. setArguments copies the bundle into fields, and onCreateDialog then applies those
 * fields to the inflated layout.
 */
package cn.ixviren.app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixviren.app.R;

public class InputDialog extends DialogFragment {

	/**
	 * Fragment tag shared by every input dialog; newInstance uses it to find an input dialog
	 * already showing and replace it.
	 */
	public static final String FLAG = "dialog_input";
	
	private int titleResource;
	private int contentResource;
	private String initText;
	private int inputType;

	private InputCallback callback;
	private EditText messageText;
	private TextView contentText;

	public interface InputCallback {
		public void onCallback(String inputText);
	}

	public static DialogFragment newInstance(FragmentManager manager, InputCallback callback, String initText, int title, int content, int inputType) {
		FragmentTransaction ft = manager.beginTransaction();
		// The earlier dialog is removed in the same transaction that shows the new one, so at most
		// one dialog is left under this tag.
		Fragment prev = manager.findFragmentByTag(FLAG);
		if (prev != null) {
			ft.remove(prev);
		}
		InputDialog dialogFragment = new InputDialog();

		Bundle args = new Bundle();
		args.putInt("titleResource", title);
		args.putInt("contentResource", content);
		args.putString("initText", initText);
		args.putInt("inputType", inputType);
		dialogFragment.setArguments(args);
		dialogFragment.show(ft, FLAG);
		// The callback lives only in a field, not in the argument bundle, and is read only when OK
		// is clicked.
		dialogFragment.setCallback(callback);
		return dialogFragment;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		titleResource = args.getInt("titleResource");
		contentResource = args.getInt("contentResource");
		initText = args.getString("initText");
		inputType = args.getInt("inputType");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input, null);
		TextView titleText = (TextView) v.findViewById(R.id.title_text);
		titleText.setText(titleResource);
		messageText = (EditText) v.findViewById(R.id.input_dialog_text);
		contentText = (TextView) v.findViewById(R.id.input_dialog_prompt_content);
		contentText.setText(contentResource);
		messageText.setInputType(inputType);
		messageText.setText(initText);

		Dialog dialog = new AlertDialogBuilder(getActivity()).setView(v).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				if (callback != null) {
					// Passes the field's current text to the callback. That text may be empty but
					// is never null, because an Editable's toString returns a string. The alert
					// dialog closes after the button click either way.
					callback.onCallback(messageText.getText().toString());
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// nothing
			}
		}).create();

		// Neither outside touches nor Back close it; only the two buttons do. The fragment's own flag is
		// set, since the fragment applies it to the dialog after this method returns.
		setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	public void setCallback(InputCallback callback) {
		this.callback = callback;
	}

}
