/*
 * Shows a bottom-anchored popup with province and city wheels built from AreaData.PROV and writes
 * "province-city" into the TextView given to the constructor. create() must run before show(),
 * since it builds the views, adapters and the PopupWindow. Turning the province wheel rebuilds the
 * city adapter and resets the city wheel to its first entry. The popup closes on confirm (after
 * writing the result), on cancel, on a touch released above the content container, or on the back
 * key.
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
import com.ixviren.util.type.AreaData;

import java.util.ArrayList;
import java.util.List;

public class PathPopupWindowDialog implements OnWheelChangedListener {

	private Context context;
	private PopupWindow popupWindow;
	private WheelView mViewProvince, mViewCity; // 省市显示控件
	private TextView mBtnConfirm, mBtnCancel; // 确认、取消按钮
	private ArrayWheelAdapter<AreaData.Area> mProvinceAdapter;
	private ArrayWheelAdapter<AreaData.Area> mCityAdapter;
	private TextView parentView;

	public PathPopupWindowDialog(Context context,TextView parentView){
		this.context = context;
		this.parentView = parentView;
	}

	public void show(){
		popupWindow.showAtLocation(parentView,Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	public PathPopupWindowDialog create(){
		/*1.填充View (初始化界面) 2.创建PopupWindow 3.PopupWindow与View建立联系*/

		View popupView = LayoutInflater.from(context).inflate(R.layout.layout_select_prov_popup, null);
		final View containerView=popupView.findViewById(R.id.container_layout);
		// Views must be found before listeners and data are attached, since both dereference the
		// wheel and button fields.
		setUpViews(popupView);
		setUpListener();
		setUpData();
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		ColorDrawable dw = new ColorDrawable(0xb0000000); 
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Same rule as the industry popup: only a touch released above the container's top
				// closes the popup, and every touch is consumed.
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
		mViewProvince = (WheelView)popupView.findViewById(R.id.mProvince);
		mViewCity = (WheelView)popupView.findViewById(R.id.mCity);
		mBtnConfirm = (TextView)popupView.findViewById(R.id.mConfirmButton);
		mBtnCancel = (TextView)popupView.findViewById(R.id.mCancelButton);
	}

	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				parentView.setText(getResultString());
				popupWindow.dismiss();
			}
		});
		mBtnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	public String getResultString () {
		StringBuffer sb = new StringBuffer();
		// The province value, a dash, then the city value; with the empty placeholder city a
		// province value "A" gives "A-".
		sb.append(mProvinceAdapter.getItem(mViewProvince.getCurrentItem()).getValue() + "-");
		sb.append(mCityAdapter.getItem(mViewCity.getCurrentItem()).getValue());
		return sb.toString();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Wheels are told apart by reference, because both report to this listener.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		}
	}

	private void setUpData() {
		mProvinceAdapter = new ArrayWheelAdapter<AreaData.Area>(context, AreaData.PROV); 
		mViewProvince.setViewAdapter(mProvinceAdapter);
		// Filling the city wheel now gives mCityAdapter a value before the first display or any
		// getResultString call.
		updateCities();
	}


	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		AreaData.Area prov = mProvinceAdapter.getItem(pCurrent);
		List<AreaData.Area> cities = prov.getChildren();
		// A single empty placeholder keeps the city list non-empty, so getItem at the current
		// index still returns an entry for provinces without children.
		if(cities == null ||  cities.size() == 0){
			cities = new ArrayList<AreaData.Area>();
			cities.add(AreaData.Area.f("", ""));
		}
		mCityAdapter = new ArrayWheelAdapter<AreaData.Area>(context, cities);
		mViewCity.setViewAdapter(mCityAdapter);
		// A new adapter is built on every province change, and the index is reset because the old
		// city index may be past the end of the new list.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	private void updateAreas() {
		// Reads the selected city's children, falling back to one empty placeholder when there are
		// none.
		int pCurrent = mViewCity.getCurrentItem();
		AreaData.Area city = mCityAdapter.getItem(pCurrent);
		List<AreaData.Area> areas = city.getChildren();
		if(areas == null || areas.size() == 0){
			areas = new ArrayList<AreaData.Area>();
			areas.add(AreaData.Area.f("", ""));
		}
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
				return false;
			}
		});

	}


}
