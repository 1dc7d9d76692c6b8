/*
 * Serializable holder for one contact row. Every field is read and written through plain getters
 * and setters, with no checks and only Java's defaults: null strings, false and 0.
 */
package com.ixviren.util.pinyin;

import java.io.Serializable;

/**
 * 联系人列表的一行：好友、群成员或新朋友，按拼音首字母排序
 */
public class SortModel implements Serializable {

	/**
	 * Declared explicitly so the serialized stream identity does not depend on a hash computed
	 * from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String EMId;
	private String name;
	private String headPic;
	private String company;
	private String job;
	/**
	 * PinyinComparator calls equals on this value, so it must be set before sorting; "#" makes the
	 * row sort last.
	 */
	private String sortLetters; // 拼音首字母
	private String friendId;
	private boolean friendVerify; // 是否已验证为好友
	private boolean apply; // 是否为主动添加
	private boolean selected;
	/**
	 * The default 0 is none of the listed roles.
	 */
	private int roleid; // 群角色：1 群主，2 管理员，3 成员

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getEMId() {
		return EMId;
	}
	public void setEMId(String eMId) {
		EMId = eMId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHeadPic() {
		return headPic;
	}
	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public String getFriendId() {
		return friendId;
	}
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
	public boolean isFriendVerify() {
		return friendVerify;
	}
	public void setFriendVerify(boolean friendVerify) {
		this.friendVerify = friendVerify;
	}
	public boolean isApply() {
		return apply;
	}
	public void setApply(boolean apply) {
		this.apply = apply;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public int getRoleid() {
		return roleid;
	}
	public void setRoleid(int roleid) {
		this.roleid = roleid;
	}
}
