/*
 * Shows one forward's detail (author, text, images, likes, collects and comments) and lets the
 * viewer like, collect or comment on it. onCreate injects the views and prepares icons, then
 * getData loads the forward's JSON from the per-viewer cache or the network. parseData turns the
 * JSON into a Forward, and setData fills the views and stores it in model. The three actions do
 * nothing until model is set. Each one posts to the server; on success, comment and collect reload
 * through getData, while like only changes its icon, and all three set RESULT_OK. Two inner
 * adapters draw the image grid and the comment list.
 */
package cn.ixviren.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.activity.iamgeDetial.ImagePagerActivity;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.dialog.PromptDialog;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixviren.shangdao.bean.Collect;
import com.ixviren.shangdao.bean.Forward;
import com.ixviren.shangdao.bean.ForwardImg;
import com.ixviren.shangdao.bean.ReviewForward;
import com.ixviren.shangdao.bean.UpVoteForward;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.CheckUtil;
import com.ixviren.util.DateUtil;
import com.ixviren.util.LoaderImageUtils;
import com.ixviren.util.cache.JsonCache;
import com.ixviren.util.face.FaceConversionUtil;
import com.ixviren.util.http.DoGet;
import com.ixviren.util.view.CustomScrollView;
import com.ixviren.util.view.DrawableCenterTextView;
import com.ixviren.util.view.ExpandGridView;
import com.ixviren.util.view.ExpandableListView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.sd.core.kit.ResultBean;

/***
 * 根据地详情
 */
