/*
 * Shows another user's profile, fetched by the id from the starting intent, and lets the viewer
 * chat with or befriend that user. loadDataFromServer requests the profile. On SUCCESS, ParseData
 * decodes the body, fills the views through setData and stores the model in user, which the click
 * handlers read later. Until then user is null, so the handlers check for it. Adding a friend
 * first checks local contacts and the block list. It then sends the contact request on a worker
 * thread and, once that succeeds, records the friendship on the app server.
 */
package cn.ixviren.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;

import com.easemob.chat.EMContactManager;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixviren.shangdao.bean.Company;
import com.ixviren.shangdao.bean.User;
import com.ixviren.util.LoaderImageUtils;
import com.ixviren.util.widget.XCRoundImageViewByXfermode;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.sd.core.kit.ResultBean;

@ContentView(R.layout.activity_person_detial)
public class PersonDetialActivity extends BaseActivity {

	 @ViewInject(R.id.userName)
	 TextView userName ;
	 
	 @ViewInject(R.id.userface)
	 XCRoundImageViewByXfermode userface;
	 
	 @ViewInject(R.id.jinbuhao)
	 TextView jinbuhao;
	 
	 @ViewInject(R.id.jinbuquan)
	 TextView jinbuquan;
	 
	 @ViewInject(R.id.me_jinbuquan)
	 TextView me_jinbuquan;
	 
	 @ViewInject(R.id.qianjinbi)
	 TextView  qianjinbi;
	 
	 @ViewInject(R.id.usercity)
	 TextView usercity;
	 
	 @ViewInject(R.id.companyListView)
	 ListView mListView ;
	 
	 @ViewInject(R.id.remark)
	 TextView  remark ;
	 
	 @ViewInject(R.id.outSideMe)
	 LinearLayout outSideMe ;
	 
	 @ViewInject(R.id.me_tv_chat2friend)
	 TextView tvSend ;
	 
	 @ViewInject (R.id.tvTag)
	 TextView biaoqian ;
	 
	 /**
	  * Profile id as text from the intent. It is parsed with Integer.parseInt for the request and
	  * passed unchanged to PersonProgressActivity.
	  */
	 private String id ;
	 private ProgressDialog progressDialog;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initActionBar(getResources().getString(R.string.person_detial));
		// id must be the decimal text of an int, since loadDataFromServer parses it.
		id = getIntent().getStringExtra("id");
		
