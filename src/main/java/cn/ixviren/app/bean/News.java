/*
 * One news item with time, text, image and link plus child items of the same type, so items nest;
 * getChild returns the stored list, null when unset.
 */
package cn.ixviren.app.bean;

import java.util.List;

/**
 * 资讯：一条头条及其下的子资讯
 */
public class News {

	private Long publishTime;
	private String text;
	private String image;
	private String url;
	private List<News> child;

	public Long getPublishTime() {
		return publishTime;
	}
	public String getText() {
		return text;
	}
	public String getImage() {
		return image;
	}
	public String getUrl() {
		return url;
	}
	public List<News> getChild() {
		return child;
	}
}