@ContentView(R.layout.activity_progress_detial)
public class ProgressDetialActivity extends BaseActivity{
	/**
	 * 图片
	 */
	@ViewInject(R.id.mGridView)
	ExpandGridView mGridView;
	@ViewInject(R.id.fouces)
	RelativeLayout fouce;
	/**
	 * 点赞成员
	 */
	@ViewInject(R.id.primiseMember)
	TextView primiseMember;
	/**
	 * 点赞人数
	 */
	@ViewInject(R.id.primiseNum)
	TextView primiseNum;
	/**
	 * 评论
	 */
	@ViewInject(R.id.commentListView)
	ExpandableListView commentListView;
	/**
	 * 用户名
	 */
	@ViewInject(R.id.userName)
	TextView  userName;
	/**
	 * 职位
	 */
	@ViewInject(R.id.userJob)
	TextView userJob;
	/**
	 * 公司
	 */
	@ViewInject(R.id.userCompany)
	TextView userCompany;
	/**
	 * 时间
	 */
	@ViewInject(R.id.time)
	TextView time;
	/**
	 * 评论
	 */
	@ViewInject(R.id.btnCommend)
	DrawableCenterTextView  btnCommend;
	/**
	 * 赞
	 */
	@ViewInject(R.id.primise)
	DrawableCenterTextView  primise;
	/**
	 * 收藏
	 */
	@ViewInject(R.id.shared)
	DrawableCenterTextView  shared;
	/**
	 * 点赞
	 */
	@ViewInject(R.id.primiseLl)
	LinearLayout primiseLl;
	/**
	 * 收藏
	 */
	@ViewInject(R.id.sharedContainer)
	LinearLayout sharedContainer;
	/**
	 * Wraps the like, collect and comment sections. setData hides it only when all three of those
	 * lists are null or empty.
	 */
	@ViewInject(R.id.bg_container)
	LinearLayout bg_container;
	/**
	 * 收藏成员
	 */
	@ViewInject(R.id.sharedMember)
	TextView sharedMember;
	/**
	 * 收藏人数
	 */
	@ViewInject(R.id.sharedNum)
	TextView sharedNum;
	/**
	 *发布内容
	 */
	@ViewInject(R.id.content)
	TextView  content;
	/**
	 * 发送
	 */
	private Button btn_send;
	private EditText et_sendmsg;
	/**
	 * 评论
	 */
	@ViewInject(R.id.commendContainer)
	LinearLayout  commendContainer;
	/**
	 * 用户头像
	 */
	@ViewInject(R.id.userFace)
	ImageView  userFace;
	/**
	 * Pairs of icons for the three actions (liked/unliked, commented/uncommented,
	 * collected/uncollected). setData and the action callbacks swap between the two icons in each
	 * pair.
	 */
	private Drawable mLikedDrawable;
	private Drawable mUnLikedDrawable;
	private Drawable mCommendDrawable;
	private Drawable mUnCommendDrawable;
	private Drawable mCollectDrawable;
	private Drawable mUnCollectDrawable;
	/**
	 * Taken from the "id" extra and used in the request URL and, after the viewer's id, in the
	 * cache key.
	 */
	private String forwardId;
	/**
	 * Action button bar. It takes turns with inputColltiner: each handler that shows one of them
	 * hides the other.
	 */
	@ViewInject(R.id.btContianer)
	LinearLayout btContianer;
	@ViewInject(R.id.inputColltiner)
	LinearLayout inputColltiner;
	@ViewInject(R.id.scrollView)
	CustomScrollView scrollView; 
	/**
	 * Shared client used only by addCollect; submitCommentToServer and addLike each make their
	 * own.
	 */
	private HttpUtils utils;
	/**
	 * 数据对象
	 */
	private Forward model = null;
	private String userId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any @ViewInject field is touched, because it binds those fields to views
		// in the layout given by @ContentView.
		ViewUtils.inject(this);
		initActionBar("根据地详情");
		forwardId = getIntent().getStringExtra("id");
		userId = getIntent().getStringExtra("userId");
		utils = new HttpUtils();
		// btn_send and et_sendmsg must be found here, before initClick, which sets a listener on
		// btn_send.
		initView();
		//是否赞过
		mLikedDrawable = getResources().getDrawable(R.drawable.primise_big_sele);
		mUnLikedDrawable = getResources().getDrawable(R.drawable.primise_big_unsele);
		// setCompoundDrawables draws a drawable at its current bounds, so without these setBounds
		// calls the icons would have zero size.
		mLikedDrawable.setBounds(0,0,mLikedDrawable.getMinimumWidth(), mLikedDrawable.getMinimumHeight());
		mUnLikedDrawable.setBounds(0,0,mUnLikedDrawable.getMinimumWidth(), mUnLikedDrawable.getMinimumHeight());
		//评论
		mCommendDrawable = getResources().getDrawable(R.drawable.commend_big_sele);
		mUnCommendDrawable = getResources().getDrawable(R.drawable.comment_big_unsele);
		mCommendDrawable.setBounds(0,0,mCommendDrawable.getMinimumWidth(), mCommendDrawable.getMinimumHeight());
		mUnCommendDrawable.setBounds(0,0,mUnCommendDrawable.getMinimumWidth(), mUnCommendDrawable.getMinimumHeight());
		//是否收藏
		mCollectDrawable = getResources().getDrawable(R.drawable.collect_big_sele);
		mUnCollectDrawable = getResources().getDrawable(R.drawable.collect_big_un);
		mCollectDrawable.setBounds(0, 0, mCollectDrawable.getMinimumWidth(),mCollectDrawable.getMinimumHeight());
		mUnCollectDrawable.setBounds(0, 0, mUnCollectDrawable.getMinimumWidth(),mUnCollectDrawable.getMinimumHeight());
		// Clicks that arrive before the first load finishes are ignored, because every action
		// checks for a null model.
		getData();
		initClick();
		
	}
	/**
	 * Looks up the two views that field injection does not cover.
	 */
	private void initView(){
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmsg = (EditText) findViewById(R.id.et_sendmsg);
	}
	
	/***
	 * 获取数据，优先读取缓存
	 */
	private void getData() {
		JsonCache cache = JsonCache.get(this);
		// The copy holds the viewer's marks, so it is kept per viewer.
		final String key = IxviRenApplication.getInstance().getUserId() + "_" + forwardId;
		// On opening (no model yet) a cached copy is shown without any request; the reload after a
		// comment or collect asks the network, so the change shows.
		if (model == null && !CheckUtil.isEmpty(cache.getAsString(key))) {
			String cachedJson = cache.getAsString(key);
			parseData(cachedJson);
		}else{	
			// The intent must carry "id" as a decimal string, because Integer.parseInt throws
			// NumberFormatException on a missing or non-numeric value. The marks are the viewer's.
			String url = String.format("http://203.0.113.1:8080/forwardCenter//getForwardInfo/%d/%d",IxviRenApplication.getInstance().getUserId(),Integer.parseInt(forwardId));
			// A null json leaves the screen as it is and stores nothing in the cache.
			xutisGet(this, url, null, new DoGet.GetResultJsonListener() {
				@Override
				public void getJson(String json) {
					if (json != null) {
						// Only a non-null response is cached and parsed, so the entry is keyed by
						// the viewer's id and forwardId and holds the raw JSON.
						cache.put(key, json);
						parseData(json);
					}
				}
			});
		}
	}
	
	/**
	 * The body may be null, for example when the server returns no forward; setData handles that
	 * case.
	 */
	protected void parseData(String json) {
		ResultBean<Forward> root = ResultBean.getInstance().fromJson(json,Forward.class);
		final Forward forward = root.getBody();
		setData(forward);
	}
	
	

	private void setData(final Forward forward) {
		// When setData is already on the UI thread, runOnUiThread runs this Runnable at once, so
		// model holds forward before the like icon below reads it.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				model = forward;	
			}
		});
		// Falls back to "" and the default avatar, so a missing avatar still shows a placeholder.
		LoaderImageUtils.getInstance().displayImage(forward!=null&&forward.getAvatar()!=null ? forward.getAvatar():"", userFace, R.drawable.default_avatar);
		userName.setText(forward!=null&&forward.getUserName()!=null?forward.getUserName():"");
		userJob.setText(forward!=null&&forward.getPosition()!=null?forward.getPosition():"");
		userCompany.setText(forward!=null&&forward.getCompanyName()!=null?forward.getCompanyName():"");
		content.setText(forward!=null&&forward.getContent()!=null?forward.getContent():"");
		time.setText(forward!=null&&forward.getCreateTime()!=null?DateUtil.getFormatDateDayAndTime(forward.getCreateTime()):"");
		// A reply without a body (e.g. the forward is gone) shows only the empty fields above.
		if(forward==null){
			return;
		}
		List<ForwardImg> forwardImgList = forward.getForwardImgList();
		mGridView.setAdapter(new GridViewAdapter(this,forwardImgList));
		// Example: one comment, no likes and no collects keeps the outer container visible. Below
		// that, commendContainer is shown while primiseLl and sharedContainer are hidden.
		if((forward.getReviewForwardList()==null||forward.getReviewForwardList().isEmpty())&&(forward.getUpVoteForwardList()==null||forward.getUpVoteForwardList().isEmpty())&&(forward.getCollectUserNameList()==null||forward.getCollectUserNameList().isEmpty())){
				bg_container.setVisibility(View.GONE);
		}else{
			bg_container.setVisibility(View.VISIBLE);
		}
		if(forward.getCollectUserNameList()==null||forward.getCollectUserNameList().isEmpty()){
			sharedContainer.setVisibility(View.GONE);
		}else{
			sharedContainer.setVisibility(View.VISIBLE);
		}
		if(forward.getUpVoteForwardList()==null||forward.getUpVoteForwardList().isEmpty()){
			primiseLl.setVisibility(View.GONE);
		}else{
			primiseLl.setVisibility(View.VISIBLE);
		}
		if(forward.getReviewForwardList()==null||forward.getReviewForwardList().isEmpty()){
			commendContainer.setVisibility(View.GONE);
		}else{
			commendContainer.setVisibility(View.VISIBLE);
			// A fresh adapter is built on every load, so a reload after a new comment shows the
			// full new list.
			commentListView.setAdapter(new ListViewAdapter(forward.getReviewForwardList()));
		}
		//num
		btnCommend.setText(forward.getReviewForwardCount()==0?"评论":forward.getReviewForwardCount()+"");
		primise.setText(forward.getUpVoteForwardCount()==0?"赞":forward.getUpVoteForwardCount()+"");
		// checkCollect is treated as a flag: 0 means not collected, and any other value shows
		// "已收藏" with the collected icon.
		shared.setText(forward.getCheckCollect()==0?"收藏":"已收藏");
		//icon change
		shared.setCompoundDrawables(forward.getCheckCollect()==0?mUnCollectDrawable:mCollectDrawable,null,null,null);
		primise.setCompoundDrawables(model.getCheckUpVoteForward()==0?mUnLikedDrawable:mLikedDrawable,null,null,null);
		btnCommend.setCompoundDrawables(forward.getReviewForwardCount()==0?mUnCommendDrawable:mCommendDrawable, null, null, null);
		//设置点赞成员
		if(forward.getUpVoteForwardList()!=null&&!forward.getUpVoteForwardList().isEmpty()){
			List<UpVoteForward> upVotes = forward.getUpVoteForwardList();
			primiseLl.setVisibility(View.VISIBLE);
			// Names are joined with commas and the loop stops after six. With eight up-votes A to
			// H, the builder holds "A,B,C,D,E,F,".
			int i = 0;
			StringBuilder builder = new StringBuilder();
			for(UpVoteForward upVote:upVotes){
				builder.append(upVote.getUserName()).append(",");
				i++;
				if(i==6){
					//最多显示6个
					break;
				}
			}
			if(builder.length() == 0){
				return;
			}
			// Dropping the last character removes the trailing comma ("A,B,C,D,E,F"). The count
			// beside it is the full list size, so eight up-votes show "等8人" even though only six
			// names appear.
			primiseMember.setText(builder.toString().substring(0, builder.toString().length()-1));
			primiseNum.setText("等"+forward.getUpVoteForwardList().size()+"人");	
		}
		//设置收藏成员
		if(!(forward.getCollectUserNameList()==null||forward.getCollectUserNameList().isEmpty())){
			sharedContainer.setVisibility(View.VISIBLE);
			List<Collect> collects = forward.getCollectUserNameList();
			int i = 0;
			StringBuilder builder = new StringBuilder();
			// Collector names use the same six-name limit and comma trimming as the up-vote names
			// above.
			for(Collect  collect:collects){
				builder.append(collect.getUserName()).append(",");
				i++;
				if(i==6){
					break;
				}
			}
			if(builder.length() == 0){
				return;
			}
			sharedMember.setText(builder.toString().substring(0, builder.toString().length()-1));
			sharedNum.setText("等"+forward.getCollectUserNameList().size()+"人");
		}
		
	}

	/**
	 * Wires the scroll view, the three action buttons and the send button.
	 */
	private void initClick(){
		// Touching the content closes the keyboard and the comment input and brings back the
		// button bar. Returning false lets the scroll view still handle the touch.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				btContianer.setVisibility(View.VISIBLE);
				inputColltiner.setVisibility(View.GONE);
				return false;
			}
		});
		//zan
		primise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addLike();
			}
		});
		//收藏
		shared.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addCollect();
				
			}
		});
		// Swaps the button bar for the comment input row; nothing is sent until btn_send is
		// pressed.
		btnCommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btContianer.setVisibility(View.GONE);
				inputColltiner.setVisibility(View.VISIBLE);
			}
		});
		//发送
		btn_send.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				String comment=et_sendmsg.getText().toString();
				// An empty comment just closes the input and sends nothing.
				if(CheckUtil.isEmpty(comment)){
					btContianer.setVisibility(View.VISIBLE);
					inputColltiner.setVisibility(View.GONE);
					hideSoftKeyboard();
				}else{
					submitCommentToServer(comment);
				}
			}
		});
	}
	
	/**
	 * 添加收藏
	 */
	protected void addCollect() {
		// checkCollect 1 means already collected, so no request is sent in that case; nor is one
		// before the detail has loaded.
		if(model==null){
			return;
		}
		// PromptDialog.toast here sends no request.
		if(model.getCheckCollect()==1){
			PromptDialog.toast(getFragmentManager(), "提示", "您已经收藏过啦") ;
		}else{
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId",String.valueOf(IxviRenApplication.getInstance().getUserId()));
			params.addBodyParameter("forwardId",model.getId()+"");
			// Posts userId and forwardId. A reply whose "msg" is not "SUCCESS" shows its "body"
			// text in a dialog. A reply with either key missing makes getString throw
			// JSONException, which is only printed.
			utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/forwardCenter//insertCollect", params, new RequestCallBack<String>() {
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
					JSONObject obj;
					try {
						obj = new JSONObject(responseInfo.result);
						//收藏成功
						if(obj.getString("msg").equals("SUCCESS")){
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									hideDialog();
									sharedMember.setVisibility(View.VISIBLE);
									// model is already set, so this reload goes to the network.
									// Meanwhile the text and icon set just below change at once,
									// before the reply arrives and setData redraws them.
									getData();
									// RESULT_OK tells the calling screen that this forward
									// changed.
									setResult(RESULT_OK);
									AlertUtil.toastText("收藏成功");
									shared.setText("已收藏");
									shared.setCompoundDrawables(mCollectDrawable,null,null,null);
								}
							});
							return ;
						}else{
							PromptDialog.toast(getFragmentManager(), "温馨提示", obj.getString("body")) ;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 提交评论到服务器
	 */
	protected void submitCommentToServer(String reviewContent) {
		// Nothing is sent before the detail has loaded.
		if(model==null){
			return;
		}
		// This local client and the local userId below hide the fields of the same name.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("forwardId", model.getId()+"");
		int userId = IxviRenApplication.getInstance().getUserId();
		params.addBodyParameter("reviewUserId", String.valueOf(userId));
		// Body parameters forwardId, reviewUserId and reviewContent. The comment text is sent as
		// typed, without trimming.
		params.addBodyParameter("reviewContent", reviewContent);
		
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/forwardCenter/insertReviewForward", params, new RequestCallBack<String>() {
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
					JSONObject obj = new JSONObject(responseInfo.result);
					
					// On "SUCCESS" the input is closed and cleared and the detail is reloaded, so
					// the new comment and count appear.
					if(obj.getString("msg").equals("SUCCESS")){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								hideDialog();
								btContianer.setVisibility(View.VISIBLE);
								inputColltiner.setVisibility(View.GONE);
								hideSoftKeyboard();
								et_sendmsg.setText("");
								getData();
								setResult(RESULT_OK);
							}
						});
					}else{
						// Any reply other than "SUCCESS" shows the no-network alert, even if the
						// request itself got through.
						alertNoNetwork();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		
	}
	//点赞提交并改变图标
	private void addLike() {
		// checkUpVoteForward 1 means the user already liked this forward, so no request is sent;
		// nor is one before the detail has loaded.
		if(model==null){
			return;
		}
		if(model.getCheckUpVoteForward()==1){
			AlertUtil.toastText("您已经赞过");
		}else{
			HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("forwardId", model.getId()+"");
			int userId = IxviRenApplication.getInstance().getUserId();
			params.addBodyParameter("userId", String.valueOf(userId));
			
			// Posts forwardId and userId. Unlike collect and comment, a successful like does not
			// reload the detail.
			utils.send(HttpRequest.HttpMethod.POST,"http://203.0.113.1:8080/forwardCenter/insertUpVoteForward" , params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					showDialog();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					AlertUtil.toastText("请检查网络");
					hideDialog();
				}
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						if("SUCCESS".equals(obj.getString("msg"))){
							//点赞成功
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Only the icon and the member line change. model and the
									// count keep their old values until the next load, so
									// checkUpVoteForward stays as loaded.
									hideDialog();
									primiseMember.setVisibility(View.VISIBLE);
									setResult(RESULT_OK);
									primise.setCompoundDrawables(mLikedDrawable,null,null,null);
								}
							});
						}else{
							//点赞失败
							hideDialog();
							// Every non-"SUCCESS" reply is shown to the user as "already liked".
							AlertUtil.toastText("您已经赞过");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// The dialog is hidden here too, because a reply that cannot be parsed
						// would otherwise leave it showing.
						hideDialog();
					}
				}
			});
		}
	}

	/**
	 * 图片适配
	 */
	class GridViewAdapter extends BaseAdapter{
		/**
		 * Used only to start the image viewer when a cell is tapped.
		 */
		private Context mContext;
		private List<ForwardImg> forwardImgList;
		public GridViewAdapter(Context mContext, List<ForwardImg> forwardImgList) {
			super();
			this.mContext = mContext;
			this.forwardImgList = forwardImgList;
		}
		@Override
		public int getCount() {
			// A forward without images gives a grid with no cells.
			return forwardImgList == null ? 0 : forwardImgList.size();
		}
		@Override
		public Object getItem(int position) {
			return forwardImgList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// Inflated views are reused through the ViewHolder stored as the view's tag, which
			// saves a findViewById on each rebind.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_gridview_item, null);
				holder.pic =  (ImageView) convertView.findViewById(R.id.pic);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String imgUrl = forwardImgList.get(position).getImgUrl();
			BitmapUtils utils = new BitmapUtils(parent.getContext());
			utils.display(holder.pic, imgUrl);
			// The listener is set again on every bind, so a reused view opens the image at its
			// current position, not the position it was first inflated for.
			holder.pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageBrower(position, forwardImgList);
				}
			});
			return convertView;
		}
		class ViewHolder{
			ImageView pic;
		}
		
		/**
		 * 打开图片查看器
		 * @param position
		 * @param images
		 */
		protected void imageBrower(int position, List<ForwardImg> images) {
			// Opens ImagePagerActivity with the whole image list and the tapped index. The cast
			// needs the list's runtime type to be Serializable, or it throws ClassCastException.
			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			intent.putExtra("image_urls", (Serializable) images);
			intent.putExtra("image_index", position);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Shows each review as the reviewer's name plus ":" and, beside it, the review text.
	 */
	class ListViewAdapter extends BaseAdapter {
		private List<ReviewForward> models;
		public ListViewAdapter(List<ReviewForward> models) {
			super();
			this.models = models;
		}
		@Override
		public int getCount() {
			return models == null ? 0 : models.size();
		}
		@Override
		public Object getItem(int position) {
			return models.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, null);
				// The tag can be set before the children are looked up, because it holds the same
				// holder object that is filled in just after.
				convertView.setTag(holder);
				holder.commentMember = (TextView) convertView.findViewById(R.id.commentMember);
				holder.commentNum = (TextView) convertView.findViewById(R.id.commentNum);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ReviewForward reviewForward = models.get(position);
			holder.commentMember.setText(reviewForward.getReviewUserName() + ":");
			// The review text is run through FaceConversionUtil, and the SpannableString it
			// returns is shown as it comes back.
			SpannableString expressionString = FaceConversionUtil.getInstace().getExpressionString(parent.getContext(), reviewForward.getReviewContent());
			holder.commentNum.setText(expressionString);
			return convertView;
		}
		class ViewHolder {
			TextView commentMember;
			TextView commentNum;
		}
	}

}
