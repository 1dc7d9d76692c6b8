/*
 * Shows a chat room's details, fetched by the "groupId" intent extra. initView must run first
 * because it stores roomId, which getDataFromServer appends to the request path. The GET reply is
 * parsed as JSON: its body holds the room fields and a nested ownerDetails object. Those values
 * fill the text views and both avatar images. Parsing also stores the owner's imid and ownerId,
 * which the owner row's click handler passes to PersonDetialActivity.
 */
package cn.ixviren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixviren.app.R;
import cn.ixviren.app.base.BaseActivity;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomDetailActivity extends BaseActivity {

	private TextView tvOwnerName, tvCompanyJob, tvScore, tvRoomName, tvOwner, tvStatus, tvDesc, tvCloseTime, tvOpenTime;
	private RelativeLayout rlOwner;
	private ImageView ivOwner, ivRoom;
	/**
	 * Stays 0 until a reply arrives, and also when the reply lacks an owner id; the click handler
	 * sends it as the string "0".
	 */
	private int ownerId;
	/**
	 * Null before a reply and "" when the reply has no imid; it is forwarded as the "friendEMId"
	 * extra.
	 */
	private String imid;
	/**
	 * Created lazily on the first successful reply and reused for both avatars.
	 */
	private BitmapUtils bitUtil;
	private String roomId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatroom_layout);
		initActionBar("茶馆详情");
		initView();
		getDataFromServer();
	}

	private void initView() {
		// Read here rather than in getDataFromServer, so onCreate must call initView before
		// fetching.
		roomId = getIntent().getStringExtra("groupId");
		rlOwner = (RelativeLayout) findViewById(R.id.chatroom_info_rl_owner);
		ivOwner =  (ImageView) findViewById(R.id.chatroom_info_iv_owner);
		ivRoom = (ImageView) findViewById(R.id.chatroom_info_iv_room);
		tvCompanyJob = (TextView) findViewById(R.id.chatroom_info_tv_company);
		tvDesc = (TextView) findViewById(R.id.chatroom_info_tv_desc);
		tvOwner = (TextView) findViewById(R.id.chatroom_info_tv_owner);
		tvOwnerName = (TextView) findViewById(R.id.chatroom_info_tv_ownername);
		tvRoomName = (TextView) findViewById(R.id.chatroom_info_tv_roomname);
		tvScore = (TextView) findViewById(R.id.chatroom_info_tv_score);
		tvStatus = (TextView) findViewById(R.id.chatroom_info_tv_status);
		tvOpenTime = (TextView) findViewById(R.id.chatroom_info_tv_opentime);
		tvCloseTime = (TextView) findViewById(R.id.chatroom_info_tv_closetime);
		
		// Reads imid and ownerId at click time, so a click before the reply carries the initial
		// values.
		rlOwner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatRoomDetailActivity.this, PersonDetialActivity.class);
				intent.putExtra("friendEMId", imid);
				intent.putExtra("id", ownerId + "");
				startActivity(intent);
			}
		});
	}

	private void getDataFromServer() {
		HttpUtils http = new HttpUtils();
		// Cached responses expire after 10 000 ms (1000 * 10).
		http.configCurrentHttpCacheExpiry(1000 * 10);
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:8080/chatRoom/" + roomId,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ChatRoomDetailActivity.this,
								"网络无连接或服务器无响应", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							String msg = json.getString("msg");
							// When msg is not SUCCESS, nothing is shown and the views keep their
							// layout defaults.
							if ("SUCCESS".equals(msg)) {
								String body = json.getString("body");
								JSONObject dataJson = new JSONObject(body);
								// A missing key or JSON null becomes "", so every text view
								// receives a non-null string.
								final String roomName = dataJson.isNull("name") ? "" : dataJson.getString("name");
								final String owner = dataJson.isNull("ownerName") ? "" : dataJson.getString("ownerName");
								final String roomAvatar = dataJson.isNull("avatar") ? "" : dataJson.getString("avatar");
								final String desc = dataJson.isNull("desc") ? "" : dataJson.getString("desc");
								final String status = dataJson.isNull("status") ? "" : dataJson.getString("status");
								final String startTime = dataJson.isNull("startTime") ? "" : dataJson.getString("startTime");
								final String closedTime = dataJson.isNull("closedTime") ? "" : dataJson.getString("closedTime");
								// A missing ownerDetails is replaced by "{}", so every owner field
								// falls back to its default (0 or "").
								String ownerDetails = dataJson.isNull("ownerDetails") ? "{}" : dataJson.getString("ownerDetails");
								// The nested object arrives as a string and is parsed a second
								// time.
								JSONObject ownerJson = new JSONObject(ownerDetails);
								ownerId = ownerJson.isNull("id") ? 0 : ownerJson.getInt("id");
								imid = ownerJson.isNull("imid") ? "" : ownerJson.getString("imid");
								final String companyName = ownerJson.isNull("companyName") ? "" : ownerJson.getString("companyName");
								final String positionName = ownerJson.isNull("positionName") ? "" : ownerJson.getString("positionName");
								final String score = ownerJson.isNull("score") ? "" : ownerJson.getString("score");
								final String ownerAvatar = ownerJson.isNull("avatar") ? "" : ownerJson.getString("avatar");
								// All view updates are made inside this runnable, which
								// runOnUiThread runs on the UI thread.
								runOnUiThread(new Runnable() {
									@Override public void run() {
										tvOwnerName.setText(owner);
										// Company and position are joined with no separator: "X"
										// and "Y" show as "XY".
										tvCompanyJob.setText(companyName + positionName);
										tvScore.setText(score);
										tvRoomName.setText(roomName);
										tvOwner.setText(owner);
										tvStatus.setText(status);
										tvDesc.setText(desc);
										tvCloseTime.setText(closedTime);
										tvOpenTime.setText(startTime);
										
										//设置图像
										if (bitUtil == null) {
											bitUtil = new BitmapUtils(ChatRoomDetailActivity.this);
										}
										// An empty URL sets the default drawable directly; a
										// non-empty one is loaded with that same drawable shown
										// while loading and on failure.
										if (roomAvatar != null && !"".equals(roomAvatar)) {
											bitUtil.configDefaultLoadFailedImage(R.drawable.default_avatar);
											bitUtil.configDefaultLoadingImage(R.drawable.default_avatar);
											bitUtil.display(ivRoom, roomAvatar);
										} else {
											ivRoom.setImageResource(R.drawable.default_avatar);
										}
										if (ownerAvatar != null && !"".equals(ownerAvatar)) {
											bitUtil.configDefaultLoadFailedImage(R.drawable.default_avatar);
											bitUtil.configDefaultLoadingImage(R.drawable.default_avatar);
											bitUtil.display(ivOwner, ownerAvatar);
										} else {
											ivOwner.setImageResource(R.drawable.default_avatar);
										}
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse error reuses the network failure path: error is null and the
							// toast shows the network message, not the parse message.
							onFailure(null, e.getMessage());
						}
					}
				});
	}

}
