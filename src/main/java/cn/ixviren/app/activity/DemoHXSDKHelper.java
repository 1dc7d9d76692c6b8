/*
 * Gives the chat SDK helper a DemoHXSDKModel for its settings and keeps two in-memory contact
 * collections, which other code reads and replaces through the getters and setters.
 */
package cn.ixviren.app.activity;

import android.content.Context;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.chatuidemo.domain.User;
import com.ixviren.util.pinyin.SortModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 环信帮助类：保存内存中的好友列表，设置项由DemoHXSDKModel保存。
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	// 内存中的好友
	private Map<String, User> contactList = new HashMap<String, User>();
	// 好友联系人信息
	private List<SortModel> contactsList;

	/**
	 * Overrides the model factory so the helper's notification, sound and vibrate settings come
	 * from DemoHXSDKModel.
	 */
	@Override
	protected HXSDKModel createModel(Context context) {
		return new DemoHXSDKModel(context);
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	/**
	 * Stores the caller's map reference as is, so later changes the caller makes to that map are
	 * seen here too.
	 */
	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * Returns null until setContactsList has been called, since the field has no initial value.
	 */
	public List<SortModel> getContactsList() {
		return contactsList;
	}

	public void setContactsList(List<SortModel> contactsList) {
		this.contactsList = contactsList;
	}
}
