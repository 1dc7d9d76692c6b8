/*
 * Review or reply on a forward: it holds the forward id, the ids and names of the reviewing and
 * replied-to users, the text and a creation time. It extends nothing, so none of the BaseBean
 * fields or image helpers apply.
 */
package com.ixviren.shangdao.bean;

import java.io.Serializable;
import java.util.Date;

public class ReviewForward implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private Integer id;
	
	private Integer forwardId;//转发id
	
	private Integer reviewUserId;//评论用户
	
	private String reviewUserName;

	/**
	 * Kept apart from reviewUserId; this class does not check that the two differ.
	 */
	private Integer replyUserId;//回复用户
	
	private String replyUserName;
	
	/**
	 * Epoch milliseconds; the only setter takes a Date and converts it.
	 */
	private Long createTime;
	
	private String reviewContent;
	
	
	public Integer getId() {
		return id;
	}


	public void setId(Integer id) {
		this.id = id;
	}


	public Integer getForwardId() {
		return forwardId;
	}


	public void setForwardId(Integer forwardId) {
		this.forwardId = forwardId;
	}


	public Integer getReviewUserId() {
		return reviewUserId;
	}


	public void setReviewUserId(Integer reviewUserId) {
		this.reviewUserId = reviewUserId;
	}


	public Integer getReplyUserId() {
		return replyUserId;
	}


	public void setReplyUserId(Integer replyUserId) {
		this.replyUserId = replyUserId;
	}


	public Long getCreateTime() {
		return createTime;
	}


	/**
	 * A null Date leaves the previous value, so createTime stays null until a real Date arrives.
	 */
	public void setCreateTime(Date createTime) {
		if(createTime!=null)
			this.createTime = createTime.getTime();
	}


	public String getReviewContent() {
		return reviewContent;
	}


	public void setReviewContent(String reviewContent) {
		this.reviewContent = reviewContent;
	}


	public String getReviewUserName() {
		return reviewUserName;
	}


	public void setReviewUserName(String reviewUserName) {
		this.reviewUserName = reviewUserName;
	}


	public String getReplyUserName() {
		return replyUserName;
	}


	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	
	
}
