/*
 * Each setter writes one boolean under a fixed key in the private "hxSetting" preferences file and
 * commits, and the matching getter reads the same key. A value saved by a setter is seen by the
 * next read, and a key that was never written reads as true.
 */
package cn.ixviren.app.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.applib.model.HXSDKModel;

/**
 * 新消息提醒设置：通知、声音、震动，保存在SharedPreferences中，默认全部开启。
 */
public class DemoHXSDKModel extends HXSDKModel {
	/**
	 * Key names inside the preferences file; renaming one leaves the old saved choice unread, and
	 * the setting goes back to its default.
	 */
	private static final String PREF_NOTIFICATION = "setting_msg_notification";
	private static final String PREF_SOUND = "setting_msg_sound";
	private static final String PREF_VIBRATE = "setting_msg_vibrate";

	private SharedPreferences sp;

	public DemoHXSDKModel(Context context) {
		sp = context.getSharedPreferences("hxSetting", Context.MODE_PRIVATE);
	}

	public boolean getSettingMsgNotification() {
		return sp.getBoolean(PREF_NOTIFICATION, true);
	}

	@Override
	public void setSettingMsgNotification(boolean enable) {
		// commit writes synchronously and blocks the caller until the write finishes, unlike
		// apply.
		sp.edit().putBoolean(PREF_NOTIFICATION, enable).commit();
	}

	public boolean getSettingMsgSound() {
		return sp.getBoolean(PREF_SOUND, true);
	}

	@Override
	public void setSettingMsgSound(boolean enable) {
		sp.edit().putBoolean(PREF_SOUND, enable).commit();
	}

	public boolean getSettingMsgVibrate() {
		return sp.getBoolean(PREF_VIBRATE, true);
	}

	@Override
	public void setSettingMsgVibrate(boolean enable) {
		sp.edit().putBoolean(PREF_VIBRATE, enable).commit();
	}
}
