// Stand-in for the Easemob chat SDK's EMChatManager: sign-in, options, conversations and their messages, and file download, in memory.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Everything here lives in memory for the JVM; the SDK talks to its chat server and keeps data on
 * the device.
 */
public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();

	private volatile String currentUser;
	private EMChatOptions chatOptions = new EMChatOptions();
	/** Conversations by id (a user or group id). */
	private final Map<String, EMConversation> conversations = new ConcurrentHashMap<String, EMConversation>();
	private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<MessageListener>();

	/** Told of each message that arrives, on the thread that delivers it. */
	public interface MessageListener {
		void onMessage(EMMessage message);
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Forgets every sign-in, option, conversation, group and contact (the state lives for the whole JVM). */
	public static void reset() {
		instance = new EMChatManager();
		EMGroupManager.instance = new EMGroupManager();
		EMContactManager.instance = new EMContactManager();
	}

	/** Answers on a worker thread, as the network SDK does. */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any non-empty id and password succeed; the SDK checks them with its server.
				if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
					callback.onError(-1, "empty user id or password");
					return;
				}
				currentUser = username;
				callback.onSuccess();
			}
		}).start();
	}

	public void logout() {
		currentUser = null;
	}

	void checkLoggedIn() throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("not logged in");
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** The conversations already live in memory: nothing to load. */
	public void loadAllConversations() {
	}

	public boolean clearConversation(String id) {
		EMConversation conversation = conversations.get(id);
		if (conversation == null) {
			return false;
		}
		conversation.clear();
		return true;
	}

	/** The conversation with a user or group, made empty on first use. */
	public EMConversation getConversation(String id) {
		EMConversation conversation = conversations.get(id);
		if (conversation == null) {
			conversations.putIfAbsent(id, new EMConversation());
			conversation = conversations.get(id);
		}
		return conversation;
	}

	/** Keeps the message in the conversation with its receiver. */
	public void sendMessage(EMMessage message) throws EaseMobException {
		checkLoggedIn();
		// Only stored locally; the SDK delivers the message through its server.
		getConversation(message.getTo()).addMessage(message);
	}

	/**
	 * A message from another user arrives: it goes into the conversation with its sender when it
	 * is addressed to the current user, else into the group's, and the listeners hear of it.
	 */
	public void receiveMessage(EMMessage message) {
		String id = message.getTo().equals(currentUser) ? message.getFrom() : message.getTo();
		getConversation(id).addMessage(message);
		for (MessageListener listener : messageListeners) {
			listener.onMessage(message);
		}
	}

	public void addMessageListener(MessageListener listener) {
		messageListeners.add(listener);
	}

	public void removeMessageListener(MessageListener listener) {
		messageListeners.remove(listener);
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}

	public void acceptInvitation(String username) throws EaseMobException {
		checkLoggedIn();
		// Moves the request into contacts in memory; the SDK tells its server.
		EMContactManager contacts = EMContactManager.getInstance();
		contacts.requests.remove(username);
		if (!contacts.contacts.contains(username)) {
			contacts.contacts.add(username);
		}
	}

	/** Downloads remoteUrl to localUrl on a worker thread, sending the headers and reporting progress. */
	public void downloadFile(final String remoteUrl, final String localUrl, final Map<String, String> headers,
			final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						callback.onError(code, conn.getResponseMessage());
						return;
					}
					long total = conn.getContentLengthLong();
					File file = new File(localUrl);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						long done = 0;
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							done += n;
							if (total > 0) {
								callback.onProgress((int) (done * 100 / total), "");
							}
						}
					} finally {
						out.close();
						in.close();
					}
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(-1, e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
