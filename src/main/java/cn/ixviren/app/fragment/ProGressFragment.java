/*
 * Shows the user's progress feed: a header with avatar, name, company and four tabs (all, plus
 * three tag tabs labelled from each response) above a paged list of forwards. Tab changes,
 * pull-to-refresh, load-more, returns from other screens and successful like or collect actions
 * reset or advance the shared page counter count, then call initData for the all tab or getTagData
 * for a tag tab, chosen through refreshType. Both fetches pass the parsed User to setData, which
 * fills the header and tag tabs and appends the page to list. status records whether the last
 * finished request failed and gates load-more. The first page of the all feed is cached under
 * BossCache and replayed when that request fails.
 */
package cn.ixviren.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.activity.PersonDetialActivity;
import cn.ixviren.app.activity.ProgressDetialActivity;
import cn.ixviren.app.adapter.ProgressFragmentAdapter;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseFragment;

import com.easemob.util.NetUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixviren.shangdao.bean.Forward;
import com.ixviren.shangdao.bean.Tag;
import com.ixviren.shangdao.bean.User;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.CheckUtil;
import com.ixviren.util.LoaderImageUtils;
import com.ixviren.util.SDcardTools;
import com.ixviren.util.cache.JsonCache;
import com.ixviren.util.pulltoview.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.sd.core.kit.ResultBean;

/**
 * Acts as its own pull-to-refresh and tab listener, so refresh, load-more and tab switches all
 * land in methods of this class.
 */
