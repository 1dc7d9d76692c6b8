/*
 * Shows a message text under a looping animation loaded from a resource, with no data loading. The
 * animation is started and attached in onStart, attached again in onResume, started by lazyLoad
 * once the view exists and isVisible is set, and cleared in onDestroy.
 */
package cn.ixviren.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.ixviren.app.R;
import cn.ixviren.app.base.BaseFragment;

public class SmallclassFragment extends BaseFragment {
	private TextView messageText;
	private Animation animation;
	/**
	 * 是否对组件进行初始化
	 */
	private boolean isPrepared;
	/**
	 * 是否加载完毕
	 */
	private boolean mHasLoadedOnce;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_fragment_small_class, null);
		messageText = (TextView) view.findViewById(R.id.tvMessage);
		animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.small_class_text_anim);
		// The 1000 repeats plus the restart in onAnimationEnd keep the text animating with no end.
		animation.setRepeatCount(1000);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animation.start();
			}
		});
		isPrepared = true;
		lazyLoad();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		messageText.setAnimation(animation);
	}

	/**
	 * Called when the fragment is becoming visible to the user.
	 */
	@Override
	public void onStart() {
		super.onStart();
		animation.start();
		messageText.setAnimation(animation);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		messageText.clearAnimation();
	}

	@Override
	protected void lazyLoad() {
		// isPrepared keeps this from running before onCreateView has created messageText and the
		// animation.
		if (! isPrepared || ! isVisible) {
			return;
		}
		if (!mHasLoadedOnce) {
			animation.start();
			messageText.setAnimation(animation);
		}
	}
}
