/*
 * Read-only record of one post: author name and position, text, creation time, lists of images,
 * reviews, upvotes and collectors, their counts, and two check values plus a collect id. Every
 * field is boxed or a list, so any of them may be null.
 */
package com.ixviren.shangdao.bean;

import java.util.List;

/**
 * 进步圈的一条动态
 */
public class Forward extends BeanExt {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String userName;
	private String position;
	private String content;
	private Long createTime;
	private List<ForwardImg> forwardImgList;
	private List<ReviewForward> reviewForwardList;
	private List<UpVoteForward> upVoteForwardList;
	private List<Collect> collectUserNameList;
	/**
	 * Nothing here keeps these counts equal to the sizes of their lists; each is read as stored.
	 */
	private Integer reviewForwardCount;
	private Integer upVoteForwardCount;
	/**
	 * These are Integers, not booleans, so callers compare values and must allow for null.
	 */
	private Integer checkCollect;
	private Integer checkUpVoteForward;
	private Integer collectId;

	public Integer getId() {
		return id;
	}
	public String getUserName() {
		return userName;
	}
	public String getPosition() {
		return position;
	}
	public String getContent() {
		return content;
	}
	public Long getCreateTime() {
		return createTime;
	}
	public List<ForwardImg> getForwardImgList() {
		return forwardImgList;
	}
	public List<ReviewForward> getReviewForwardList() {
		return reviewForwardList;
	}
	public List<UpVoteForward> getUpVoteForwardList() {
		return upVoteForwardList;
	}
	public List<Collect> getCollectUserNameList() {
		return collectUserNameList;
	}
	public Integer getReviewForwardCount() {
		return reviewForwardCount;
	}
	public Integer getUpVoteForwardCount() {
		return upVoteForwardCount;
	}
	public Integer getCheckCollect() {
		return checkCollect;
	}
	public Integer getCheckUpVoteForward() {
		return checkUpVoteForward;
	}
	public Integer getCollectId() {
		return collectId;
	}
}
