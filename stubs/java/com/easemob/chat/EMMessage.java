// Stand-in for the Easemob chat SDK's EMMessage: one chat message, its sender, its receiver (a user or group id) and its body.
package com.easemob.chat;

public class EMMessage {
	private final String from;
	private final String to;
	private final MessageBody body;

	public EMMessage(String from, String to, MessageBody body) {
		this.from = from;
		this.to = to;
		this.body = body;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public MessageBody getBody() {
		return body;
	}
}
