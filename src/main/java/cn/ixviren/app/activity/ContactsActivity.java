/*
 * Shows the signed-in user's friends sorted by the first pinyin letter of each name, with a letter
 * side bar for jumping and a search box for filtering. Every onStart fetches the friend list from
 * the server and saves it through the contact DAO. If the request fails, the list saved there is
 * shown instead. Both paths pass the list through filledData and then call initViews, which builds
 * a fresh adapter over SourceDateList. A callback from the adapter opens a popup to delete a
 * friend or edit a remark; each posts to the server and updates the shown list only when the
 * reply's msg is SUCCESS.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.adapter.ContactAdapter;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.InputDialog;
import cn.ixviren.app.dialog.PopupUpSelect;

import com.easemob.chatuidemo.db.ContactDao;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.pinyin.CharacterParser;
import com.ixviren.util.pinyin.ClearEditText;
import com.ixviren.util.pinyin.PinyinComparator;
import com.ixviren.util.pinyin.SideBar;
import com.ixviren.util.pinyin.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_contacts)
public class ContactsActivity extends BaseActivity {
	@ViewInject(R.id.sidrbar)
	SideBar sideBar;
	@ViewInject(R.id.contactsCountry)
	ListView contactsList;
	@ViewInject(R.id.dialog)
	TextView mDialog;
	@ViewInject(R.id.searchEdit)
	ClearEditText mSearch;
	private CharacterParser characterParser;
	/**
	 * Full sorted list behind the adapter. Each load replaces it as a whole, deleteFriend removes
	 * entries from it, and filterData only reads it.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	private PinyinComparator pinyinComparator;
	private ContactAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Footer label in which filledData writes the friend count, so createListheader must have run
	 * before any load finishes.
	 */
	private TextView friendNum;
	private ImageView ivNewFriendFlag;
	private ContactDao dao;

	/**
	 * Receives a contact from the adapter and offers two options. onSelect compares optionKey with
	 * 1 and 2, the numbers after :: in the option strings: 1 deletes the friend, and 2 opens a
	 * text input dialog whose result is sent as the new remark.
	 */
	private ContactAdapter.UpdateContactListener listener = new ContactAdapter.UpdateContactListener() {
		@Override
		public void update(final SortModel model) {
			String[] contents = new String[] { "删除::1", "修改备注::2" };
			new PopupUpSelect(ContactsActivity.this, contents,
					new PopupUpSelect.PopupSelectListener() {
						@Override
						public void onSelect(int optionKey) {
							if (optionKey == 1) {
								deleteFriend(model);
							} else if (optionKey == 2) {
								InputDialog.newInstance(getFragmentManager(),
										new InputDialog.InputCallback() {
											@Override
											public void onCallback(String result) {
												updateRemark(result, model);
											}
										}, null, R.string.input_remark_dialog_title,
										R.string.input_remark_dialog_content, InputType.TYPE_CLASS_TEXT);
							}
						}
					}, model.getName());
		}
	};

	/**
	 * Posts the user id, friend id and remark. On a SUCCESS reply the contact's display name
	 * becomes the remark and initViews rebuilds the adapter. filledData is not called, so the sort
	 * letter and position stay as they were until the next load.
	 */
	private void updateRemark(String result, final SortModel model) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uId", "" + IxviRenApplication.getInstance().getUserId());
		params.addBodyParameter("fId", model.getUserId());
		params.addBodyParameter("remark", result);
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/friendCenter/remark",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						popupDialog("正在修改");
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						AlertUtil.toastText("修改失败，请检查网络");
						hideDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						hideDialog();
						try {
							JSONObject obj = new JSONObject(response.result);
							// Any msg other than SUCCESS is treated as a failure; a reply without
							// msg throws JSONException and lands in the catch.
							if ("SUCCESS".equals(obj.getString("msg"))) {
								AlertUtil.toastText("修改成功");
								model.setName(result);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										initViews();
									}
								});
							} else {
								AlertUtil.toastText("修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							hideDialog();
						}
					}
				});
	}

	/**
	 * Sends the app-level ids of both sides plus both IM ids. On success the contact leaves the
	 * in-memory list, the adapter and the local cache.
	 */
	private void deleteFriend(final SortModel model) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uId",
				"" + IxviRenApplication.getInstance().getUserId());
		params.addBodyParameter("fId", model.getUserId());
		params.addBodyParameter("friendIMId",model.getEMId());
		params.addBodyParameter("userIMId",IxviRenApplication.getInstance().getEMId());
		Log.i("TAG",IxviRenApplication.getInstance().getEMId());
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/friendCenter/deleteFriend",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						popupDialog("正在删除");
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						AlertUtil.toastText("删除失败，请检查网络");
						hideDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						hideDialog();
						try {
							JSONObject obj = new JSONObject(response.result);
							if ("SUCCESS".equals(obj.getString("msg"))) {
								SourceDateList.remove(model);
								adapter.updateListView(SourceDateList);
								// Removing the contact from the DAO too keeps the offline fallback
								// in getContactFromServer from showing it again after a failed
								// fetch.
								dao.deleteContact(model.getUserId());
								Log.i("TAG","userId==="+model.getUserId());
								AlertUtil.toastText("删除成功");
							} else {
								AlertUtil.toastText("删除失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							hideDialog();
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before createListheader, which adds header and footer views to the
		// injected contactsList. The parser and comparator are set here, before onStart starts the
		// first load that filledData needs them for.
		ViewUtils.inject(this);
		dao = ContactDao.getInstance(this);
		initActionBar(getResources().getString(R.string.ll_contacts));
		createListheader();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refetches whenever the activity becomes visible again, for example on return from
		// NewFriendActivity.
		getContactFromServer();
	}

	private void getContactFromServer() {
		HttpUtils http = new HttpUtils();
		// A repeat GET of the same URL within 10 × 1000 ms may be answered from the HTTP utility's
		// cache instead of the server.
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10:8080/friendCenter/getFriendList/"
						+ IxviRenApplication.getInstance().getUserId(),
				null, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						showDialog();
						super.onStart();
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						// Fall back to the locally cached contacts
						List<SortModel> list = dao.getContactList();
						// The cached list goes through the same lettering and sorting as a fresh
						// server list.
						SourceDateList = filledData(list);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideDialog();
								initViews();
							}
						});
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {

							JSONObject obj = new JSONObject(result);
							// SourceDateList is replaced only when msg is SUCCESS and body is
							// present. Otherwise it keeps its previous content, and the block
							// below still rebuilds the views from it.
							if ("SUCCESS".equals(obj.getString("msg"))) {
								List<SortModel> list = new ArrayList<>();
								if (!obj.isNull("body")) {
									String body = obj.getString("body");
									Log.i("tag", body);
									JSONArray arr = new JSONArray(body);
									for (int i = 0; i < arr.length(); i++) {
										SortModel friend = new SortModel();
										JSONObject json = arr.getJSONObject(i);
										// Each field becomes an empty string when absent or JSON
										// null. Both the EM id and the friend id are taken from
										// imid.
										friend.setUserId(json.isNull("id") ? "" : json
												.getString("id"));
										friend.setEMId(json.isNull("imid") ? "" : json
												.getString("imid"));
										friend.setName(json.isNull("name")
												|| json.getString("name") == null ? ""
												: json.getString("name"));
										friend.setHeadPic(json.isNull("avatar")
												|| json.getString("avatar") == null ? ""
												: json.getString("avatar"));
										friend.setCompany(json.isNull("companyName")
												|| json.getString("companyName") == null ? ""
												: json.getString("companyName"));
										friend.setJob(json.isNull("positionName")
												|| json.getString("positionName") == null ? ""
												: json.getString("positionName"));

										friend.setFriendId(json.isNull("imid") ? ""
                                                : json.getString("imid"));
										list.add(friend);
									}
									// The fresh server list replaces the cached copy that the
									// failure path reads.
									dao.saveContactList(list);
									SourceDateList = filledData(list);
								} else {
									Toast.makeText(ContactsActivity.this,
											"你还没有好友哦", Toast.LENGTH_LONG).show();
								}
							}

							// Runs whether or not msg was SUCCESS, so the loading dialog is hidden
							// on every parsed reply.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideDialog();
									initViews();
								}
							});
						} catch (JSONException e) {
							hideDialog();
							e.printStackTrace();
						}
					}
				});
	}

	private void createListheader() {
		inflater = LayoutInflater.from(getApplicationContext());
		View headerView = inflater.inflate(R.layout.layout_header_list, null);
		ivNewFriendFlag = (ImageView) headerView
				.findViewById(R.id.newFriend_iv_flag);
		// The application-wide isFlag decides whether the new-friend marker is shown; tapping the
		// new-friend row clears both.
		if (IxviRenApplication.isFlag) {
			ivNewFriendFlag.setVisibility(View.VISIBLE);
		}else{
			ivNewFriendFlag.setVisibility(View.GONE);
		}

		View foodView = inflater.inflate(R.layout.layout_contacts_foodview,
				null);
		ViewUtils.inject(headerView);
		ViewUtils.inject(foodView);
		// The header shifts every adapter position down by one row, which the side bar allows for
		// with getHeaderViewsCount.
		contactsList.addHeaderView(headerView);
		contactsList.addFooterView(foodView);
		LinearLayout newFriend = (LinearLayout) headerView
				.findViewById(R.id.llNewFriend);
		LinearLayout mTag = (LinearLayout) headerView.findViewById(R.id.llTag);
		friendNum = (TextView) foodView.findViewById(R.id.friendNum);
		// Both header rows share one listener that dispatches on the clicked view's id.
		newFriend.setOnClickListener(newFriendonclick);
		mTag.setOnClickListener(newFriendonclick);
	}

	private View.OnClickListener newFriendonclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llNewFriend:
				startIntent(ContactsActivity.this, NewFriendActivity.class);
				ivNewFriendFlag.setVisibility(View.GONE);
				IxviRenApplication.isFlag = false;
				break;
			case R.id.llTag:
				startActivity(new Intent(ContactsActivity.this,
						ContantAddTagActivity.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called after every load and every remark edit. It recreates the adapter over the current
	 * SourceDateList and registers the side bar and search listeners again.
	 */
	private void initViews() {
		sideBar.setTextView(mDialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection gives -1 when no contact has that letter, and the jump is
				// skipped. Otherwise, with one header, a section starting at adapter position 3
				// selects list row 4.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					contactsList.setSelection(position + contactsList.getHeaderViewsCount());
				}
			}
		});

		adapter = new ContactAdapter(this, SourceDateList);
		contactsList.setAdapter(adapter);
		adapter.setListener(listener);

		mSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Works in place: it sets each contact's sort letter, writes the count into the footer, sorts
	 * with pinyinComparator and returns the same list. A null list returns null and leaves the
	 * footer unchanged.
	 */
	private List<SortModel> filledData(List<SortModel> mlist) {
		if (mlist == null)
			return null;
		String[] date = new String[mlist.size()];
		for (int i = 0; i < mlist.size(); i++) {
			date[i] = mlist.get(i).getName();
		}

		// Assign each contact the first pinyin letter of its name, or "#"
		for (int i = 0; i < date.length; i++) {
			// The first character of the name's pinyin spelling is upper-cased. A spelling
			// starting with z gives "Z", and one starting with a digit or symbol fails the [A-Z]
			// test and gets "#".
			String sortString = characterParser.getSelling(date[i]).substring(0,
					1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				mlist.get(i).setSortLetters(sortString.toUpperCase());
			} else {
				mlist.get(i).setSortLetters("#");
			}
		}
		friendNum.setText("共" + mlist.size()+"位企业好友");
		Collections.sort(mlist, pinyinComparator);
		return mlist;
	}

	/**
	 * An empty query shows the whole SourceDateList. Otherwise a contact is kept when its name
	 * contains the query or its pinyin spelling starts with it, and the matches are re-sorted
	 * before the adapter is updated.
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr) != -1
						|| characterParser.getSelling(name).startsWith(
						filterStr)) {
					filterDateList.add(sortModel);
				}
			}
		}

		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
}
