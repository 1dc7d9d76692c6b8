/*
 * Lists the current user's companies, lets the user choose one as the default and lets non-default
 * companies be deleted. initData fetches the list and ParseData wraps it in a CompanyAdapter. When
 * the add or detail screen returns RESULT_OK, the list is fetched again and RESULT_OK is passed on
 * to this screen's caller. CompanyAdapter edits the shared list in place. Choosing a default
 * clears isdefault on every entry, sets it on one and sends a setDefault request. Deleting sends a
 * delete request and removes the entry only after the server replies SUCCESS.
 */
package cn.ixviren.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.PromptDialog;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixviren.shangdao.bean.Company;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.http.DoGet;
import com.ixviren.util.view.ExpandableListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.sd.core.kit.ResultMsg;

@ContentView(R.layout.activity_campany_data)
public class CompanyDataActivity extends BaseActivity {
	/**
	 * Request code shared by the add-company and company-detail screens, so RESULT_OK from either
	 * one triggers a reload.
	 */
	protected static final int REQ_ADD = 0;

	@ViewInject(R.id.companyList)
	ExpandableListView mCompanyList;

	@ViewInject(R.id.noneText)
	TextView noneText;

	@ViewInject(R.id.addCompany)
	Button addBtn;

	private CompanyAdapter adapter;

	/**
	 * Latest parsed list; the adapter receives this same list object and changes it directly.
	 */
	private List<Company> body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initActionBar(getResources().getString(R.string.company_list));
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		String url = String
				.format("http://203.0.113.10:8080/company/user/%d",
						IxviRenApplication.getInstance().getUserId());

