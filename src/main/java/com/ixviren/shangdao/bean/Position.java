/*
 * Serializable pair of a boxed id and a position name, read through getters only.
 */
package com.ixviren.shangdao.bean;

import java.io.Serializable;

/**
 * 职位
 */
public class Position implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String position;

	public Integer getId() {
		return id;
	}
	public String getPosition() {
		return position;
	}
}
