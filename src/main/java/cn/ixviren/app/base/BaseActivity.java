/*
 * Base for the app's activities. onCreate prepares a loading dialog and a custom title-bar view
 * whose back button calls back. Subclasses then call initActionBar, optionally initSubmitButton,
 * and attach their own listener to the LinearLayout returned by setSubmitListener. It also wraps
 * GET and POST helpers, showing and hiding the dialog, hiding the keyboard and naming upload
 * files, all of which need super.onCreate to have run first.
 */
package cn.ixviren.app.base;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.dialog.LoadingDialog;

import com.ixviren.util.AlertUtil;
import com.ixviren.util.MD5Tools;
import com.ixviren.util.http.DoGet;
import com.ixviren.util.http.DoPost;
import com.lidroid.xutils.http.RequestParams;

/**
 * 所有界面的基类：标题栏（返回、标题、提交按钮）、等待框和网络请求
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Created in onCreate; popupDialog and hideDialog use it, so they must not be called before
	 * onCreate.
	 */
	private LoadingDialog loadingDialog;
	private View actionBarView;
	private LinearLayout submitView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new LoadingDialog(this);
		// Inflated once per activity without a parent and reused by every initActionBar call, so a
		// later call only changes the title text.
		actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		submitView = (LinearLayout) actionBarView.findViewById(R.id.action_bar_submit);
		actionBarView.findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
	}

	/**
	 * 显示带返回键的标题栏
	 */
	public void initActionBar(String title) {
		((TextView) actionBarView.findViewById(R.id.action_bar_title)).setText(title);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		// Fills the whole action bar, so the back, title and submit parts are placed by
		// action_bar_layout itself.
		actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 显示标题栏右侧的提交按钮
	 */
	public void initSubmitButton(String text) {
		((TextView) actionBarView.findViewById(R.id.action_bar_submit_text)).setText(text);
		// The submit area stays hidden until this call; its click listener is set separately on
		// the view from setSubmitListener.
		submitView.setVisibility(View.VISIBLE);
	}

	/**
	 * 标题栏右侧的提交按钮，供设置点击事件和显隐
	 */
	public LinearLayout setSubmitListener() {
		// Returns the submit view without setting anything on it; callers attach their listener to
		// the result.
		return submitView;
	}

	/**
	 * 布局中 android:onClick="back" 的返回键
	 */
	public void back(View v) {
		finish();
	}

	public void xutisGet(Context context, String url, RequestParams params,
			DoGet.GetResultJsonListener listener) {
		// A new DoGet helper is made for each request, and xUtilPost likewise makes a new DoPost.
		new DoGet().xutilsGet(context, url, params, listener);
	}

	public void xUtilPost(Context context, String url, RequestParams params,
			DoPost.PostResultJsonListener listener) {
		new DoPost().RequestPost(context, url, params, listener);
	}

	public void showDialog() {
		popupDialog("正在加载");
	}

	/**
	 * 可在任意线程调用
	 */
	public void popupDialog(final String message) {
		// Posting to the UI thread lets network callbacks show or hide the dialog; runOnUiThread
		// runs the task at once when already on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog.popupDialog(message);
			}
		});
	}

	/**
	 * 可在任意线程调用
	 */
	public void hideDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog.hideDialog();
			}
		});
	}

	public void hideSoftKeyboard() {
		View view = getCurrentFocus();
		// Does nothing when no view has focus, since there is then no window token to pass.
		if (view != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void alertNoNetwork() {
		AlertUtil.alertNoNetwork();
	}

	public void startIntent(Context context, Class<?> cls) {
		startActivity(new Intent(context, cls));
	}

	/**
	 * 上传图片的文件名：同一用户、同一用途总是同一个名字
	 */
	public String getDealData(String key) {
		// MD5-hashes the decimal user id followed by key and appends .jpg; e.g. user 42 with key k
		// hashes the string 42k.
		return MD5Tools.MD5(IxviRenApplication.getInstance().getUserId() + key) + ".jpg";
	}
}
