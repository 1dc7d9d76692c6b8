/*
 * Drop-down menu of three items; each item starts its own activity and then closes the menu. The
 * constructor inflates the menu, sizes and styles the window and wires the item clicks.
 * showPopupWindow opens the menu if it is hidden and closes it if it is showing.
 */
package cn.ixviren.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.ixviren.app.R;
import cn.ixviren.app.activity.AddContactActivity;
import cn.ixviren.app.activity.SelectFriendsActivity;
import cn.ixviren.app.zx.CaptureActivity;

/**
 * 点击加号弹出的 弹出框
 */
public class MorePopWindow extends PopupWindow {
	private View conentView;
	private Activity context;

	public MorePopWindow(final Activity context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.more_popup_dialog, null);

		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(conentView);
		// Width is a third of the display width plus 5 px; on a display 1080 px wide that is 360 +
		// 5 = 365.
		setWidth(w/3 + 5);
		setHeight(LayoutParams.WRAP_CONTENT);
		// The popup is focusable, so it receives touches and the Back key. Because outside touches
		// are enabled, a tap elsewhere dismisses it.
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// A non-null background lets outside touches dismiss the popup on older platforms.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.AnimationPreview);
		initListener(conentView);
	}
	
	/**
	 * 初始化事件
	 * @param conentview
	 */
	private void initListener(View conentview) {
		conentview.findViewById(R.id.saosao).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				context.startActivity(new Intent(context, CaptureActivity.class));
				dismiss();
			}
		});
		conentview.findViewById(R.id.add_friend).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				context.startActivity(new Intent(context, AddContactActivity.class));
				dismiss();
			}
		});
		conentview.findViewById(R.id.start_group_chat).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				context.startActivity(new Intent(context, SelectFriendsActivity.class));
				dismiss();
			}
		});
	}
	
	/**
	 * 显示更多弹出窗口
	 * 
	 * @param plus
	 */
	public void showPopupWindow(LinearLayout plus) {
		if (!isShowing()) {
			// The x offset is half of the anchor's declared layout width. A match_parent (-1) or
			// wrap_content (-2) width therefore gives an offset of 0 or -1 px. The menu sits 10 px
			// below the anchor.
			showAsDropDown(plus, plus.getLayoutParams().width/2,10);
		} else {
			dismiss();
		}
	}
}
