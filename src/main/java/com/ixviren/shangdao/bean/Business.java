/*
 * Read-only pair of a boxed type code and its text; either may be null.
 */
package com.ixviren.shangdao.bean;

import java.io.Serializable;

/**
 * 公司的采购或销售标签，type 1 采购，2 销售
 */
public class Business implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer type;
	private String text;

	public Integer getType() {
		return type;
	}
	public String getText() {
		return text;
	}
}
