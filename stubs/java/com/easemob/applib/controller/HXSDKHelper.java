// Stand-in for the Easemob applib's HXSDKHelper: the app's chat helper singleton, keeping the HX id, password and model.
package com.easemob.applib.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.EMChatManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class HXSDKHelper {
	public interface HXSyncListener {
		void onSyncSucess(boolean success);
	}

	private static final String PREF_HX_ID = "hx_id";
	private static final String PREF_PASSWORD = "hx_password";

	private static HXSDKHelper me;

	private SharedPreferences prefs;
	private String hxId;
	private String password;
	private HXSDKModel hxModel;
	private final List<HXSyncListener> syncContactsListeners = new CopyOnWriteArrayList<HXSyncListener>();

	/** The helper made last is the one getInstance gives. */
	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/** Reads the stored id and password and makes the model. */
	public void onInit(Context context) {
		// Only reads the stored id and password; applib's onInit also starts the chat SDK and its
		// listeners.
		prefs = context.getSharedPreferences("hxsdk", Context.MODE_PRIVATE);
		hxId = prefs.getString(PREF_HX_ID, null);
		password = prefs.getString(PREF_PASSWORD, null);
		hxModel = createModel(context);
	}

	protected abstract HXSDKModel createModel(Context context);

	public HXSDKModel getModel() {
		return hxModel;
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		prefs.edit().putString(PREF_HX_ID, hxId).commit();
		this.hxId = hxId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		prefs.edit().putString(PREF_PASSWORD, password).commit();
		this.password = password;
	}

	public void addSyncContactListener(HXSyncListener listener) {
		if (!syncContactsListeners.contains(listener)) {
			syncContactsListeners.add(listener);
		}
	}

	public void removeSyncContactListener(HXSyncListener listener) {
		syncContactsListeners.remove(listener);
	}

	public void logout(EMCallBack callback) {
		// Calls back at once on this thread; applib logs out through the SDK, which answers
		// asynchronously.
		EMChatManager.getInstance().logout();
		callback.onSuccess();
	}
}
