/*
 * Lets the user pick friends from their contact list and, depending on the launch extras, either
 * adds them to an existing tag, creates a new tag holding them, or creates a chat group with them.
 * onCreate reads the extras, titles the screen and starts fetching the friend list from the
 * server, falling back to the local ContactDao cache when the request fails. Fetched contacts get
 * pinyin sort letters in filledData and are stored in SourceDateList. Only after that does
 * initView run on the UI thread, sorting the list, building the adapter and wiring the submit
 * button and letter side bar.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.adapter.SelectFriendFromContactAdapter;
import cn.ixviren.app.application.IxviRenApplication;

import com.easemob.chatuidemo.db.ContactDao;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixviren.shangdao.bean.Cts;
import com.ixviren.util.CheckUtil;
import com.ixviren.util.pinyin.CharacterParser;
import com.ixviren.util.pinyin.PinyinComparator;
import com.ixviren.util.pinyin.SideBar;
import com.ixviren.util.pinyin.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFriendsActivity extends cn.ixviren.app.base.BaseActivity {
	private ListView contactsList;
	/**
	 * Contacts shown for selection, each carrying a sort letter. It stays null until a fetch fills
	 * it, and initView builds no adapter while it is null or empty.
	 */
	private List<SortModel> SourceDateList;
	private SideBar sideBar;
	private TextView mDialog;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	/**
	 * Mode switches read from the intent: a non-empty tagId means adding members to that existing
	 * tag, otherwise a non-empty tag means creating a new tag, otherwise a group is created.
	 */
	private String tag;
	private ContactDao dao;
	private EditText etGroupName;
	private SelectFriendFromContactAdapter adapter;
	private LinearLayout llEmpty;
	private String tagId;
	/**
	 * Only used to prefill the name box and choose the tag title; it does not pick the submit
	 * mode.
	 */
	private String tagName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_friend_layout);
		tag = getIntent().getStringExtra("TAG");
		tagId = getIntent().getStringExtra("tagId");
		tagName = getIntent().getStringExtra("tagEditName");
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		llEmpty = (LinearLayout) findViewById(R.id.select_empty_container);
		etGroupName = (EditText) findViewById(R.id.selectfriends_et_groupname);
		contactsList = (ListView) findViewById(R.id.selectfriends_lv_contacts);
		sideBar = (SideBar) findViewById(R.id.selectfriends_sb_sidrbar);
		mDialog = (TextView) findViewById(R.id.selectfriends_tv_dialog);
		// A passed-in tag name wins over the other cases, so the screen opens as a tag screen with
		// that name already filled in.
		if (!CheckUtil.isEmpty(tagName)) {
			etGroupName.setText(tagName);
			initActionBar("创建标签");
			etGroupName.setHint("请输入标签名");
		} else if (CheckUtil.isEmpty(tag)) {
			initActionBar("创建群组");
			etGroupName.setHint("请输入群名称");
		} else {
			initActionBar("创建标签");
			etGroupName.setHint("请输入标签名");
		}
		// initView is deliberately not called here; it runs only after the friend list has loaded
		// or the fallback has been read.
		getContactFromServer();
	}

	/**
	 * Expects SourceDateList to be populated already, because the adapter, and so the submit
	 * handler's selection, exists only when that list has at least one entry.
	 */
	private void initView() {
		setSubmitListener().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed, so a name made only of spaces counts as empty and is rejected below.
				String groupName = etGroupName.getText().toString().trim();
				// Adding to an existing tag: every selected friend is linked to tagId in one
				// request.
				if (!CheckUtil.isEmpty(tagId)) {
					if (groupName == null || TextUtils.isEmpty(groupName)
							|| "".equals(groupName)) {
						Toast.makeText(SelectFriendsActivity.this, "请输入标签名",
								Toast.LENGTH_LONG).show();
						return;
					}
					// Reveals the empty-list placeholder but does not stop the submit.
					if (adapter.getList() == null || adapter.getList().size() < 1) {
						llEmpty.setVisibility(View.VISIBLE);
					}
					final List<SortModel> selectedList = adapter
							.getSelectedFriend();
					if (selectedList != null && selectedList.size() > 0) {
						// The limit is 299 members: 299 passes, and 300 or more is refused with a
						// toast.
						if (selectedList.size() > 299) {
							Toast.makeText(SelectFriendsActivity.this, "您创建的标签不能超出300成员",
									Toast.LENGTH_LONG).show();

						} else {
							HttpUtils http = new HttpUtils();
							// Responses are cached for 10000 ms, matching the other requests in
							// this class.
							http.configCurrentHttpCacheExpiry(10000l);
							RequestParams params = new RequestParams();
							// Builds indexed form fields so the server can bind them as a list;
							// two selected friends give userTagRelationList[0].tagid,
							// [0].friendid, [1].tagid and [1].friendid.
							for (int i = 0; i < selectedList.size(); i++) {
								params.addBodyParameter("userTagRelationList["
										+ i + "].tagid", tagId);
								params.addBodyParameter("userTagRelationList["
										+ i + "].friendid", selectedList.get(i)
										.getUserId());
							}
							http.send(
									HttpRequest.HttpMethod.POST,
									"http://203.0.113.1:8080/userTagCenter/insertUserTagRelationList",
									params,
									new RequestCallBack<String>() {

										@Override
										public void onStart() {
											super.onStart();
											popupDialog("正在添加标签成员");
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {
											Toast.makeText(
													SelectFriendsActivity.this,
													"请检查您的网络连接", Toast.LENGTH_LONG)
													.show();
											hideDialog();
										}

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											String result = responseInfo.result;
											try {
												JSONObject obj = new JSONObject(
														result);
												if (obj.getInt("status") == Cts.SC_NO_INSERT) { // 此成员已经存在
													runOnUiThread(new Runnable() {

														@Override
														public void run() {
															hideDialog();
															Toast.makeText(
																	SelectFriendsActivity.this,
																	"该成员已存在",
																	Toast.LENGTH_LONG)
																	.show();
														}
													});
												} else {
													String msg = obj.getString(
															"msg");
													// Any other msg value, including a missing status
													// match, is reported as a failed add.
													if ("SUCCESS".equals(msg)) {
														runOnUiThread(new Runnable() {

															@Override
															public void run() {
																hideDialog();
																Toast.makeText(
																		SelectFriendsActivity.this,
																		"添加成功...",
																		Toast.LENGTH_LONG)
																		.show();
																// RESULT_OK lets the calling screen know the tag
																// changed before this one closes.
																setResult(RESULT_OK);
																finish();
															}
														});
													} else {
														runOnUiThread(new Runnable() {

															@Override
															public void run() {
																hideDialog();
																Toast.makeText(
																		SelectFriendsActivity.this,
																		"添加成员失败...",
																		Toast.LENGTH_LONG)
																		.show();
															}
														});
													}
												}

											} catch (JSONException e) {
												Toast.makeText(
														SelectFriendsActivity.this,
														"添加成员失败...",
														Toast.LENGTH_LONG)
														.show();
												hideDialog();
												e.printStackTrace();
											}
										}
									});
						}

					} else {
						Toast.makeText(SelectFriendsActivity.this,
								"请邀请至少一个好友", Toast.LENGTH_LONG).show();
					}
				} else {
					// Creating a new tag: the tag name, the owner's user id and the selected
					// friends are sent together, so no tagid is sent per friend.
					if (!CheckUtil.isEmpty(tag)) {
						if (groupName == null || TextUtils.isEmpty(groupName)
								|| "".equals(groupName)) {
							Toast.makeText(SelectFriendsActivity.this, "请输入标签名",
									Toast.LENGTH_LONG).show();
							return;
						}
						if (adapter.getList() == null
								|| adapter.getList().size() < 1) {
							llEmpty.setVisibility(View.VISIBLE);
						}
						final List<SortModel> selectedList = adapter
								.getSelectedFriend();
						if (selectedList != null && selectedList.size() > 0) {
							if (selectedList.size() > 299) {
								Toast.makeText(SelectFriendsActivity.this,
										"您创建的群不能超出300成员",
										Toast.LENGTH_LONG).show();

							} else {
								HttpUtils http = new HttpUtils();
								http.configCurrentHttpCacheExpiry(10000l);
								RequestParams params = new RequestParams();
								// Appending an empty string turns the user id into the String that
								// the form field needs.
								params.addBodyParameter("userId",
										IxviRenApplication.getInstance()
												.getUserId() + "");
								params.addBodyParameter("tag", groupName);
								for (int i = 0; i < selectedList.size(); i++) {
									params.addBodyParameter("userTagRelationList["
											+ i + "].friendid",
											selectedList.get(i).getUserId());
								}
								http.send(
										HttpRequest.HttpMethod.POST,
										"http://203.0.113.1:8080/userTagCenter/insertUserTagForOnceStep",
										params,
										new RequestCallBack<String>() {

											@Override
											public void onStart() {
												super.onStart();
												popupDialog("正在创建");
											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												Toast.makeText(
														SelectFriendsActivity.this,
														"请检查您的网络连接",
														Toast.LENGTH_LONG).show();
												hideDialog();
											}

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												String result = responseInfo.result;
												try {
													JSONObject obj = new JSONObject(
															result);
													String msg = obj
															.getString("msg");
													if ("SUCCESS".equals(msg)) {
														runOnUiThread(new Runnable() {

															@Override
															public void run() {
																hideDialog();
																Log.i("TAG",
																		"创建成功");
																Toast.makeText(
																		SelectFriendsActivity.this,
																		"创建标签成功...",
																		Toast.LENGTH_LONG)
																		.show();
																setResult(RESULT_OK);
																finish();
															}
														});

														// 创建标签成功，返回列表
													} else {
														runOnUiThread(new Runnable() {

															@Override
															public void run() {
																hideDialog();
																Toast.makeText(
																		SelectFriendsActivity.this,
																		"创建标签失败...",
																		Toast.LENGTH_LONG)
																		.show();
															}
														});

													}

												} catch (JSONException e) {
													Toast.makeText(
															SelectFriendsActivity.this,
															"创建标签失败...",
															Toast.LENGTH_LONG)
															.show();
													hideDialog();
													e.printStackTrace();
												}
											}
										});
							}

						} else {
							Toast.makeText(SelectFriendsActivity.this,
									"请邀请至少一个好友", Toast.LENGTH_LONG).show();
						}
					} else {
						// Creating a chat group, the case when neither tagId nor tag was passed.
						if (groupName == null || TextUtils.isEmpty(groupName)
								|| "".equals(groupName)) {
							Toast.makeText(SelectFriendsActivity.this, "请输入群名称",
									Toast.LENGTH_LONG).show();
							return;
						}
						// Unlike the tag branches, an empty contact list ends the submit here with
						// only the placeholder shown.
						if (adapter.getList() == null
								|| adapter.getList().size() < 1) {
							llEmpty.setVisibility(View.VISIBLE);
						} else {

							final List<SortModel> selectedList = adapter
									.getSelectedFriend();
							if (selectedList != null && selectedList.size() > 0) {
								if (selectedList.size() > 299) {
									Toast.makeText(SelectFriendsActivity.this,
											"您创建的群不能超出300成员",
											Toast.LENGTH_LONG).show();

								} else {
									HttpUtils http = new HttpUtils();
									http.configCurrentHttpCacheExpiry(10000l);
									RequestParams params = new RequestParams();
									// The creator is sent as host with both the app user id and
									// the IM id, and each member gets the same pair at its own
									// index.
									params.addBodyParameter("name", groupName);
									params.addBodyParameter("host.memberid",
											IxviRenApplication.getInstance()
													.getUserId() + "");
									params.addBodyParameter("host.IMId",
											IxviRenApplication.getInstance()
													.getEMId());
									for (int i = 0; i < selectedList.size(); i++) {
										params.addBodyParameter("members[" + i
												+ "].memberid", selectedList.get(i)
												.getUserId());
										params.addBodyParameter(
												"members[" + i + "].IMId",
												selectedList.get(i).getEMId());
									}
									http.send(HttpRequest.HttpMethod.POST,
											"http://203.0.113.1:8080//group",
											params,
											new RequestCallBack<String>() {

												@Override
												public void onStart() {
													super.onStart();
													showDialog();
												}

												@Override
												public void onFailure(
														HttpException error,
														String msg) {
													Toast.makeText(
															SelectFriendsActivity.this,
															"请检查您的网络连接",
															Toast.LENGTH_LONG).show();
													hideDialog();
												}

												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {
													String result = responseInfo.result;
													try {
														JSONObject obj = new JSONObject(
																result);
														String msg = obj
																.getString("msg");
														// On success the body field is itself a JSON string,
														// parsed a second time to read the new groupId.
														if ("SUCCESS".equals(msg)) {
															String body = obj
																	.getString("body");
															JSONObject bodyObj = new JSONObject(
																	body);
															final String groupId = bodyObj
																	.getString("groupId");
															runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	hideDialog();
																	Toast.makeText(
																			SelectFriendsActivity.this,
																			"创建群成功...",
																			Toast.LENGTH_LONG)
																			.show();
																	// Opens the chat screen for the new group (chatType
																	// 2 with the groupId) and closes this picker so Back
																	// does not return to it.
																	Intent intent = new Intent(
																			SelectFriendsActivity.this,
																			ChatActivity.class);
																	intent.putExtra(
																			"chatType",
																			2);
																	intent.putExtra(
																			"groupId",
																			groupId);
																	startActivity(intent);
																	finish();
																}
															});

														} else {
															runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	hideDialog();
																}
															});
															Toast.makeText(
																	SelectFriendsActivity.this,
																	"创建群失败...",
																	Toast.LENGTH_LONG)
																	.show();
														}

													} catch (JSONException e) {
														Toast.makeText(
																SelectFriendsActivity.this,
																"创建群失败...",
																Toast.LENGTH_LONG)
																.show();
														hideDialog();
														e.printStackTrace();
													}
												}
											});
								}
							} else {
								Toast.makeText(SelectFriendsActivity.this,
										"请邀请至少一个好友", Toast.LENGTH_LONG).show();
							}
						}
					}

				}
			}
		});
		// The side bar shows the letter being touched in mDialog.
		sideBar.setTextView(mDialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (adapter != null) {
					// Jumps the list to the first contact whose sort letter matches the touched
					// letter; -1 means no contact has that letter, so the list stays put.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						contactsList.setSelection(position);
					}
				}
			}
		});
		// 根据a-z进行排序源数据

		if (SourceDateList != null && SourceDateList.size() >= 1) {
			Collections.sort(SourceDateList, pinyinComparator);
			adapter = new SelectFriendFromContactAdapter(
					SelectFriendsActivity.this, SourceDateList);
			contactsList.setAdapter(adapter);
			// The adapter reports the selection count after each change: zero hides the submit
			// button, and for example three selected friends label it 完成(3).
			adapter.setTextback(new SelectFriendFromContactAdapter.Textback() {
				@Override
				public void onListen(int size) {
					if (size == 0) {
						setSubmitListener().setVisibility(View.GONE);
					} else {
						initSubmitButton("完成(" + size + ")");
					}
				}
			});
		}
	}

	/**
	 * Gives each contact a sort letter from the first letter of the pinyin of its name. The list
	 * is changed in place and returned, and a null input gives null.
	 */
	private List<SortModel> filledData(List<SortModel> mlist) {
		if (mlist != null) {
			// Names are copied into an array first and then indexed in parallel with mlist, so
			// both must keep the same order.
			String[] date = new String[mlist.size()];
			for (int i = 0; i < mlist.size(); i++) {
				date[i] = mlist.get(i).getName();
			}
			for (int i = 0; i < date.length; i++) {
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(date[i]);
				// Takes the first pinyin character in upper case, so a pinyin starting with "z"
				// gives "Z".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					mlist.get(i).setSortLetters(sortString.toUpperCase());
				} else {
					// Anything that is not A–Z, such as a leading digit like "3", is grouped under
					// "#".
					mlist.get(i).setSortLetters("#");
				}
			}
			return mlist;
		}
		return null;
	}

	/**
	 * Fetches the current user's friends with a GET whose path ends with the user id. Both the
	 * success and the failure path store the result in SourceDateList and then run initView on the
	 * UI thread.
	 */
	private void getContactFromServer() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10000l);
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.1:8080/friendCenter/getFriendList/"
				+ IxviRenApplication.getInstance().getUserId(), null,
				new RequestCallBack<String>() {

					private StringBuffer buffer;

					// This dao belongs to the callback and hides the activity's field of the same
					// name.
					private ContactDao dao = ContactDao
							.getInstance(SelectFriendsActivity.this);

					@Override
					public void onStart() {
						showDialog();
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the locally stored contact list is shown instead,
						// so the picker still works offline.
						List<SortModel> list = dao.getContactList();
						SourceDateList = filledData(list);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								initView();
							}
						});
						hideDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject obj = new JSONObject(result);
							// 获取状态信息
							String msg = obj.getString("msg");
							// Only a SUCCESS reply leads to initView; for any other msg the dialog
							// is hidden and nothing else happens.
							if ("SUCCESS".equals(msg)) {
								List<SortModel> last = new ArrayList<SortModel>();
								List<SortModel> list = new ArrayList<SortModel>();
								// 通讯录列表
								if (!obj.isNull("body")) {
									buffer = new StringBuffer();
									SharedPreferences sharedPreferences = getSharedPreferences(
											"contactIsFirst", MODE_PRIVATE);
									boolean isFirst = sharedPreferences
											.getBoolean("isFirst", true);
									Log.i("tag", "isFirst = " + isFirst);
									String body = obj.getString("body");
									Log.i("tag", body);
									JSONArray arr = new JSONArray(body);
									// Each array entry becomes a SortModel, and every null or
									// missing field is stored as an empty string rather than null.
									for (int i = 0; i < arr.length(); i++) {
										SortModel friend = new SortModel();
										JSONObject json = arr.getJSONObject(i);
										friend.setUserId(json.isNull("id") ? ""
												: json.getString("id"));
										friend.setEMId(json.isNull("imid") ? ""
												: json.getString("imid"));
										friend.setName(json.isNull("name") ? ""
												: json.getString("name"));
										friend.setHeadPic(json
												.isNull("avatar") ? "" : json
												.getString("avatar"));
										friend.setCompany(json
												.isNull("companyName") ? ""
												: json.getString("companyName"));
										friend.setJob(json
												.isNull("positionName") ? ""
												: json.getString("positionName"));
										list.add(friend);
									}

									SourceDateList = filledData(list);
								} else {
									// With no body, SourceDateList keeps its previous value, which
									// is null on the first load, so initView shows no list.
									llEmpty.setVisibility(View.VISIBLE);
								}

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										initView();
									}
								});

							}
							// The dialog is hidden on every path through this callback, including
							// a non-SUCCESS msg and a parse error.
							hideDialog();
						} catch (JSONException e) {
							hideDialog();
							e.printStackTrace();
						}

					}
				});
	}

}
