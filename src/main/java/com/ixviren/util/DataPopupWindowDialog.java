/*
 * Date picker shown as a bottom popup with cyclic year, month and day wheels. Its confirm button
 * writes a number of years into the given TextView. create must run before show: it inflates the
 * layout, finds the wheels, fills them with today's date, wires the buttons and builds the
 * PopupWindow. The year and month wheel listeners rebuild the day wheel's range to fit the chosen
 * month, including February in leap years. The year listener also records the picked year in
 * year_num, which getResultString compares with the year the wheels opened on.
 */
package com.ixviren.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixviren.app.R;

import com.ixviren.util.kankan.OnWheelChangedListener;
import com.ixviren.util.kankan.WheelView;
import com.ixviren.util.kankan.adapters.NumericWheelAdapter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 日期选择
 */
public class DataPopupWindowDialog {
	private Context context;

	private PopupWindow popupWindow;
	/**
	 * The popup is anchored to this view, and the confirm result is written into it.
	 */
	private TextView parentView;
	private int currentYear;
	private int currentMonth;
	private WheelView mViewYear;
	private WheelView mViewMoth;
	private WheelView mViewDay;
	private TextView mBtnConfirm;
	private TextView mBtnCancel;

	public void show() {
		// Throws NullPointerException if create has not run, because popupWindow is only assigned
		// there.
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	public DataPopupWindowDialog(Context context, TextView parentView) {
		this.context = context;
		this.parentView = parentView;
	}

	/**
	 * 初始化，须在show()之前调用
	 */
	public DataPopupWindowDialog create() {
		final View popupView = LayoutInflater.from(context).inflate(
				R.layout.layout_date_selector, null);

		// 点击空白区域关闭窗口
		final View containerView = popupView.findViewById(R.id.container_layout);
		// The views must be found before setUpData and setUpListener, which both use the wheel and
		// button fields.
		setUpViews(popupView);
		setUpData();
		setUpListener();
		// The final true makes the popup focusable from the start. The setFocusable call below
		// repeats that setting.
		popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.anim_enterorout_window);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// Handles a tap on the dimmed area above the picker. On finger up, a y above the
		// container's top edge dismisses the popup. For example, with a container top of 300, a
		// release at y = 120 closes it and a release at y = 450 does not. Returning true consumes
		// every touch on the root view.
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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

	/**
	 * 初始化View
	 */
	private void setUpViews(View popupView) {
		mViewYear = (WheelView) popupView.findViewById(R.id.mYear);
		mViewMoth = (WheelView) popupView.findViewById(R.id.mMoth);
		mViewDay = (WheelView) popupView.findViewById(R.id.mDay);
		mBtnConfirm = (TextView) popupView.findViewById(R.id.mConfirm);
		mBtnCancel = (TextView) popupView.findViewById(R.id.mCancel);
	}

	/**
	 * 初始化监听
	 */
	private void setUpListener() {
		// 确定
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Writes the year difference into the anchor view, not the picked date.
				parentView.setText(getResultString());
				popupWindow.dismiss();
			}
		});
		// 取消
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	// 输出所选年份距今的年数
	public String getResultString() {
		// Returns currentYear - year_num, clamped to 0. year_num stays 0 until the year wheel
		// changes, so an untouched wheel gives currentYear - currentYear = 0. A wheel index of 55
		// sets year_num to 1935 + 55 = 1990, so the result is currentYear - 1990. A year after
		// currentYear gives a negative number, which becomes 0. Moving only the month or day wheel
		// does not affect the result.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int mon = calendar.get(Calendar.MONTH);

		Log.i("TAG", String.valueOf(year));
		if (year_num == 0) {
			year_num = currentYear;
		}
		int num = currentYear - year_num;
		if (num < 0) {
			num = 0;
		}
		Log.i("TAG", "当前年份+" + year_num);

		Log.i("TAG", String.valueOf(num));
		return String.valueOf(num);
	}

	private int year_num;
	/**
	 * END_YEAR is fixed when the dialog object is created, as the current calendar year then.
	 * START_YEAR is the first entry of the year wheel, so wheel index i means year START_YEAR + i.
	 */
	private int START_YEAR = 1935, END_YEAR = Calendar.getInstance().get(Calendar.YEAR);

	/**
	 * 初始化滚轮数据
	 */
	private void setUpData() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);

		// 添加大小月月份并将其转换为list,方便之后的判断
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		mViewYear.setViewAdapter(new NumericWheelAdapter(context, START_YEAR,
				END_YEAR));

		mViewYear.setCyclic(true);
		// Converts the year to a wheel index. For example, a current year of 1935 + 89 sits at
		// index 89.
		mViewYear.setCurrentItem(year - START_YEAR);

		mViewMoth.setViewAdapter(new NumericWheelAdapter(context, 1, 12));
		mViewMoth.setCyclic(true);
		// Calendar.MONTH is zero-based, which matches the wheel index for values 1 to 12 directly.
		mViewMoth.setCurrentItem(month);

		mViewDay.setCyclic(true);
		// The day range comes from the one-based month number. It is 31 for the months in list_big
		// and 30 for those in list_little. Only February falls through to the leap-year check.
		if (list_big.contains(String.valueOf(month + 1))) {
			mViewDay.setViewAdapter(new NumericWheelAdapter(context, 1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			mViewDay.setViewAdapter(new NumericWheelAdapter(context, 1, 30));
		} else {
			// A year is a leap year if it divides by 4 but not by 100, or if it divides by 400. So
			// 1936 and 2000 give 29 days, and 1900 gives 28.
			if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))
				mViewDay.setViewAdapter(new NumericWheelAdapter(context, 1, 29));
			else
				mViewDay.setViewAdapter(new NumericWheelAdapter(context, 1, 28));
		}
		// Day wheel indices are zero-based, so day d sits at index d - 1.
		mViewDay.setCurrentItem(day - 1);

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// This field is what getResultString uses as the picked year.
				year_num = START_YEAR + newValue;
				// 判断大小月及是否闰年,用来确定"日"的数据

				if (list_big.contains(String.valueOf(mViewMoth.getCurrentItem() + 1))) {
					mViewDay.setViewAdapter(new NumericWheelAdapter(context, 1,
							31));
				} else if (list_little.contains(String.valueOf(mViewMoth
						.getCurrentItem() + 1))) {
					mViewDay.setViewAdapter(new NumericWheelAdapter(context, 1,
							30));
				} else {
					if (((year_num % 4 == 0) && (year_num % 100 != 0))
							|| (year_num % 400 == 0))
						mViewDay.setViewAdapter(new NumericWheelAdapter(
								context, 1, 29));
					else
						mViewDay.setViewAdapter(new NumericWheelAdapter(
								context, 1, 28));
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Converts the zero-based wheel index back to a month number 1 to 12. February's
				// length is checked against the year wheel's current position.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					mViewDay.setViewAdapter(new NumericWheelAdapter(context, 1,
							31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					mViewDay.setViewAdapter(new NumericWheelAdapter(context, 1,
							30));
				} else {
					if (((mViewYear.getCurrentItem() + START_YEAR) % 4 == 0 && (mViewYear
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (mViewYear.getCurrentItem() + START_YEAR) % 400 == 0)
						mViewDay.setViewAdapter(new NumericWheelAdapter(
								context, 1, 29));
					else
						mViewDay.setViewAdapter(new NumericWheelAdapter(
								context, 1, 28));
				}
			}
		};

		// The listeners are attached only after the initial positions above are set.
		mViewYear.addChangingListener(wheelListener_year);
		mViewMoth.addChangingListener(wheelListener_month);

		// Records the year and month the wheels opened on. getResultString measures against
		// currentYear.
		currentYear = mViewYear.getCurrentItem() + START_YEAR;
		currentMonth = mViewMoth.getCurrentItem();
	}

	private void setBackListener(View view) {
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						popupWindow.dismiss();
					}
				}
				// Returning false lets the back key event continue to other handlers after the
				// dismiss.
				return false;
			}
		});
	}
}
