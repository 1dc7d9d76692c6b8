/*
 * Image attached to a forward, linked by forwarId. setImgUrl resolves the name through
 * postHanlder, so the getter returns a full URL under the post prefix.
 */
package com.ixviren.shangdao.bean;

import java.io.Serializable;

public class ForwardImg extends BeanExt implements Serializable{

	private static final long serialVersionUID = -636087909884326087L;
	
	private Integer id;
	private Integer forwarId;//转发id
	private String imgUrl;//图片
	
	
	public Integer getId() {
		
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getForwarId() {
		return forwarId;
	}
	public void setForwarId(Integer forwarId) {
		this.forwarId = forwarId;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		// Blank input stores null.
		this.imgUrl = postHanlder(imgUrl);
	}

	
}
