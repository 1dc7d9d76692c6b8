// Stand-in for the Easemob chat SDK's EMGroup: one chat group, its owner and members.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String groupId;
	private final String owner;
	final List<String> members = new ArrayList<String>();
	boolean msgBlocked;

	EMGroup(String groupId, String owner) {
		this.groupId = groupId;
		this.owner = owner;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getOwner() {
		return owner;
	}
}
