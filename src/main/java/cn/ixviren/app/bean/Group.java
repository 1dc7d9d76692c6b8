/*
 * Plain holder for a group's data with a getter and setter per field; nothing is checked or
 * copied, so any value, null included, is stored and returned as given.
 */
package cn.ixviren.app.bean;

/**
 * 群组或茶馆
 */
public class Group {

	private String id;
	/**
	 * Kept apart from id; nothing in this class ties the two ids together.
	 */
	private String groupId; // 环信群id
	private String num;
	private String groupName;
	private String headPic;
	private String desc;
	private String status;
	private String owner;
	private String theme;
	/**
	 * open and forbidden read false and ownerId reads 0 until set, while every String field stays
	 * null.
	 */
	private boolean open;
	private boolean forbidden; // 被茶馆拉黑
	/**
	 * ownerId is a primitive int, unlike owner, which is a String; the class never relates the
	 * two.
	 */
	private int ownerId;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getHeadPic() {
		return headPic;
	}
	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public boolean isOpen() {
		return open;
	}
	public void setOpen(boolean open) {
		this.open = open;
	}
	public boolean isForbidden() {
		return forbidden;
	}
	public void setForbidden(boolean forbidden) {
		this.forbidden = forbidden;
	}
	public int getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}
}