		HttpUtils mHttpUtils = new HttpUtils();
		// Both the current and the default expiry are 0, so a reload after adding or editing a
		// company reaches the server instead of a cached reply.
		mHttpUtils.configCurrentHttpCacheExpiry(0); // 设置有效时间为0
		mHttpUtils.configDefaultHttpCacheExpiry(0); // 设置默认的有效期为0。
		mHttpUtils.configRequestThreadPoolSize(10);
		mHttpUtils.configResponseTextCharset("utf-8");
		mHttpUtils.send(HttpRequest.HttpMethod.GET, url,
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
						ParseData(responseInfo.result);
					}
				});

	}

	/**
	 * 解析数据并填充
	 */
	protected void ParseData(String result) {
		// A null result is ignored, which leaves the previously shown list and the empty-text
		// state unchanged.
		ResultMsg<Company> msg = ResultMsg.getInstance().fromJson(result,
				Company.class);
		if (msg != null) {
			body = msg.getBody();
			// An empty list only shows the placeholder text; otherwise a new adapter is built on
			// every load.
			if (body.isEmpty()) {
				noneText.setVisibility(View.VISIBLE);
			} else {
				noneText.setVisibility(View.GONE);
				adapter = new CompanyAdapter(this, body);
				mCompanyList.setAdapter(adapter);
			}
		}
	}

	@OnClick(R.id.addCompany)
	public void toAddCompanyClick(View btn) {
		startActivityForResult(new Intent(this, AddCompanyActivity.class),
				REQ_ADD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only on RESULT_OK, and setResult lets this screen's caller see that the
		// companies changed.
		if (resultCode == RESULT_OK) {
			initData();
			setResult(RESULT_OK);
		}
	}

	/**
	 * 公司列表适配器
	 * 
	 */
	class CompanyAdapter extends BaseAdapter {
		private Context mContext;
		List<Company> mList;
		CheckBox isSelected;

		public CompanyAdapter(Context context, List<Company> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The context is replaced with the parent's on each call, and updateDefaultCompany and
			// the delete request later pass it to xutisGet.
			mContext = parent.getContext();
			final Company company = mList.get(position);
			ViewHolder holder;
			// View-holder pattern: row views are recycled, so the check state, text and listeners
			// below are reassigned on every call for the current position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_adapter_companylist, null);
				holder.companyName = (TextView) convertView
						.findViewById(R.id.comName);
				holder.listContent = (LinearLayout) convertView
						.findViewById(R.id.listContent);
				holder.check_company = (CheckBox) convertView
						.findViewById(R.id.check_company);
				holder.delete_company = (CheckBox) convertView
						.findViewById(R.id.delete_company);
				convertView.setTag(holder); // 将ViewHolder存储在View中
			} else {
				holder = (ViewHolder) convertView.getTag(); // 重新获取ViewHolder
			}
			// The check state comes from the model's isdefault flag, not from whatever state the
			// recycled view held.
			holder.check_company.setChecked(mList.get(position).getIsdefault());
			final ViewHolder clickHolder = holder;
			holder.check_company.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each branch makes the company the default only if all the status values it
					// checks equal 3. When getIssame() is 0 the position status is required too;
					// otherwise only idcard and license are checked.
					if (company.getIssame() == 0) {
						if (company.getIdcard().shortValue() == 3
								&& company.getPosition().shortValue() == 3
								&& company.getLicense().shortValue() == 3) { // 都通过审核
							// The local list is switched before the request is sent: every entry
							// is cleared and then this one is set, leaving exactly one entry with
							// isdefault true.
							for (int i = 0; i < mList.size(); i++) {
								mList.get(i).setIsdefault(false); // 遍历修改
							}
							mList.get(position).setIsdefault(true);

							clickHolder.check_company.setChecked(mList.get(
									position).getIsdefault());
							updateDefaultCompany(position, clickHolder);
						} else {
							PromptDialog.toast(getFragmentManager(),
									"该公司还没有审核通过请联系客服");

							// Unchecks the box again, because the click itself has already toggled
							// it.
							clickHolder.check_company.setChecked(false);
						}
					} else {
						if (company.getIdcard().shortValue() == 3
								&& company.getLicense().shortValue() == 3) { // 都通过审核
							for (int i = 0; i < mList.size(); i++) {
								mList.get(i).setIsdefault(false); // 遍历修改
							}
							mList.get(position).setIsdefault(true);

							clickHolder.check_company.setChecked(mList.get(
									position).getIsdefault());
							updateDefaultCompany(position, clickHolder);
						} else {
							PromptDialog.toast(getFragmentManager(),
									"该公司还没有审核通过请联系客服");

							clickHolder.check_company.setChecked(false);
						}
					}
				}

				/**
				 * 修改默认公司
				 * 
				 */
				private void updateDefaultCompany(final int position,
						final ViewHolder holder) {
					// The path carries the user id and the selected company's id, and success
					// means the reply's msg equals SUCCESS.
					String url = String.format("http://203.0.113.10:8080/company/setDefault/%d/%d", IxviRenApplication
							.getInstance().getUserId(), mList.get(position).getId());
					xutisGet(mContext, url, null, new DoGet.GetResultJsonListener() {
						@Override
						public void getJson(String json) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								if ("SUCCESS".equals(jsonObject
										.getString("msg"))) {
									AlertUtil.toastText("修改成功");
									// notifyDataSetChanged runs on the UI thread, so every row is
									// redrawn with the new default label and delete visibility.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											notifyDataSetChanged();
										}
									});
								} else {
									AlertUtil.toastText("修改失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});

			holder.companyName.setText(company.getName());
			holder.listContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(CompanyDataActivity.this,
							CompanyDetialActivity.class);
					intent.putExtra("company_name", mList.get(position)
							.getName());
					// The company id is sent as a String extra. The detail screen shares REQ_ADD,
					// so RESULT_OK from it reloads the list.
					intent.putExtra("companyId", mList.get(position).getId() + "");
					startActivityForResult(intent, REQ_ADD);
				}
			});
			// A default row hides its delete box, shows the default label and is made
			// non-clickable, so the default only moves when another company is chosen.
			if (holder.check_company.isChecked()) {
				holder.delete_company.setVisibility(View.GONE);
				holder.check_company.setChecked(true);
				holder.check_company.setText("默认对公企业");
				holder.check_company.setClickable(false);
			} else {
				holder.delete_company.setVisibility(View.VISIBLE);
				holder.check_company.setText("设为对公企业");
			}
			// Deletion starts when the box becomes checked and asks for confirmation first; the
			// request uses the company id at this row's position.
			holder.delete_company
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								final boolean isChecked) {
							if (isChecked) {
								PromptDialog.newInstance(getFragmentManager(),
										new PromptDialog.DialogCallback() {
											@Override
											public void onButtonClicked() {
												String url = String.format(
														"http://203.0.113.10:8080/company/delete/%d",
														mList.get(position)
																.getId());
												xutisGet(mContext, url,
														null,
														new DoGet.GetResultJsonListener() {
															@Override
															public void getJson(
																	String json) {
																Log.i("TAG",
																		"删除公司"
																				+ json);
																runUI(json);
															}

															private void runUI(
																	String json) {

																try {
																	JSONObject jo = new JSONObject(
																			json);
																	String msg = jo.getString("msg");
																	// The entry is removed from the shared list only on
																	// SUCCESS, using the position captured when this row
																	// was bound. A reply without msg ends in the catch.
																	if (msg.equals("SUCCESS")) {
																		AlertUtil
																				.toastText("删除成功");
																		mList.remove(position);
																		notifyDataSetChanged();
																	} else {
																		AlertUtil
																				.toastText("删除失败");
																	}
																} catch (JSONException e) {
																	e.printStackTrace();
																}
															}
														});
											}
										}, null, "您确定要删除公司吗");
							}
						}
					});
			return convertView;
		}

		/**
		 * Holds a row's child views in the row's tag, so findViewById runs only when a row is
		 * first inflated.
		 */
		class ViewHolder {
			TextView companyName;
			CheckBox check_company;
			CheckBox delete_company;
			LinearLayout listContent;
		}
	}
}
