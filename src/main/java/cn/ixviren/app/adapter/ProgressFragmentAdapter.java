/*
 * Binds a list of Forward posts to list rows, showing the author's avatar, name, job and company,
 * the post text, a formatted time, an image grid, and like, collect and comment counts with
 * matching icons. The constructor loads six icons once and sizes them, so getView only has to
 * choose the selected or unselected icon for each row. Taps on the row body, the comment button,
 * the collect button and the avatar share one listener, which reads the row's Forward back from
 * the tapped view's tag. That listener passes the post to the comment or collect callback, or
 * opens PersonDetialActivity for the author. The like button and the image grid get their own
 * listeners for each row. setListener must be called before any tap, because every handler calls
 * its callback directly.
 */
package cn.ixviren.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.activity.PersonDetialActivity;

import com.ixviren.shangdao.bean.Forward;
import com.ixviren.util.DateUtil;
import com.ixviren.util.LoaderImageUtils;
import com.ixviren.util.view.DrawableCenterTextView;
import com.ixviren.util.view.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class ProgressFragmentAdapter extends BaseAdapter {

	private List<Forward> forwardList;
	private Context mContext;

	private Drawable mLikedDrawable;
	private Drawable mUnLikedDrawable;
	private Drawable mCommendDrawable;
	private Drawable mUnCommendDrawable;
	private Drawable mCollectDrawable;
	private Drawable mUnCollectDrawable;

	private LikeReplyListener mLikeReplyListener;

	private CommentListener mCommentListener;

	private collectListener mCollectListener;

	/**
	 * Each icon gets bounds equal to its minimum size because setCompoundDrawables draws a
	 * drawable using the bounds already set on it. Without those bounds the icons would have no
	 * size and would not appear.
	 */
	public ProgressFragmentAdapter(Context mContext) {
		this.mContext = mContext;
		mLikedDrawable = mContext.getResources().getDrawable(
				R.drawable.primise_big_sele);
		mUnLikedDrawable = mContext.getResources().getDrawable(
				R.drawable.primise_big_unsele);
		mLikedDrawable.setBounds(0, 0, mLikedDrawable.getMinimumWidth(),
				mLikedDrawable.getMinimumHeight());
		mUnLikedDrawable.setBounds(0, 0, mUnLikedDrawable.getMinimumWidth(),
				mUnLikedDrawable.getMinimumHeight());

		mCommendDrawable = mContext.getResources().getDrawable(
				R.drawable.commend_big_sele);
		mUnCommendDrawable = mContext.getResources().getDrawable(
				R.drawable.comment_big_unsele);
		mCommendDrawable.setBounds(0, 0, mCommendDrawable.getMinimumWidth(),
				mCommendDrawable.getMinimumHeight());
		mUnCommendDrawable.setBounds(0, 0, mUnCommendDrawable.getMinimumWidth(),
				mUnCommendDrawable.getMinimumHeight());

		mCollectDrawable = mContext.getResources().getDrawable(
				R.drawable.collect_big_sele);
		mUnCollectDrawable = mContext.getResources().getDrawable(
				R.drawable.collect_big_un);

		mCollectDrawable.setBounds(0, 0, mCollectDrawable.getMinimumWidth(),
				mCollectDrawable.getMinimumHeight());
		mUnCollectDrawable.setBounds(0, 0,
				mUnCollectDrawable.getMinimumWidth(),
				mUnCollectDrawable.getMinimumHeight());
	}

	/**
	 * The list is copied, so later changes to the caller's list do not reach the rows until upData
	 * is called again. A null list leaves getCount at 0.
	 */
	public void upData(List<Forward> newList) {
		this.forwardList = newList == null ? null : new ArrayList<Forward>(newList);
		this.notifyDataSetChanged();
	}

	/**
	 * All three callbacks are called without null checks, so this must run before the user can tap
	 * a row.
	 */
	public void setListener(LikeReplyListener likeReplyListener,
			CommentListener mCommentListener, collectListener mCollectListener) {
		this.mLikeReplyListener = likeReplyListener;
		this.mCommentListener = mCommentListener;
		this.mCollectListener = mCollectListener;
	}

	@Override
	public int getCount() {
		return (forwardList == null) ? 0 : forwardList.size();
	}

	@Override
	public Object getItem(int position) {

		return forwardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated only when no recycled view is passed in. Its child views are
		// looked up once and kept in the tag, so a recycled row skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.layout_adapter_progress_item, null);
			holder.mGridView = (ExpandGridView) convertView
					.findViewById(R.id.mGridView);
			holder.userFace = (ImageView) convertView
					.findViewById(R.id.userFace);
			holder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			holder.userJob = (TextView) convertView.findViewById(R.id.userJob);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.userCompany = (TextView) convertView
					.findViewById(R.id.userCompany);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.itemClick = (LinearLayout) convertView
					.findViewById(R.id.itemClick);
			holder.primise = (DrawableCenterTextView) convertView
					.findViewById(R.id.primise);
			holder.shared = (DrawableCenterTextView) convertView
					.findViewById(R.id.shared);
			holder.btnCommend = (DrawableCenterTextView) convertView
					.findViewById(R.id.btnCommend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Forward forward = forwardList.get(position);

		// A null entry is skipped, so nothing in the row is rebound.
		if (forward != null) {
			holder.userName.setText(forward.getUserName());
			holder.userJob.setText(forward.getPosition());
			holder.userCompany.setText(forward.getCompanyName());
			holder.content.setText(forward.getContent());
			holder.time.setText(DateUtil.getFormatDateDayAndTime(forward
					.getCreateTime()));
			// A count of 0 shows the fixed label instead of a number; for example, 3 likes shows
			// "3".
			holder.primise.setText(forward.getUpVoteForwardCount() == 0 ? "赞"
					: forward.getUpVoteForwardCount() + "");
			// getCheckCollect is nullable. Null and 0 both give the first label, and any other
			// value gives the second.
			holder.shared
					.setText(forward.getCheckCollect() == null ? "收藏"
							: (forward.getCheckCollect() == 0 ? "收藏" : "已收藏"));
			holder.btnCommend.setText(forward.getReviewForwardCount() == 0 ? "评论"
					: forward.getReviewForwardCount() + "");
			holder.btnCommend
					.setCompoundDrawables(
							forward.getReviewForwardCount() == 0 ? mUnCommendDrawable
									: mCommendDrawable, null, null, null);
			LoaderImageUtils.getInstance().displayImage(forward.getAvatar(),
					holder.userFace, R.drawable.default_avatar);

			// The liked icon is used only when getCheckUpVoteForward returns exactly 1.
			holder.primise
					.setCompoundDrawables(
							forward.getCheckUpVoteForward() == 1 ? mLikedDrawable
									: mUnLikedDrawable, null, null, null);

			holder.shared
					.setCompoundDrawables(
							forward.getCheckCollect() != null
									&& forward.getCheckCollect() == 1 ? mCollectDrawable
									: mUnCollectDrawable, null, null, null);
			// A new grid adapter is created on every bind, so a recycled row shows the images of
			// its current post.
			holder.mGridView.setAdapter(new ExpendGridAdapter(forward
					.getForwardImgList()));

			// Rows are recycled, so each clickable view carries its current Forward in its tag.
			// This lets the single shared mListener tell which post was tapped.
			holder.itemClick.setTag(forward);
			holder.btnCommend.setTag(forward);
			holder.shared.setTag(forward);
			holder.userFace.setTag(forward);

			// Tapping any image opens the post detail through the comment callback. The image
			// position is ignored.
			holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mCommentListener.startProgressDetial(forward);
				}
			});

			holder.itemClick.setOnClickListener(mListener);
			holder.btnCommend.setOnClickListener(mListener);
			holder.shared.setOnClickListener(mListener);
			holder.userFace.setOnClickListener(mListener);

			setLikeListener(holder.primise, forward);
		}
		return convertView;
	}

	/**
	 * The view id decides the action. The row body and the comment button both lead to
	 * startProgressDetial.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Forward model = (Forward) v.getTag();
			switch (v.getId()) {
			case R.id.itemClick:
			case R.id.btnCommend:
				mCommentListener.startProgressDetial(model);
				break;
			case R.id.shared:
				mCollectListener.collect(model);
				break;
			case R.id.userFace:
				Intent intent = new Intent(mContext,
						PersonDetialActivity.class);
				// The user id is sent as a string extra under the key "id".
				intent.putExtra("id", model.getUserId() + "");
				mContext.startActivity(intent);
				break;
			}

		}
	};

	/**
	 * The listener is created for each row because it holds that row's Forward. It shows the
	 * current like count before the callback runs.
	 */
	private void setLikeListener(final DrawableCenterTextView primise,
			final Forward forward) {
		primise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				primise.setText(forward.getUpVoteForwardCount() + "");
				mLikeReplyListener.onLikeClicked(forward);
			}
		});
	}

	public interface LikeReplyListener {
		public void onLikeClicked(Forward forward);
	}

	public interface collectListener {
		public void collect(Forward forward);
	}

	public interface CommentListener {
		public void startProgressDetial(Forward forward);
	}

	class ViewHolder {
		LinearLayout empty_container;
		ImageView userFace;
		TextView userName;
		TextView userJob;
		TextView time;
		TextView userCompany;
		TextView content;
		ExpandGridView mGridView;
		DrawableCenterTextView primise;
		DrawableCenterTextView shared;
		DrawableCenterTextView btnCommend;
		LinearLayout itemClick;
	}

}
