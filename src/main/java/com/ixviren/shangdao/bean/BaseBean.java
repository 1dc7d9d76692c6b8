/*
 * Serializable base for the bean classes: it holds identity fields plus two timestamps kept as
 * epoch milliseconds. It also supplies static helpers that turn a stored image name into a full
 * URL, made of the configured image URL, a per-kind path prefix and the name. Setters that take a
 * Date or an image name convert the value on the way in, so the getters return the converted
 * value.
 */
package com.ixviren.shangdao.bean;

import com.ixviren.shangdao.config.configuration.Configuration;

import java.io.Serializable;
import java.util.Date;

public class BaseBean implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Separate from imid below: getIMId and getImid read different fields, and setting one leaves
	 * the other unchanged.
	 */
	private String IMId;
	
	private Long createdtime;
	
	private String userIMId;
	
	private String avatar; 

	private Long date;
	
	private Integer userId;
	private String imid;
	
	private String friendIMId;
	
	public String getFriendIMId() {
		return friendIMId;
	}

	public void setFriendIMId(String friendIMId) {
		this.friendIMId = friendIMId;
	}
	
	public String getIMId() {
		return IMId;
	}

	public void setIMId(String iMId) {
		IMId = iMId;
	}

	public Long getCreatedtime() {
		return createdtime;
	}

	/**
	 * A null Date leaves the previous value in place, while the Long overload below assigns
	 * directly, null included.
	 */
	public void setCreatedtime(Date createdtime) {
		if(createdtime!=null)
			this.createdtime = createdtime.getTime();
	}

	public String getUserIMId() {
		return userIMId;
	}

	public void setUserIMId(String userIMId) {
		this.userIMId = userIMId;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * Stores the resolved URL, so getAvatar returns it; passing a value that already starts with
	 * http keeps it as is.
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatarHanlder(avatar);
	}

	public void setCreatedtime(Long createdtime) {
		this.createdtime = createdtime;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Date date) {
		if(date!=null)
			this.date = date.getTime();
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getImid() {
		return imid;
	}

	public void setImid(String imid) {
		this.imid = imid;
	}

	/**
	 * Prefixes a relative image name with the image server URL and the given type path;
	 * absolute http(s) names are returned unchanged, blank names become null.
	 */
	protected static String imageHanlder(String imgeName,String type){
		
		if(null==imgeName||"".equals(imgeName.trim())){
			return null;
		}
		// An indexOf result of 0 means the name starts with http, which also covers https. The
		// match is case-sensitive, and a non-blank name is used untrimmed.
		if(imgeName.indexOf("http")==0){
			return imgeName;
		}else{
		
			if(type==null||"".equals(type.trim())){
				imgeName = Configuration.getConfiguration().getImageUrl() + imgeName;
			}else{
				imgeName = Configuration.getConfiguration().getImageUrl() + type + imgeName;
			}
			return imgeName;
		}
		
	}
	
	
	protected static String avatarHanlder(String imgeName){
		return imageHanlder(imgeName,Configuration.getConfiguration().getPrefixAvatar());
	}
	protected static String bgImgHanlder(String imgeName){
		return imageHanlder(imgeName,Configuration.getConfiguration().getPrefixBgImg());
	}
	
	protected static String compnayHanlder(String imgeName){
		return imageHanlder(imgeName,Configuration.getConfiguration().getPrefixCompany());
	}
	protected static String postHanlder(String imgeName){
		return imageHanlder(imgeName,Configuration.getConfiguration().getPrefixPost());
	}
	
}