public class ProGressFragment extends BaseFragment implements
		PullToRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener {
	private PullToRefreshLayout ptrl;
	private ListView mLv;
	private View headerView;

	/**
	 * headView上面的控件
	 */
	private ImageView userPic;
	private TextView userName, companyName;
	private RadioGroup radioGroup;
	private RadioButton tv1, tv2, tv3, tv4;
	private int status = 0;// 0为正常，1为网络出错

	/**
	 * Every page of the current source in load order; setData hands this same list to the adapter
	 * each time.
	 */
	private List<Forward> list;
	private ProgressFragmentAdapter progressAdapter;
	/**
	 * Makes only the first lazyLoad go through the pull layout's autoRefresh.
	 */
	private boolean isFirstIn = true;
	private JsonCache cache;
	/**
	 * Source that refresh and load-more repeat: 1 is the all feed, 2 to 4 are the tag tabs holding
	 * tag1 to tag3; while it is still 0 they fetch nothing.
	 */
	private int refreshType;
	private BitmapUtils bitmapUtils;
	/**
	 * The first three tags of the last User passed to setData, in tab order tv2 to tv4; null until
	 * a page has loaded.
	 */
	private Tag tag1;
	private Tag tag2;
	private Tag tag3;

	protected static final int REQ_DETIAL = 101; // 查看详情请求码
	private HttpUtils utils;
	/**
	 * Body of the last successful response.
	 */
	private User user;
	/** 列表分页页码,用于判断是否是第一次加载数据 **/
	private int count = 0;
	/** 是否对组件进行初始化 */
	private boolean isPrepared;
	private boolean mHasLoadedOnce;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_fragment_jinbuquan, null);
		initView(view);
		// list must exist and isPrepared must be true before lazyLoad, which may call initData;
		// initView must run before initListener, which attaches to the adapter initView creates.
		list = new ArrayList<Forward>();
		isPrepared = true;
		cache = JsonCache.get(getActivity());
		lazyLoad();
		initListener();
		return view;
	}

	private void initListener() {
		// Wires the adapter's three row actions (like, open detail, collect); like and collect
		// send through utils, so they need onStart to have run.
		progressAdapter
				.setListener(new ProgressFragmentAdapter.LikeReplyListener() {

					@Override
					public void onLikeClicked(final Forward model) {
						// A value of 1 marks a forward this user has already liked; no request is
						// sent then.
						if (model.getCheckUpVoteForward() == 1) {
							AlertUtil.toastText("您已经赞过");
						} else {
							RequestParams params = new RequestParams();
							params.addBodyParameter("forwardId",
									"" + model.getId());
							int userId = IxviRenApplication.getInstance()
									.getUserId();
							params.addBodyParameter("userId", ""
									+ userId);
							utils.send(HttpRequest.HttpMethod.POST,
									"http://203.0.113.10:8080/forwardCenter/insertUpVoteForward",
									params,
									new RequestCallBack<String>() {
										@Override
										public void onStart() {
											showDialog();
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {
											AlertUtil.toastText("点赞失败请检查网络");
											hideDialog();
										}

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											try {
												JSONObject jsonObject = new JSONObject(
														responseInfo.result);
												String msg = jsonObject
														.getString("msg");
												// On success the checked tab's feed reloads from page
												// 0, replacing what is shown. Any other msg is
												// reported as already liked.
												if ("SUCCESS".equals(msg)) {
													getActivity()
															.runOnUiThread(
																	new Runnable() {
																		@Override
																		public void run() {
																			hideDialog();
																			// Calling the tab listener directly repeats the
																			// checked tab's page-0 load so the new like shows;
																			// with no network it does nothing.
																			onCheckedChanged(radioGroup, radioGroup.getCheckedRadioButtonId());
																		}
																	});
												} else {
													hideDialog();
													AlertUtil.toastText("您已经赞过");
												}
											} catch (JSONException e) {
												// A body that isn't JSON or lacks msg only closes
												// the dialog.
												e.printStackTrace();
												hideDialog();
											}
										}
									});
						}

					}
				}, new ProgressFragmentAdapter.CommentListener() {

					@Override
					public void startProgressDetial(Forward model) {
						Intent intent = new Intent(getActivity(),
								ProgressDetialActivity.class);
						// Both ids travel as strings; on RESULT_OK onActivityResult reloads the
						// all feed.
						intent.putExtra("id", "" + model.getId());
						intent.putExtra("userId", "" + model.getUserId());
						startActivityForResult(intent, REQ_DETIAL);
					}
				}, new ProgressFragmentAdapter.collectListener() {

					@Override
					public void collect(Forward model) {
						addCollect(model);
					}
				});
	}

	private void initData() {
		// count++ puts the current page in the URL and leaves count at the next page, so the
		// callbacks see 1 when page 0 was asked. Example: after a reset page 0 is requested and
		// count becomes 1; one load-more then requests page 1 and leaves 2.
		String url = String.format(
				"http://203.0.113.10:8080/forwardCenter/getForwardInfoList/%d/%d",
				IxviRenApplication.getInstance().getUserId(), count++);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configRequestThreadPoolSize(10);
		httpUtils.configResponseTextCharset("utf-8");
		// Expiry 0 keeps HttpUtils from answering the GET from its own cache, so each page is
		// fetched fresh.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				showDialog();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFailure(HttpException error, String msg) {
				hideDialog();
				// status 1 makes the next load-more end with failure and skip fetching.
				status = 1;
				// When the first page fails, the last cached first page, if any, fills the header
				// and list; a later page adds nothing.
				String cacheString = cache.getAsString("BossCache");
				if (count == 1 && !CheckUtil.isEmpty(cacheString)) {
					ResultBean<User> resultBean = ResultBean.getInstance()
							.fromJson(cacheString, User.class);
					User body = resultBean.getBody();
					if (body != null) {
						setData(body);
					}
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if (count == 1) {
					// The raw first page is cached only when more than 80 MB (83,886,080 bytes) of
					// internal storage is free; with less, the response is dropped and nothing is
					// shown.
					long size = SDcardTools.getAvailableInternalMemorySize();
					if (size > 1024 * 1024 * 80) {
						cache.put("BossCache", responseInfo.result);
					} else {
						AlertUtil.toastText("您的手机存储空间不足，无法加载图片，请及时清理");
						hideDialog();
						return;
					}
				}

				final ResultBean<User> resultBean = ResultBean.getInstance()
						.fromJson(responseInfo.result, User.class);
				String msg = resultBean.getMsg();
				// status returns to 0 only on a SUCCESS msg; any other msg counts as a failure for
				// refresh and load-more.
				if (msg.equals("SUCCESS")) {
					status = 0;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideDialog();
							user = resultBean.getBody();
						}
					});
					setData(user);
				} else {
					hideDialog();
					status = 1;
				}

			}
		});

	}

	/**
	 * Needs bitmapUtils from onStart and a model whose tag list has at least three entries, since
	 * the tab labels read indexes 0 to 2.
	 */
	protected void setData(final User model) {
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_avatar);
		if (model.getAvatar() != null) {
			LoaderImageUtils.getInstance().displayImage(model.getAvatar(),
					userPic, R.drawable.default_avatar);
		} else {
			userPic.setImageDrawable(getResources().getDrawable(
					R.drawable.default_avatar));
		}
		// Shows name-position only when both parts are present; otherwise the line is blank.
		if (model.getName() != null && model.getPositionName() != null) {
			userName.setText(model.getName() + "-" + model.getPositionName());
		} else {
			userName.setText("");
		}
		companyName
				.setText(model.getCompanyName() == null ? "" : model
						.getCompanyName());
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Tab labels are rebuilt from each response; a tag without text falls back to its
				// default label with a zero count. Example: a tag with text T and count 5 shows
				// T(5).
				tag1 = model.getTagList().get(0);
				tag2 = model.getTagList().get(1);
				tag3 = model.getTagList().get(2);
				tv2.setText(tag1.getTag() == null ? "客户(0)" : tag1.getTag()
						+ "(" + tag1.getCount() + ")");
				tv3.setText(tag2.getTag() == null ? "供应商(0)" : tag2.getTag()
						+ "(" + tag2.getCount() + ")");
				tv4.setText(tag3.getTag() == null ? "朋友(0)" : tag3.getTag() + "("
						+ tag3.getCount() + ")");
			}
		});
		List<Forward> dynamicList = model.getForwardList();
		// An empty or missing page ends load-more, and list stays as it was (shown, as it may
		// have been cleared).
		if (dynamicList == null || dynamicList.isEmpty()) {
			progressAdapter.upData(list);
			ptrl.loadmoreFinish(2);
		} else {
			// Pages accumulate, so list must be cleared whenever count is reset to 0. The answer
			// to page 0 (count 1) replaces list, so two loads of it in flight (a tab change and a
			// reload) show it once.
			if (count == 1) {
				list.clear();
			}
			list.addAll(dynamicList);
			if (progressAdapter == null) {
				progressAdapter = new ProgressFragmentAdapter(getActivity());
			}
			progressAdapter.upData(list);
		}
	}

	private void initView(View view) {
		ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		mLv = (ListView) view.findViewById(R.id.ProgressList);
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_progress_headerview, null);
		// The header is added before setAdapter, which older Android versions require for ListView
		// headers.
		mLv.addHeaderView(headerView);
		userPic = (ImageView) headerView.findViewById(R.id.userPic);
		userName = (TextView) headerView.findViewById(R.id.userName);
		companyName = (TextView) headerView.findViewById(R.id.companyName);
		radioGroup = (RadioGroup) headerView.findViewById(R.id.radio);
		tv1 = (RadioButton) headerView.findViewById(R.id.tv1);
		tv2 = (RadioButton) headerView.findViewById(R.id.tv2);
		tv3 = (RadioButton) headerView.findViewById(R.id.tv3);
		tv4 = (RadioButton) headerView.findViewById(R.id.tv4);
		tv1.setText("全部");
		tv2.setText("客户(0)");
		tv3.setText("供应商(0)");
		tv4.setText("朋友(0)");
		// tv1 is checked before the listener is attached, so this does not trigger a load.
		tv1.setChecked(true);
		radioGroup.setOnCheckedChangeListener(this);
		userPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PersonDetialActivity.class);
				// Opens the current user's own profile.
				intent.putExtra("id", IxviRenApplication.getInstance()
						.getUserId() + "");
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_open,
						0);
			}
		});
		// Created here so initListener can attach listeners before any data arrives.
		progressAdapter = new ProgressFragmentAdapter(getActivity());
		mLv.setAdapter(progressAdapter);
	}

	private void setAnimation() {
		AnimationSet animationSet = new AnimationSet(false);
		Animation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(300);
		animationSet.addAnimation(alphaAnimation);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab, only when a network is present, restarts its feed at page 0 from an empty list
		// and records its source in refreshType; with no network the checked button moves but list
		// and refreshType stay as they were.
		switch (checkedId) {
		case R.id.tv1:
			if (NetUtils.hasNetwork(getActivity())) {
				count = 0;
				refreshType = 1;
				list.clear();
				initData();
				setAnimation();
			}
			break;
		case R.id.tv2:
			if (NetUtils.hasNetwork(getActivity())) {
				count = 0;
				refreshType = 2;
				list.clear();
				// tv2 to tv4 map to tag1 to tag3.
				getTagData(tag1);
				setAnimation();
			}
			break;
		case R.id.tv3:
			if (NetUtils.hasNetwork(getActivity())) {
				count = 0;
				refreshType = 3;
				list.clear();
				getTagData(tag2);
				setAnimation();
			}
			break;
		case R.id.tv4:
			if (NetUtils.hasNetwork(getActivity())) {
				count = 0;
				refreshType = 4;
				list.clear();
				getTagData(tag3);
				setAnimation();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shares count with initData, so switching sources must reset it first. Unlike initData it
	 * caches nothing and shows a toast on failure.
	 */
	private void getTagData(Tag tag) {
		// The tags are known only once a page has loaded; before that a tag tab loads nothing.
		if (tag == null) {
			return;
		}
		String url = String.format(
				"http://203.0.113.10:8080/forwardCenter/getForwardListForTagId/%d/%d/%d",
				IxviRenApplication.getInstance().getUserId(), tag.getId(),
				count++);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestThreadPoolSize(10);
		httpUtils.configResponseTextCharset("utf-8");
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				showDialog();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				hideDialog();
				status = 1;
				AlertUtil.toastText("请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final ResultBean<User> resultBean = ResultBean.getInstance()
						.fromJson(responseInfo.result, User.class);
				String msg = resultBean.getMsg();
				if (msg.equals("SUCCESS")) {
					hideDialog();
					status = 0;
					user = resultBean.getBody();
					// setData also relabels the tag tabs from this response's tag list.
					setData(user);
				} else {
					hideDialog();
					status = 1;
				}
			}
		});
	}

	/**
	 * checkCollect 1 marks an already collected forward; no request is sent then.
	 */
	protected void addCollect(Forward model) {
		if (model.getCheckCollect() == 1) {
			AlertUtil.toastText("已经收藏过");
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", "" + IxviRenApplication
					.getInstance().getUserId());
			params.addBodyParameter("forwardId", "" + model.getId());
			utils.send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:8080/forwardCenter//insertCollect", params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							showDialog();
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							hideDialog();
							alertNoNetwork();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							hideDialog();
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								String msg = jsonObject.getString("msg");
								if (msg.equals("SUCCESS")) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											hideDialog();
											AlertUtil.toastText("收藏成功");
											// Checking tv1 fires onCheckedChanged only if another
											// tab was checked; the reset and initData below reload
											// the all feed either way.
											tv1.setChecked(true);
											count = 0;
											list.clear();
											initData();
										}
									});
								} else {
									AlertUtil.toastText("收藏失败");
									hideDialog();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								hideDialog();
							}
						}
					});
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// count and list are reset at once; the fetch itself is sent 500 ms later from the
		// Handler.
		count = 0;
		list.clear();
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (refreshType) {
				case 1:
					initData();
					break;
				case 2:
					getTagData(tag1);
					break;
				case 3:
					getTagData(tag2);
					break;
				case 4:
					getTagData(tag3);
					break;
				default:
					break;
				}
				// refreshFinish gets 1 when status marks the last finished request as failed,
				// otherwise 0.
				if (status == 1) {
					pullToRefreshLayout.refreshFinish(1);
				} else {
					// 千万别忘了告诉控件刷新完毕了哦！
					pullToRefreshLayout
							.refreshFinish(0);
				}

			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 上拉加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// After a failure load-more sends nothing and ends at once with 1; paging resumes
				// once a refresh or tab change succeeds and sets status back to 0.
				if (status == 1) {
					pullToRefreshLayout.loadmoreFinish(1);
				} else {
					// count is not reset here, so the same source continues at the next page.
					// Example: with pages 0 and 1 shown, count is 2 and page 2 is requested.
					switch (refreshType) {
					case 1:
						initData();
						break;
					case 2:
						getTagData(tag1);
						break;
					case 3:
						getTagData(tag2);
						break;
					case 4:
						getTagData(tag3);
						break;
					default:
						break;
					}
					pullToRefreshLayout.loadmoreFinish(0);
				}
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK, from the detail screen or another request, returns to the all tab and
		// reloads page 0; both branches take the same steps.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQ_DETIAL) {
				refreshType = 1;
				list.clear();
				tv1.setChecked(true);
				count = 0;
				initData();
			} else {
				tv1.setChecked(true);
				refreshType = 1;
				count = 0;
				list.clear();
				initData();
			}
		}
	}

	/**
	 * Called when the fragment is becoming visible to the user.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Creates bitmapUtils and utils, which setData and the like and collect requests need.
		bitmapUtils = new BitmapUtils(getActivity());
		utils = new HttpUtils();
		// Returns to the all tab; this fires onCheckedChanged only if another tab was checked,
		// since checking an already checked button changes nothing.
		tv1.setChecked(true);
	}

	@Override
	protected void lazyLoad() {
		// Runs only after onCreateView has set isPrepared and while the BaseFragment flag
		// isVisible is true.
		if (!isPrepared || !isVisible) {
			return;
		}
		if (!mHasLoadedOnce) {
			if (isFirstIn) {
				// The first visible load starts the all feed through the pull layout's
				// autoRefresh; later ones reset paging and call initData directly.
				refreshType = 1;
				ptrl.autoRefresh();
				isFirstIn = false;
			} else {
				count = 0;
				list.clear();
				initData();
			}
		}
	}
}
