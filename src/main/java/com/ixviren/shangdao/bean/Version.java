/*
 * Serializable pair of a version string and a url, read through getters only.
 */
package com.ixviren.shangdao.bean;

import java.io.Serializable;

/**
 * 应用版本
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;

	private String version;
	private String url;

	public String getVersion() {
		return version;
	}
	public String getUrl() {
		return url;
	}
}