		loadDataFromServer();
	}

	private void loadDataFromServer() {
		
		HttpUtils httpUtils = new HttpUtils();
		// The path carries the viewer's user id first and the profile id second.
		String formatUrl = String.format("http://203.0.113.10:8080/friendCenter/getFriendInfo/%d/%d",IxviRenApplication.getInstance().getUserId(),Integer.parseInt(id));
		httpUtils.send(HttpRequest.HttpMethod.GET, formatUrl, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				showDialog();
			}
			@Override
			public void onFailure(HttpException e, String msg) {
				hideDialog();
				alertNoNetwork();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					
					String msg = jsonObject.getString("msg");
					if ("SUCCESS".equals(msg)) {
						hideDialog();
						ParseData(responseInfo.result);
					}else{
						hideDialog();
						alertNoNetwork();
						user = new User();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					hideDialog();
				}
			}
		});
		
	}
	
	/**
	 * Last loaded profile. It stays null until a SUCCESS answer with a body arrives, and every
	 * click handler reads it.
	 */
	private User user = null;

	protected void ParseData(String result) {
		ResultBean<User> userBean = ResultBean.getInstance().fromJson(result,User.class);
		final User model = userBean.getBody();
		// user is assigned through runOnUiThread. From a callback already on the main thread this
		// runs at once; otherwise it is queued and may land after setData has filled the views.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (model != null) {
					user = model;
				}
			}
		});
		// A null body leaves both the views and user untouched.
		if (model != null) {
			setData(model);
		}
	}

	private void setData(User user) {
		LoaderImageUtils.getInstance().displayImage(user.getAvatar(), userface, R.drawable.default_avatar);
		userName.setText(user.getName() == null ? "" :user.getName());
		// Missing fields fall back to placeholders: a null appnum shows fixed text, and a null
		// score is formatted as "0".
		jinbuhao.setText(user.getAppnum() == null?"前进号:0":getResources().getString(R.string.person_jinbuhao, user.getAppnum()));
		qianjinbi.setText(user.getScore() == null?getResources().getString(R.string.qianjinbie, "0"):getResources().getString(R.string.qianjinbie, user.getScore()));
		usercity.setText(user.getCity() == null ? "" :user.getCity());
		remark.setText(user.getRemark() == null ? "" :user.getRemark());
		biaoqian.setText(user.getTag() == null?"":user.getTag());
		List<Company> list = user.getCompanys();
		mListView.setAdapter( new MyAdapter(list));
		// Compares the profile's chat id with the viewer's own. When they match, the self-only
		// view shows and the outsider controls (chat or add) are hidden.
		if(user.getImid().equals(IxviRenApplication.getInstance().getEMId())){
			me_jinbuquan.setVisibility(View.VISIBLE);
			outSideMe.setVisibility(View.GONE);
		}else{
			me_jinbuquan.setVisibility(View.GONE);
			outSideMe.setVisibility(View.VISIBLE);
		}
		// The button label matches what sendMessage will do: open a chat for a friend, otherwise
		// send an add request.
		if(user.getIsFriend()){
			tvSend.setText("发送消息");
		}else{
			tvSend.setText("加为好友");
		}
	}
	
	/**
	 * Lists the profile's companies. A null list shows as zero rows, and tapping a row's
	 * clickDetial area opens that company's detail screen by id.
	 */
	class MyAdapter extends BaseAdapter{

		private List<Company> companies;
		public MyAdapter(List<Company> list) {
			this.companies = list ;
		}
		
		@Override
		public int getCount() {
			return companies == null?0:companies.size();
		}

		@Override
		public Object getItem(int position) {
			return companies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder ;
			// Rows are recycled through the tagged ViewHolder. The click listener is replaced on
			// each bind, so it captures the current position.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_company_list_item_layout, null);
				viewHolder.companyName = (TextView)convertView.findViewById(R.id.companyName);
				viewHolder.clickDetial = (LinearLayout)convertView.findViewById(R.id.clickDetial);
				convertView.setTag(viewHolder);
			}else{
				viewHolder  = (ViewHolder)convertView.getTag();
			}
			viewHolder.companyName.setText(companies.get(position).getName());
			viewHolder.clickDetial.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent  = new Intent(PersonDetialActivity.this,CompanyDetialMessageActivity.class);
					intent.putExtra("companyId", ""+companies.get(position).getId());
					startActivity(intent);
				}
			});
						
			return convertView;
		}
		
		 class ViewHolder {
			TextView companyName;
			LinearLayout clickDetial ;
		}
		
	}
	
	
	/**
	 * Refuses to add oneself. For a chat id already in the local contacts, it shows whether that
	 * contact is blocked or simply already a friend, and sends no request.
	 */
	private void addContact() {
		if(IxviRenApplication.getInstance().getEMId().equals(user.getImid())){
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", getString(R.string.not_add_myself)));
			return;
		}

		if (ContactDao.getInstance(PersonDetialActivity.this)
				.getContactListName().containsKey(user.getImid())) {
			if (EMContactManager.getInstance().getBlackListUsernames()
					.contains(user.getImid())) {
				startActivity(new Intent(this, AlertDialog.class).putExtra(
						"msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
				return;
			}
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
					getString(R.string.This_user_is_already_your_friend)));
			return;
		}
		// An outside touch cannot cancel the dialog; the worker below dismisses it on both success
		// and failure.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.Is_sending_a_request));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		final String reason = getResources().getString(R.string.Add_a_friend);
		// The contact manager's addContact runs on a new thread, and its results are posted back
		// to the main thread with runOnUiThread.
		new Thread(new Runnable() {

			public void run() {
				try {
					EMContactManager.getInstance()
							.addContact(user.getImid(), reason);
					runOnUiThread(new Runnable() {
						public void run() {
							// Called from the main thread, this inner runOnUiThread runs at once,
							// so the sync request starts before the dialog is dismissed below.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// 同步到服务器
									HttpUtils http = new HttpUtils();
									// Responses are cached for 10 seconds (1000 * 10 ms).
									http.configCurrentHttpCacheExpiry(1000 * 10);
									RequestParams params = new RequestParams();
									// The server records the pair as the viewer's numeric user id
									// plus the friend's chat id.
									params.addBodyParameter("userId",IxviRenApplication.getInstance().getUserId()+"");
									params.addBodyParameter("friendIMId",user.getImid());

									http.send(
											HttpRequest.HttpMethod.POST,
											"http://203.0.113.10:8080/friendCenter/insertFriend",
											params,
											new RequestCallBack<String>() {
												@Override
												public void onFailure(
														HttpException e, String s) {
													// A failed sync only shows a toast; nothing here
													// undoes the contact request already sent.
													Toast.makeText(
															PersonDetialActivity.this,
															"请先检查网络连接", Toast.LENGTH_LONG).show();
												}

												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {
													String result = responseInfo.result;
													JSONObject json;
													try {
														json = new JSONObject(
																result);
														String msg = json
																.getString("msg");
														if ("SUCCESS"
																.equals(msg)) {
															Toast.makeText(
																	getApplicationContext(),
																	getResources().getString(R.string.send_successful), Toast.LENGTH_LONG)
																	.show();
														} else {
															Toast.makeText(
																	PersonDetialActivity.this,
																	"申请好友失败，请重新申请",
																	Toast.LENGTH_LONG).show();
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
								}
							});
							progressDialog.dismiss();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.Request_add_buddy_failure) + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * The profile card and the jinbuquan view both open the same progress screen through
	 * goJinbuquan.
	 */
	@OnClick(R.id.clickMySelf)
	public void startJinbuquan(View v){
		goJinbuquan();
	}
	
	@OnClick(R.id.jinbuquan)
	public void jinbuquan(View v){
		goJinbuquan();
	}
	
	@OnClick(R.id.me_tv_chat2friend)
	public void sendMessage(View v){
		// Taps are ignored until a profile with a friendship flag has loaded.
		if (user == null || user.getIsFriend() == null) {
			return;
		}
		if(user.getIsFriend()){
			Intent intent = new Intent(this,ChatActivity.class);
			intent.putExtra("userId", user.getImid());
			startActivity(intent);
		}else{
			addContact();
		}
		
	}


	private void goJinbuquan() {
		Intent intent = new Intent(this , PersonProgressActivity.class);
		intent.putExtra("userId", id);
		// userName is null if the profile has not loaded yet; userId is the intent's id, passed as
		// received.
		intent.putExtra("userName", user != null ? user.getName() : null);
		startActivity(intent);
	}
	
	@OnClick(R.id.userface)
	public void showBigImage(View v) {
		Intent intent = new Intent(this, ShowBigImage.class);
		// The avatar URL, or an empty string when there is none, fills uri, remotepath and secret
		// alike.
		intent.putExtra("uri", user != null && user.getAvatar() != null ? user.getAvatar() : "");
		Bundle args = new Bundle();
		args.putString("remotepath", user != null && user.getAvatar() != null ? user.getAvatar() : "");
		args.putString("secret", user != null && user.getAvatar() != null ? user.getAvatar() : "");
		intent.putExtras(args);
		startActivity(intent);
	}
	
}
