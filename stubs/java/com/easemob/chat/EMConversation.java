// Stand-in for the Easemob chat SDK's EMConversation: the messages exchanged with one user or group, in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {
	private final List<EMMessage> messages = new CopyOnWriteArrayList<EMMessage>();

	/** A copy, oldest first. */
	public List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	void addMessage(EMMessage message) {
		messages.add(message);
	}

	void clear() {
		messages.clear();
	}
}
