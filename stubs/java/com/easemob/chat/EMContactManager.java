// Stand-in for the Easemob chat SDK's EMContactManager: contact requests, contacts and the black list, in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMContactManager {
	static EMContactManager instance = new EMContactManager();

	/** Requests by user name, with their reason. */
	final Map<String, String> requests = new ConcurrentHashMap<String, String>();
	final List<String> contacts = new CopyOnWriteArrayList<String>();
	private final List<String> blackList = new CopyOnWriteArrayList<String>();

	public static EMContactManager getInstance() {
		return instance;
	}

	public List<String> getBlackListUsernames() {
		return blackList;
	}

	public void addContact(String toUsername, String reason) throws EaseMobException {
		// Only records the request; the SDK sends it to the user through its server.
		EMChatManager.getInstance().checkLoggedIn();
		requests.put(toUsername, reason);
	}
}
