/*
 * Shows the current user's avatar, name, city and score, with links to contacts, settings,
 * feedback, groups and favourites. The profile is fetched by user id when the view is created, on
 * resume, through lazyLoad, and after an OK result. Each successful reply is stored in JsonCache
 * under "user", and that stored copy is parsed when a request fails. Views and click handlers are
 * bound by xUtils injection, so the fields are null until onCreateView injects them. The last
 * parsed user is kept so that onStart can fill the views again.
 */
package cn.ixviren.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixviren.app.Main;
import cn.ixviren.app.R;
import cn.ixviren.app.activity.BusinessScopeActivity;
import cn.ixviren.app.activity.ContactsActivity;
import cn.ixviren.app.activity.MyGroupActivity;
import cn.ixviren.app.activity.PersonCollectActivity;
import cn.ixviren.app.activity.PersonSettingActivity;
import cn.ixviren.app.activity.PersonalCenterActivity;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseFragment;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixviren.shangdao.bean.User;
import com.ixviren.util.CheckUtil;
import com.ixviren.util.LoaderImageUtils;
import com.ixviren.util.cache.JsonCache;
import com.ixviren.util.widget.XCRoundImageViewByXfermode;

import org.sd.core.kit.ResultBean;

/**
 * 
 * @file: MeFragment.java
 * @Encoding:UTF-8
 * @Package: cn.ixviren.app.fragment
 */
public class MeFragment extends BaseFragment {

	/**
	 * Holds the last parsed profile, or null when no reply has parsed to a body.
	 */
	private User user;

	private JsonCache cache; // Json 缓存

	// =============以下是控件=======================
	@ViewInject(R.id.userFace)
	XCRoundImageViewByXfermode userface; // 头像
	@ViewInject(R.id.userName)
	TextView userName; // 姓名
	@ViewInject(R.id.userCity)
	TextView userCity; // 城市
	@ViewInject(R.id.score)
	TextView userScore; // 积分
	@ViewInject(R.id.me_iv_contacts_flag)
	ImageView ivContactsFlag;// 联系人旁的红点
	@ViewInject(R.id.me_ll_myclass)
	LinearLayout llMyClass; // 我的课程
	@ViewInject(R.id.llMyGroup)
	LinearLayout llGroup; // 我的群组
	@ViewInject(R.id.llSetting)
	LinearLayout mSetting; // 设置
	@ViewInject(R.id.llContacts)
	LinearLayout mContacts; // 联系人
	@ViewInject(R.id.selfMessage)
	LinearLayout mMessage;
	@ViewInject(R.id.llRespons)
	LinearLayout llRespons;
	@ViewInject(R.id.collect)
	LinearLayout collect;

