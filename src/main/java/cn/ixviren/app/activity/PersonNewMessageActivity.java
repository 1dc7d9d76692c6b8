/*
 * Lets the user switch new-message notifications, sound and vibration on or off. onCreate first
 * copies the three saved values from the chat helper's model into the checkboxes, then attaches
 * the change listeners. Each listener updates the shared chat options object, pushes it back to
 * the chat manager and saves the same flag in the model. The rows only flip their checkbox, so a
 * row tap and a direct checkbox tap reach the same listener.
 */
package cn.ixviren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ixviren.app.R;
import cn.ixviren.app.base.BaseActivity;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixviren.util.AlertUtil;

//新消息提醒
@ContentView(R.layout.activity_person_newmessage)
public class PersonNewMessageActivity extends BaseActivity {
	@ViewInject(R.id.llacpet_newMessage)RelativeLayout llAccept;
	@ViewInject(R.id.llSound_shoct)LinearLayout detialSetting;
	@ViewInject(R.id.llsound)RelativeLayout llSound;
	@ViewInject(R.id.llShock)RelativeLayout mllShock;
	@ViewInject(R.id.checkButton1)CheckBox checkButton1;
	@ViewInject(R.id.soundTb)CheckBox soundTb;
	@ViewInject(R.id.shockTb)CheckBox shockTb;
	DemoHXSDKModel model;
	private EMChatOptions chatOptions;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initActionBar(getResources().getString(R.string.setting_new_message));
		initView();
		// Listeners are attached after initView sets the initial checked states, so loading the
		// saved values does not write them back or show the warning toast.
		listenerCompoundButton();
	}

	private void initView() {
		// One options object is fetched here and changed in place by every listener. Each change
		// is applied by handing the whole object back through setChatOptions.
		chatOptions = EMChatManager.getInstance().getChatOptions();	
		model = (DemoHXSDKModel) HXSDKHelper.getInstance().getModel();
		// The sound and vibration group is only shown while notifications are enabled.
		if (model.getSettingMsgNotification()) {
			checkButton1.setChecked(true);
			detialSetting.setVisibility(View.VISIBLE);
		} else {
			checkButton1.setChecked(false);
			detialSetting.setVisibility(View.GONE);
		}
		if (model.getSettingMsgSound()) {
			soundTb.setChecked(true);
		} else {
			soundTb.setChecked(false);
		}
		if (model.getSettingMsgVibrate()) {
			shockTb.setChecked(true);
		} else {
			shockTb.setChecked(false);
		}
	}

	private void listenerCompoundButton() {
		checkButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The toast is shown only when notifications are turned off.
				if (isChecked) {
					detialSetting.setVisibility(View.VISIBLE);
					chatOptions.setNotificationEnable(true);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgNotification(true);
				} else {
					detialSetting.setVisibility(View.GONE);
					AlertUtil.toastText("关闭系统提示后您将无法收到新消息");
					chatOptions.setNotificationEnable(false);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgNotification(false);
				}
			}
		});
		soundTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {                                  //点击选中后触发
					chatOptions.setNoticeBySound(true);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgSound(true);
				} else {                                         //未选中时触发
					chatOptions.setNoticeBySound(false);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgSound(false);
				}
			}
		});
		shockTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  //震动开关
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					chatOptions.setNoticedByVibrate(true);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(true);
				} else {
					chatOptions.setNoticedByVibrate(false);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(false);
				}
			}
		});
	}

	/**
	 * Flipping the checkbox triggers its change listener, which saves the new setting.
	 */
	@OnClick(R.id.llacpet_newMessage)public void AcceptClick(View v){
		checkButton1.setChecked(!checkButton1.isChecked());
	}
	@OnClick(R.id.llsound)public void llsoundClick(View v){
		soundTb.setChecked(!soundTb.isChecked());
	}
	@OnClick(R.id.llShock)public void shockTbClick(View v){
		shockTb.setChecked(!shockTb.isChecked());
	}
}
