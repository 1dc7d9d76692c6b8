// Stand-in for the Easemob chat SDK's EMGroupManager: the current user's groups, kept in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMGroupManager {
	static EMGroupManager instance = new EMGroupManager();

	private final Map<String, EMGroup> groups = new ConcurrentHashMap<String, EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Registers a group made through the backend replacement, the owner first among its members. */
	public EMGroup createGroup(String groupId, String owner, List<String> members) {
		EMGroup group = new EMGroup(groupId, owner);
		group.members.add(owner);
		for (String member : members) {
			if (!group.members.contains(member)) {
				group.members.add(member);
			}
		}
		groups.put(groupId, group);
		return group;
	}

	public EMGroup getGroup(String groupId) {
		return groupId == null ? null : groups.get(groupId);
	}

	/** The groups already live in memory: nothing to fetch. */
	public void loadAllGroups() {
	}

	public void exitFromGroup(String groupId) throws EaseMobException {
		// Only changes memory; the SDK asks its server to remove the user.
		EMGroup group = find(groupId);
		group.members.remove(EMChatManager.getInstance().getCurrentUser());
		groups.remove(groupId);
	}

	public void exitAndDeleteGroup(String groupId) throws EaseMobException {
		// Only forgets the group here; the SDK deletes it on its server.
		find(groupId);
		groups.remove(groupId);
	}

	public void blockGroupMessage(String groupId) throws EaseMobException {
		EMGroup group = find(groupId);
		if (group.getOwner().equals(EMChatManager.getInstance().getCurrentUser())) {
			throw new EaseMobException("the owner cannot block the group");
		}
		group.msgBlocked = true;
	}

	public void unblockGroupMessage(String groupId) throws EaseMobException {
		find(groupId).msgBlocked = false;
	}

	public void removeUserFromGroup(String groupId, String username) throws EaseMobException {
		find(groupId).members.remove(username);
	}

	private EMGroup find(String groupId) throws EaseMobException {
		EMGroup group = getGroup(groupId);
		if (group == null) {
			throw new EaseMobException("group not found: " + groupId);
		}
		return group;
	}
}
