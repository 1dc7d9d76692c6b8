/*
 * Shows short text messages in a full-width overlay window that removes itself after a fixed
 * delay. init keeps the context in a static weak reference. The first toastText call builds one
 * shared ExtendedToast from that context, and every later call reuses it and only swaps its text.
 * Each show restarts a two-second removal timer, so back-to-back messages keep one overlay up and
 * only the last text is visible.
 */
package com.ixviren.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ixviren.app.R;

import java.lang.ref.WeakReference;

public class AlertUtil {
	/**
	 * Held weakly so this static field does not keep the context alive. Once the referent is
	 * cleared, init accepts a new one.
	 */
	private static WeakReference<Context> mContext = null;

	public static void init(Context context) {
		// A second init while a live context is still held is ignored.
		if (mContext == null || mContext.get() == null) {
			mContext = new WeakReference<Context>(context);
		}
	}

	public interface KickedOutCallback {
		void onKickedOut();
	}

	/**
	 * ExtendedToast is a non-static inner class and needs an enclosing AlertUtil. This instance
	 * fills that role in the instance.new calls below.
	 */
	private static AlertUtil instance = new AlertUtil();

	public static void alertNoNetwork() {
		toastText(R.string.no_network_toast);
	}

	public static synchronized void toastText(int textId) {
		// The context is read only when the overlay is first built. Later calls reuse the same
		// toast and never look at mContext again.
		if ((toast == null) && (mContext.get() != null)) {
			toast = instance.new ExtendedToast(mContext.get());
		}
		toast.show(textId);
	}

	public static synchronized void toastText(CharSequence msg) {
		if ((toast == null) && (mContext.get() != null)) {
			toast = instance.new ExtendedToast(mContext.get());
		}
		toast.show(msg);
	}

	private static ExtendedToast toast = null;

	private class ExtendedToast {

		private WindowManager mWM;
		private WindowManager.LayoutParams mParams;
		private View toastView;
		private TextView mTextView;

		private static final int FLOAT_VIEW_DISPLAY_TIME = 2000;

		private boolean mIsVisible = false;
		/**
		 * new Handler() binds to the Looper of the thread that builds the overlay, so the removal
		 * runnable runs on that thread.
		 */
		private Handler mHandler = new Handler();
		private Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				// The flag makes a late or repeated run a no-op. Exceptions from removeView are
				// swallowed, so mIsVisible is still cleared.
				if (mIsVisible) {
					try {
						mWM.removeView(toastView);
					} catch (Exception e) {
					}
					mIsVisible = false;
				}
			}
		};

		@SuppressLint("ResourceAsColor")
		public ExtendedToast(Context mContext) {

			mWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			mParams = new WindowManager.LayoutParams();
			mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			// The overlay takes neither focus nor touches, so input passes through to whatever is
			// underneath. It also keeps the screen on while shown.
			mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			mParams.gravity = Gravity.BOTTOM;
			mParams.format = PixelFormat.TRANSLUCENT;
			mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			mParams.verticalMargin = 0.4f;
			mParams.horizontalMargin = 0.4f;

			toastView = LayoutInflater.from(mContext).inflate(
					R.layout.toast_view, null);

			mTextView = (TextView) toastView.findViewById(R.id.title_text);
		}

		public void show(int textId) {
			mTextView.setText(textId);
			// The view is added only when it is not already on screen, so a repeated call just
			// replaces the text in place.
			if (!mIsVisible) {
				mWM.addView(toastView, mParams);
			}
			mIsVisible = true;
			// Cancelling the pending removal before posting restarts the countdown. For example, a
			// second message 1500 ms after the first keeps the overlay up until 3500 ms.
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, FLOAT_VIEW_DISPLAY_TIME);
		}

		public void show(CharSequence msg) {
			mTextView.setText(msg);
			if (!mIsVisible) {
				mWM.addView(toastView, mParams);
			}
			mIsVisible = true;
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, FLOAT_VIEW_DISPLAY_TIME);
		}
	}

}
