/*
 * Runs a five-state machine held in state. A gesture moves it from IDLE to PULL_DOWN or PULL_UP.
 * Releasing past threshold moves it to REFRESHING or LOADING and calls the listener, and
 * refreshFinish or loadmoreFinish returns it to IDLE and shows a result line for a second. downY
 * is shared by the intercept and touch handlers, which both feed startPull, so a pull can begin
 * whether or not the content claimed the touch.
 */
package com.ixviren.util.pulltoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh holder. The layout gives it one content child (a Pullable, such as
 * PullableListView); the header above it and the footer below it are made here as plain text
 * lines. Pulling the content down past the threshold while canPullDown() calls onRefresh, pulling
 * it up while canPullUp() calls onLoadMore; refreshFinish/loadmoreFinish end those states.
 */
public class PullToRefreshLayout extends LinearLayout {

	/**
	 * Only IDLE lets a new pull start; REFRESHING and LOADING block new pulls until the matching
	 * finish call.
	 */
	private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;
	/** How long the result text stays before the header or footer hides. */
	private static final int SHOW_RESULT_TIME = 1000;

	private int state = IDLE;
	private TextView headView, footView;
	private View pullableView;
	private OnRefreshListener mListener;
	private float downY;
	/**
	 * touchSlop is the platform's drag distance, and threshold is 60 dp (180 px at density 3), the
	 * pull needed to trigger on release.
	 */
	private final int touchSlop, threshold;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		headView = makeStateView(context);
		footView = makeStateView(context);
	}

	private TextView makeStateView(Context context) {
		TextView tv = new TextView(context);
		int pad = (int) (15 * getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(GONE);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before headView is inserted at index 0, while the content is the first child; the
		// layout must supply that child.
		pullableView = getChildAt(0);
		// The content fills whatever the header and footer leave.
		pullableView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// Inserted at index 0 so it sits above the content; the footer is appended after the
		// content.
		addView(headView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Content that is not Pullable falls back to asking whether it can still scroll toward its top
	 * (-1) or its bottom (1).
	 */
	private boolean canPullDown() {
		return pullableView instanceof Pullable ? ((Pullable) pullableView).canPullDown()
				: !pullableView.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		return pullableView instanceof Pullable ? ((Pullable) pullableView).canPullUp()
				: !pullableView.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			startPull(ev.getY() - downY);
		}
		// Intercepts only while a pull is under way; from then on the content gets ACTION_CANCEL
		// and the moves come to onTouchEvent.
		return state == PULL_DOWN || state == PULL_UP;
	}

	/** Starts a pull once the finger has moved past the slop the way the content allows. */
	private void startPull(float dy) {
		// Runs only from IDLE, so a move during REFRESHING or LOADING never starts a second pull.
		if (state == IDLE && pullableView != null) {
			// dy is measured from downY: with a slop of 16, +20 px starts a pull down, -20 px a
			// pull up, and anything within ±16 waits.
			if (dy > touchSlop && canPullDown()) {
				state = PULL_DOWN;
			} else if (dy < -touchSlop && canPullUp()) {
				state = PULL_UP;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Computed before the switch; on ACTION_DOWN it uses the old downY but is not read there.
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Reached here without an intercept when the content took no touch (e.g. it is empty).
			startPull(dy);
			if (state == PULL_DOWN) {
				// The label flips as dy crosses threshold, telling the user whether letting go now
				// will trigger.
				show(headView, dy >= threshold ? "释放立即刷新" : "下拉刷新");
			} else if (state == PULL_UP) {
				show(footView, -dy >= threshold ? "释放立即加载" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == PULL_DOWN && dy >= threshold) {
				autoRefresh();
				break;
			} else if (state == PULL_UP && -dy >= threshold) {
				// Mirrors autoRefresh for the footer; LOADING stops later gestures from starting a
				// pull until loadmoreFinish.
				state = LOADING;
				show(footView, "正在加载...");
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
				break;
			}
			// Not far enough: fall through and drop the pull.
		case MotionEvent.ACTION_CANCEL:
			// REFRESHING and LOADING are left alone, so a tap during a refresh does not hide its
			// header.
			if (state == PULL_DOWN || state == PULL_UP) {
				state = IDLE;
				headView.setVisibility(GONE);
				footView.setVisibility(GONE);
			}
			break;
		}
		// Always consumes, so after ACTION_DOWN the layout keeps receiving the gesture.
		return true;
	}

	private void show(TextView view, String text) {
		view.setText(text);
		view.setVisibility(VISIBLE);
	}

	/** Enters the refreshing state and asks the listener for the first page. */
	public void autoRefresh() {
		// Callers can start a refresh without a gesture; the current state is not checked first.
		state = REFRESHING;
		show(headView, "正在刷新...");
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	/** Ends a refresh: 0 succeeded, 1 failed. */
	public void refreshFinish(int refreshResult) {
		// Only REFRESHING is left for IDLE; in any other state the result text still shows but the
		// state is kept.
		if (state == REFRESHING) {
			state = IDLE;
		}
		// Any value other than 0 shows the failure text.
		finish(headView, refreshResult == 0 ? "刷新成功" : "刷新失败");
	}

	/** Ends a load: 0 succeeded, 1 failed, 2 nothing more to load. */
	public void loadmoreFinish(int refreshResult) {
		if (state == LOADING) {
			state = IDLE;
		}
		// 0 shows success, 2 the no-more-data text, and any other value failure.
		finish(footView, refreshResult == 0 ? "加载成功" : refreshResult == 2 ? "没有更多数据了" : "加载失败");
	}

	private void finish(final TextView view, final String text) {
		show(view, text);
		// The check runs SHOW_RESULT_TIME ms later through this view's message queue.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Hidden unless a new pull has put other text there meanwhile.
				if (text.equals(view.getText().toString())) {
					view.setVisibility(GONE);
				}
			}
		}, SHOW_RESULT_TIME);
	}

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
