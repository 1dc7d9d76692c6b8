/*
 * Shows a bottom-anchored popup holding one wheel of fixed industry names and writes the selected
 * name into the TextView given to the constructor. create() must run before show(), because it
 * inflates the layout, wires views, listeners and the adapter, and builds the PopupWindow that
 * show() uses; calling show() first finds popupWindow null. The popup closes on the confirm
 * button, on a touch released above the content container, or on the back key.
 */
package com.ixviren.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixviren.app.R;

import com.ixviren.util.kankan.OnWheelChangedListener;
import com.ixviren.util.kankan.WheelView;
import com.ixviren.util.kankan.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class IndustryPopupWindowDialog implements OnWheelChangedListener {

	private Context context;
	private PopupWindow popupWindow;
	private TextView mBtnConfirm; // 确认按钮
	private ArrayWheelAdapter<String> mIndustryAdapter;
	private WheelView mViewIndustry; // 行业选择控件
	private List<String> industries;

	/**
	 * Entries shown in the wheel, in this order; setUpData copies them into industries for the
	 * adapter.
	 */
	private String industryNames[] =  { "互联网","房地产","李明你个大屌丝" };
	private TextView parentView;

	/**
	 * Only stores references; parentView is both the anchor for showAtLocation and the view that
	 * receives the chosen text.
	 */
	public IndustryPopupWindowDialog(Context context,TextView parentView){
		this.context = context;
		this.parentView = parentView;
	}

	public void show(){
		popupWindow.showAtLocation(parentView,Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	public IndustryPopupWindowDialog create(){


		View popupView = LayoutInflater.from(context).inflate(R.layout.layout_select_industry, null);
		final View containerView=popupView.findViewById(R.id.container_layout);
		// setUpViews has to come first, because setUpListener and setUpData dereference
		// mViewIndustry and mBtnConfirm.
		setUpViews(popupView);
		setUpListener();
		setUpData();
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// Translucent black background (alpha 0xb0) behind the popup content.
		ColorDrawable dw = new ColorDrawable(0xb0000000); 
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.anim_enterorout_window);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A touch released above containerView's top, in the dimmed strip over the panel,
				// closes the popup; returning true consumes every touch on the popup view.
				int height = containerView.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});
		setBackListener(popupView);
		return this;
	}

	private void setUpViews(View popupView) {
		mViewIndustry = (WheelView)popupView.findViewById(R.id.mIndustry);
		mBtnConfirm = (TextView)popupView.findViewById(R.id.mConfirmButt);
	}

	private void setUpListener() {
		// 添加change事件
		mViewIndustry.addChangingListener(this);
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				parentView.setText(getResultString());
				popupWindow.dismiss();
			}
		});
	}

	public String getResultString () {
		// Reads the adapter entry at the wheel's current index, so it works only after create()
		// has set both.
		return mIndustryAdapter.getItem(mViewIndustry.getCurrentItem());
	}

	/**
	 * The single wheel has nothing depending on it, so scroll changes need no handling.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	}

	private void setUpData() {
		industries =new ArrayList<String>();
		for(int i=0; i< industryNames.length;i++){
			industries.add(industryNames[i]);
		}
		mIndustryAdapter = new ArrayWheelAdapter<String>(context, industries); 
		mViewIndustry.setViewAdapter(mIndustryAdapter);
	}




	//返回事件
	private void setBackListener(View view){
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
						popupWindow.dismiss();
					}
				}
				// Returning false leaves the key event unconsumed after closing on back-key down.
				return false;
			}
		});

	}


}
