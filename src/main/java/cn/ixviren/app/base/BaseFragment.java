/*
 * Base for pages that load their data on being shown: setUserVisibleHint stores the visibility and
 * calls lazyLoad, and subclasses share one loading dialog that is made when first needed.
 */
package cn.ixviren.app.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.ixviren.app.dialog.LoadingDialog;

import com.ixviren.util.AlertUtil;

/**
 * 主界面各页的基类：页面可见时才加载数据（lazyLoad）
 */
public abstract class BaseFragment extends Fragment {

	/** 页面当前是否对用户可见 */
	protected boolean isVisible;
	private LoadingDialog loadingDialog;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		// lazyLoad runs on every switch to visible, not only the first, so a subclass that must
		// load once needs its own guard.
		if (isVisible) {
			lazyLoad();
		}
	}

	/**
	 * 页面可见且视图已建好时加载数据
	 */
	protected abstract void lazyLoad();

	public void showDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
		}
		loadingDialog.popupLoading();
	}

	public void hideDialog() {
		if (loadingDialog != null) {
			loadingDialog.hideDialog();
		}
	}

	public void alertNoNetwork() {
		AlertUtil.alertNoNetwork();
	}

	public void startIntent(Context context, Class<?> cls) {
		startActivity(new Intent(context, cls));
	}
}
