/*
 * Shared instance giving a fixed image server base and folder prefixes; the base and every prefix
 * end in a slash, so they join by plain concatenation.
 */
package com.ixviren.shangdao.config.configuration;

/**
 * 图片服务器地址及各类图片的路径前缀
 */
public class Configuration {

	private static final Configuration configuration = new Configuration();

	public static Configuration getConfiguration() {
		return configuration;
	}

	public String getImageUrl() {
		return "http://203.0.113.10:8090/upload/";
	}

	public String getPrefixAvatar() {
		return "avatar/";
	}

	public String getPrefixBgImg() {
		return "bg/";
	}

	public String getPrefixCompany() {
		return "company/";
	}

	public String getPrefixPost() {
		return "post/";
	}
}
