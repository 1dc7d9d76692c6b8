// Stand-in for the Easemob applib's HXSDKModel: the app's stored chat settings, which the app's model implements.
package com.easemob.applib.model;

public abstract class HXSDKModel {
	public abstract void setSettingMsgNotification(boolean enable);

	public abstract void setSettingMsgSound(boolean enable);

	public abstract void setSettingMsgVibrate(boolean enable);
}