	/**
	 * Request code for launching the personal center.
	 */
	private static final int REQ_PERSON = 100;
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	private Main main;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_me_fragment, null);
		main = new Main();
		// 缓存
		cache = JsonCache.get(getActivity());
		// 加载view
		ViewUtils.inject(this, view);

		// 设置默认联系人小红点
		if (IxviRenApplication.isFlag) {
			// 显示新联系人小红点
			ivContactsFlag.setVisibility(View.VISIBLE);
		} else {
			// 隐藏新朋友小红点
			ivContactsFlag.setVisibility(View.GONE);
		}
		// Set after injection so that lazyLoad only runs once the views exist.
		isPrepared = true;
		lazyLoad();
		return view;
	}

	public void onResume() {
		super.onResume();
		// 服务器上加载个人信息
		loadDataFromServer();
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Together with onResume, creating a view normally sends two requests.
		loadDataFromServer();
	}

	// 服务器上加载个人信息
	private void loadDataFromServer() {
		HttpUtils utils = new HttpUtils();
		String url = String.format("http://203.0.113.10:8080/userCenter/getUserInfo/%d",
				IxviRenApplication.getInstance().getUserId());
		// The later calls set the expiry to 0, which overrides the 10-second setting, so no cached
		// response is reused.
		utils.configCurrentHttpCacheExpiry(1000 * 10);// 缓存...
		utils.configCurrentHttpCacheExpiry(0);
		utils.configDefaultHttpCacheExpiry(0);
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				alertNoNetwork();
				// If the network fails, the last saved reply is shown instead, when one exists.
				String json = cache.getAsString("user");
				if (!CheckUtil.isEmpty(json)) { // 使用缓存
					ParseData(json);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hideDialog();
				// The raw reply is cached before parsing, so the stored copy is whatever the
				// server returned.
				cache.put("user", responseInfo.result);
				ParseData(responseInfo.result);
				// This flag is set only on success, so after a failure lazyLoad keeps retrying.
				mHasLoadedOnce = true;
			}
		});
	}

	// Json 解析
	protected void ParseData(String json) {
		ResultBean<User> result = ResultBean.getInstance()
				.fromJson(json, User.class);
		// A null result or a null body leaves user null and the views unchanged.
		user = (result == null || result.getBody() == null) ? null : result
				.getBody();
		if (user != null) {
			setData(user);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// 填充数据到页面
		if (user != null) {
			setData(user);
		}
	}

	// 填充数据到页面
	private void setData(User user) {
		LoaderImageUtils.getInstance().displayImage(user.getAvatar(), userface,
				R.drawable.default_avatar);

		userName.setText((user.getName() == null) ? "" : user.getName());
		userCity.setText((user.getCity() == null) ? "" : user.getCity());
		// 设置积分 值
		userScore.setText((user.getScore() != null && user.getScore() != 0) ? userScore.getResources()
				.getString(R.string.me_jifen, user.getScore()) : "铜板 : 0");
	}

	// 监听个人信息点击
	@OnClick(R.id.selfMessage)
	public void selfMessageClick(View view) {
		Intent i = new Intent(getActivity(), PersonalCenterActivity.class);
		startActivityForResult(i, REQ_PERSON);

	}

	// 联系人
	@OnClick(R.id.llContacts)
	public void toContacts(View v) {
		startIntent(getActivity(), ContactsActivity.class);
		// The red dot is hidden as soon as contacts are opened.
		ivContactsFlag.setVisibility(View.GONE);
	}

	// 设置
	@OnClick(R.id.llSetting)
	public void startSetting(View v) {
		startIntent(getActivity(), PersonSettingActivity.class);
	}

	// 意见反馈
	@OnClick(R.id.llRespons)
	public void toResponsClick(View v) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), BusinessScopeActivity.class);
		// BusinessScopeActivity is reused here, with its title given through the "title" extra.
		intent.putExtra("title", "意见反馈");
		startActivity(intent);
	}

	// 我的群组
	@OnClick(R.id.llMyGroup)
	public void tomyGroup(View v) {
		Intent intent = new Intent(getActivity(), MyGroupActivity.class).putExtra("myClass", false);
		startActivity(intent);
	}

	// 我的课程
	@OnClick(R.id.me_ll_myclass)
	public void tomyClass(View v) {

	}

	// 收藏
	@OnClick(R.id.collect)
	public void toCollectClick(View v) {
		Intent intent = new Intent(getActivity(),
				PersonCollectActivity.class);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any OK result, whatever the request code, clears the xUtils bitmap cache and fetches the
		// profile again, so a changed avatar is loaded fresh.
		if (resultCode == Activity.RESULT_OK) {
			// 清除图像缓存
			BitmapUtils utils = new BitmapUtils(getActivity());
			utils.clearCache(); // 清除 XUtils 的缓存

			// 重新获取服务器数据
			loadDataFromServer();
		}
	}

	@Override
	protected void lazyLoad() {// 当本Fragment可见且尚未加载过时，加载数据
		// The fetch runs only when the view is prepared, the fragment is visible and no fetch has
		// succeeded yet.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		loadDataFromServer();
	}

}
