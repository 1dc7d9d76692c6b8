/*
 * Shows the signed-in user's invitation codes in a pull-to-refresh list, with a header whose help
 * link opens a rules web page. onCreate wires the views and the adapter, then getData fetches the
 * codes for the current user id. ParseData gives each code a serial label and moves used codes to
 * the end before handing the list to the adapter. The adapter's empty-state callback decides
 * whether the empty placeholder or the list is visible. A long press on a code offers to copy it
 * to the clipboard.
 */
package cn.ixviren.app.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.activity.web.WebViewActivity;
import cn.ixviren.app.adapter.base.ExtendBaseAdapter;
import cn.ixviren.app.application.IxviRenApplication;
import cn.ixviren.app.base.BaseActivity;
import cn.ixviren.app.bean.Invitation;
import cn.ixviren.app.dialog.PopupUpSelect;
import cn.ixviren.app.listener.DataSetChangedListener;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixviren.util.AlertUtil;
import com.ixviren.util.ViewUtil;
import com.ixviren.util.http.DoGet;
import com.ixviren.util.pulltoview.PullToRefreshLayout;
import com.ixviren.util.pulltoview.PullableListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.sd.core.kit.ResultMsg;

//邀请码
@ContentView(R.layout.invite_number_activity)
public class PersonInviateNumberActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{
	/**
	 * Swaps between the empty placeholder and the pull-to-refresh container, so exactly one of
	 * them is visible.
	 */
	private DataSetChangedListener mDataSetChangedListener = new DataSetChangedListener() {

		@Override
		public void onDataEmptyStateChanged(boolean isEmpty) {
			ViewUtil.setVisibility(mEmptyView, isEmpty);
			ViewUtil.setVisibility(ptrl, !isEmpty);
		}
	};
	@ViewInject(R.id.ProgressList)PullableListView mLv;
	 @ViewInject(R.id.refresh_view)PullToRefreshLayout ptrl;
	private View mEmptyView;
	private InviteAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initActionBar("我的邀请码");
		// initView must run before getData, because ParseData only pushes results into an adapter
		// that already exists.
		initView();
		getData();
		
	}

	/**
	 * The header goes in before setAdapter, which keeps header and list in one scroll. The adapter
	 * gets its empty-state listener before any data arrives.
	 */
	private void initView() {
		mEmptyView = findViewById(R.id.empty_container);
		View headerView = LayoutInflater.from(this)
				.inflate(R.layout.header_inviate_number_layout, null);
		mLv.addHeaderView(headerView);
		headerView.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebViewActivity.startActivity(PersonInviateNumberActivity.this, "http://203.0.113.10:8070/rule.html", "使用规则");
			}
		});
		ptrl.setOnRefreshListener(this);
		adapter = new InviteAdapter(this);
		adapter.setDataSetChangedListener(mDataSetChangedListener);
		mLv.setAdapter(adapter);
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			public void handleMessage(Message msg) {

				pullToRefreshLayout.refreshFinish(0);

			};
		}.sendEmptyMessageDelayed(0, 5);// 下拉刷新完成
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.loadmoreFinish(0);

			};
		}.sendEmptyMessageDelayed(0, 5);// 上拉加载完成
	}
	private void getData(){
		// The user id is formatted with %d into the request path. The callback parses the reply
		// and also marks this activity's result as OK for its caller.
		xutisGet(this, String.format("http://203.0.113.10:8080/userCenter/selectCodeByUserId/%d", IxviRenApplication.getInstance().getUserId()),null, new DoGet.GetResultJsonListener() {

			@Override
			public void getJson(String result) {
				ParseData(result);
				setResult(RESULT_OK);
			}
		});

	}
	protected void ParseData(String result) {
		// Serial labels are assigned while the list is still in server order, so each code keeps
		// its letter after reordering.
		ResultMsg<Invitation> bean = ResultMsg.getInstance().fromJson(result, Invitation.class);
		List<Invitation> bodys = bean.getBody();
		if(bodys!=null && bodys.size()>0){
			List<Invitation> mList=new ArrayList<Invitation>();
			for(int i=0;i<bodys.size();i++){
				// The serial is the app number followed by a letter from the code's original
				// index: index 0 gives 'A' and index 2 gives 'C'.
				bodys.get(i).setSerialNumber(IxviRenApplication.getInstance().getAppNum() + (char) ('A' + i));
				if(bodys.get(i).getIsused()){
					mList.add(bodys.get(i));
				}
			}
			// Removing the used codes through the iterator avoids a
			// ConcurrentModificationException. Appending them afterwards keeps their relative
			// order, so [A used, B unused, C used] becomes [B, A, C].
			for (Iterator<Invitation> it = bodys.iterator();it.hasNext();) { 
				if(it.next().getIsused()){
				 it.remove();
				}
			}
			 bodys.addAll(mList);
		}
		if(adapter==null){
			adapter=new InviteAdapter(this);
		}else{
			// A null or empty body skips the reordering and is passed on unchanged.
			adapter.updateData(bodys);
		}
	}

	class InviteAdapter extends ExtendBaseAdapter<Invitation>{

		public InviteAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.invitenumber_item_layout, null);
				holder.number_invite=(TextView) convertView.findViewById(R.id.number_invite);
				holder.serial_number=(TextView) convertView.findViewById(R.id.serial_number);
				holder.invite_bg=(RelativeLayout) convertView.findViewById(R.id.invite_bg);
				
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			Invitation  invitation=models.get(position);
			holder.number_invite.setText(invitation.getCode());
			// Tags the code's TextView with the Invitation, so copyNumber reads the row's current
			// item even after the view is recycled.
			holder.number_invite.setTag(invitation);
			// Both branches set the background and both text colours, so a recycled row never
			// keeps the styling of a previous item.
			if(invitation.getIsused()){
				holder.invite_bg.setBackground(getResources().getDrawable(R.drawable.inivite_number_used_bg));
				holder.serial_number.setTextColor(getResources().getColor(R.color.invite_number_text_color));
				holder.number_invite.setTextColor(getResources().getColor(R.color.invite_number_text_color));
			}else{
				holder.invite_bg.setBackground(getResources().getDrawable(R.drawable.inivite_number_bg));
				holder.serial_number.setTextColor(getResources().getColor(R.color.login_black_dark_text));
				holder.number_invite.setTextColor(getResources().getColor(R.color.login_black_dark_text));
			}
			holder.serial_number.setText(getResources().getString(R.string.serial_number, invitation.getSerialNumber()));
			holder.number_invite.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					copyNumber(holder.number_invite);
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			return convertView;
		}
		protected void copyNumber(final TextView invite_number) {
			final Invitation model=(Invitation)invite_number.getTag();
			// Each entry pairs a label with a numeric key after "::". Only key 1 acts in onSelect;
			// key 2 (cancel) falls through the switch without doing anything.
			String[] contents = { "复制::1", "取消::2" };
			new PopupUpSelect(mContext, contents, new PopupUpSelect.PopupSelectListener() {

				@Override
				public void onSelect(int optionKey) {
					switch (optionKey) {
					case 1:
						ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						// The code is trimmed before copying, so surrounding whitespace is not
						// placed on the clipboard.
						cmb.setText(model.getCode().trim());
						AlertUtil.toastText("已复制到粘贴板");
						break;
					}
				}
			}, "我的邀请码");
		}
	class ViewHolder{
	TextView number_invite;
	TextView serial_number;
	RelativeLayout invite_bg;
	}
	}
}
