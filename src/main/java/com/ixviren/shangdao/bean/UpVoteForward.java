/*
 * Serializable holder of one user name, read through a getter only, shaped like Collect.
 */
package com.ixviren.shangdao.bean;

import java.io.Serializable;

/**
 * 点赞了动态的用户
 */
public class UpVoteForward implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;

	public String getUserName() {
		return userName;
	}
}
