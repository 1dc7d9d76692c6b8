/*
 * Serializable industry node whose children hold nested industries of the same type, forming a
 * tree; GridViewAdapter shows one level's industry text.
 */
package com.ixviren.shangdao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 行业，含子行业
 */
public class Industry implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String industry;
	private List<Industry> children;

	public Integer getId() {
		return id;
	}
	public String getIndustry() {
		return industry;
	}
	public List<Industry> getChildren() {
		return children;
	}
}
