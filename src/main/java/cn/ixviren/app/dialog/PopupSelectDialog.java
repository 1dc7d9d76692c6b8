/*
 * Bottom dialog offering three choices: pick from the gallery, take a picture, or cancel. Creating
 * an instance builds the dialog and shows it at once. The two picture choices call their optional
 * listener and then dismiss, while cancel only dismisses.
 */
package cn.ixviren.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import cn.ixviren.app.R;

/**
 * 头像弹框
 * 
 * 
 */
public class PopupSelectDialog {

	Activity mContext = null;
	// 弹出的更多选择框
	private Dialog dialogWindow;
	private PopupSelectCameraListener cameraListener;
	private PopupSelectGarllyListener galleryListener;

	public PopupSelectDialog(Context context,
			PopupSelectCameraListener cameraListener ,PopupSelectGarllyListener galleryListener) {
		// The context must be an Activity: the cast fails otherwise, and the activity's window
		// manager supplies the display height.
		mContext = (Activity) context;
		this.cameraListener = cameraListener;
		this.galleryListener = galleryListener;
		popup();
	}

	private void popup() {
		dialogWindow = createDialogWindow();
		dialogWindow.show();
	}

	/**
	 * 提取创建PopupBottomDialog的方法，用于显示的调用
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private Dialog createDialogWindow() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.photo_choose_dialog, null);
		// The field is assigned here as well as in popup, so the click listeners below, which read
		// the field, dismiss this very dialog.
		dialogWindow = new Dialog(mContext, R.style.transparentFrameWindowStyle);
		dialogWindow.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 设置window属性
		Window window = dialogWindow.getWindow();
		// 设置动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The vertical offset is the whole display height in pixels, which pushes the window
		// toward the bottom edge.
		wl.y = mContext.getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialogWindow.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialogWindow.setCanceledOnTouchOutside(true);
		// 从相册选择
		view.findViewById(R.id.grallyButton).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it is called while the dialog is still
				// showing.
				onSelectGallery();
				dialogWindow.dismiss();
			}
		});
		// 拍照
		view.findViewById(R.id.tackPicture).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSelectCamera();
				dialogWindow.dismiss();
			}
		});
		
		view.findViewById(R.id.cancelButton).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogWindow.dismiss();
			}
		});
		return dialogWindow;
	}


	/**
	 * 选中单个选项
	 */
	private void onSelectCamera() {
		if (null != cameraListener) {
			cameraListener.onSelectCapicture();
		}
	}
	/**
	 * 选中单个选项2
	 */
	private void onSelectGallery() {
		if (null != galleryListener) {
			galleryListener.onSelectGarrlly();
		}
	}


	/**
	 * 弹窗选择项
	 * 
	 * 
	 */
	public interface PopupSelectCameraListener {
		/**
		 * 选择项
		 */
		void onSelectCapicture();

	}
	public interface PopupSelectGarllyListener {
		/**
		 * 选择项
		 * 
		 */
		void onSelectGarrlly();

	}
}
