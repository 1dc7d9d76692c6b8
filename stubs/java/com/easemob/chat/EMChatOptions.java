// Stand-in for the Easemob chat SDK's EMChatOptions: the notification settings of the chat service.
package com.easemob.chat;

import java.util.List;

public class EMChatOptions {
	private List<String> receiveNoNotifyGroup;
	private List<String> usersOfNotificationDisabled;
	private boolean notificationEnable = true;
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;

	public List<String> getReceiveNoNotifyGroup() {
		return receiveNoNotifyGroup;
	}

	public void setReceiveNotNoifyGroup(List<String> groups) {
		receiveNoNotifyGroup = groups;
	}

	public List<String> getUsersOfNotificationDisabled() {
		return usersOfNotificationDisabled;
	}

	public void setUsersOfNotificationDisabled(List<String> users) {
		usersOfNotificationDisabled = users;
	}

	public void setNotificationEnable(boolean enable) {
		notificationEnable = enable;
	}

	public void setNoticeBySound(boolean sound) {
		noticeBySound = sound;
	}

	public void setNoticedByVibrate(boolean vibrate) {
		noticedByVibrate = vibrate;
	}
}
