/*
 * Adds a boxed id and count to BeanExt; both are read-only here and may be null.
 */
package com.ixviren.shangdao.bean;

/**
 * 联系人标签
 */
public class Tag extends BeanExt {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer count;

	public Integer getId() {
		return id;
	}
	public Integer getCount() {
		return count;
	}
}
