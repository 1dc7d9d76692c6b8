/*
 * Extends BaseBean with user, company, friendship and invitation fields and lists of related
 * records. All of these use plain getters and setters that store what they are given; only the
 * inherited setters convert values. Because Company also extends this class, a Company carries
 * these fields too, including a list of further Company objects.
 */
package com.ixviren.shangdao.bean;

import java.io.Serializable;
import java.util.List;

public class BeanExt extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String username;
	
	/**
	 * uId and fId are String ids, distinct from the Integer userid below and from the inherited
	 * userId; each has its own accessor pair.
	 */
	private String uId;//用户 sd id
	
	private String fId;//公司 sd id
	
	private String companyName;//公司名称
	private String positionName;//职位名称
    /**
     * Distinct from Company's own shortname field: on a Company, getShortName and getShortname
     * read different values.
     */
    private String shortName;//单位简称
    
    private String tag;

    /**
     * validated and isFriend are boxed Booleans, so they are null when no value was set, and
     * unboxing that null would throw NullPointerException.
     */
    private Boolean validated;//是否认证
    
    private Boolean isFriend;//是否为好友
    
    private String remark;//为好友备注信息
    
    private String isSignUp;
    
    private String invitationCode;//邀请码
    
    private String randomCode;//随机码
    
    private List<Title> titles;
    
    private List<Company> companys;
    
    private String newPassword;

	/**
	 * getUserid and the inherited getUserId differ only in case and map to separate fields.
	 */
	private Integer userid;
	
	/**
	 * A Short, stored as given with no range check.
	 */
	private Short isNew;
	
	private Integer friendId;
	
	private Integer isFriendVerify;
	private List<Tag>  tagList;
	
	
	
    public List<News> getChild() {
		return child;
	}


	public void setChild(List<News> child) {
		this.child = child;
	}
	private List<News> child;


	/**
	 * businesses, buyList and saleList are three independent lists. Each setter stores the
	 * caller's list reference, so later changes to that list show through the getter.
	 */
	public List<Business> getBusinesses() {
		return businesses;
	}


	public List<Business> getBuyList() {
		return buyList;
	}


	public void setBuyList(List<Business> buyList) {
		this.buyList = buyList;
	}


	public List<Business> getSaleList() {
		return saleList;
	}


	public void setSaleList(List<Business> saleList) {
		this.saleList = saleList;
	}


	public void setBusinesses(List<Business> businesses) {
		this.businesses = businesses;
	}

	private List<Forward> forwardList;
	
	private List<Business> businesses;
	
	private List<Business> buyList;
	
	private List<Business> saleList;
	
    
    
	public String getUsername() {
		return username;
	}




	public void setUsername(String username) {
		this.username = username;
	}


	public String getTag() {
		return tag;
	}


	public void setTag(String tag) {
		this.tag = tag;
	}


	public List<Title> getTitles() {
		return titles;
	}


	public void setTitles(List<Title> titles) {
		this.titles = titles;
	}


	public String getPositionName() {
		return positionName;
	}


	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}


	public String getCompanyName() {
		return companyName;
	}


	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	
	public List<Company> getCompanys() {
		return companys;
	}


	public void setCompanys(List<Company> companys) {
		this.companys = companys;
	}





	public List<Forward> getForwardList() {
		return forwardList;
	}


	public void setForwardList(List<Forward> forwardList) {
		this.forwardList = forwardList;
	}


	public String getRandomCode() {
		return randomCode;
	}


	public void setRandomCode(String randomCode) {
		this.randomCode = randomCode;
	}


	public String getInvitationCode() {
		return invitationCode;
	}


	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}


	public String getIsSignUp() {
		return isSignUp;
	}


	public void setIsSignUp(String isSignUp) {
		this.isSignUp = isSignUp;
	}


	public Boolean getIsFriend() {
		return isFriend;
	}


	public void setIsFriend(Boolean isFriend) {
		this.isFriend = isFriend;
	}


	public String getNewPassword() {
		return newPassword;
	}


	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}


	public Short getIsNew() {
		return isNew;
	}


	public void setIsNew(Short isNew) {
		this.isNew = isNew;
	}


	public Integer getFriendId() {
		return friendId;
	}


	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}


	public Integer getUserid() {
		return userid;
	}


	public void setUserid(Integer userid) {
		this.userid = userid;
	}


	/**
	 * The accessors keep the field's lowercase first letter, giving getuId and setuId rather than
	 * getUId.
	 */
	public String getuId() {
		return uId;
	}


	public void setuId(String uId) {
		this.uId = uId;
	}


	public String getfId() {
		return fId;
	}


	public void setfId(String fId) {
		this.fId = fId;
	}


	public String getShortName() {
		return shortName;
	}


	public void setShortName(String shortName) {
		this.shortName = shortName;
	}


	public Boolean getValidated() {
		return validated;
	}


	public void setValidated(Boolean validated) {
		this.validated = validated;
	}


	public String getRemark() {
		return remark;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}


	public Integer getIsFriendVerify() {
		return isFriendVerify;
	}


	/**
	 * An Integer, separate from the Boolean isFriend; this class does not keep the two in step.
	 */
	public void setIsFriendVerify(Integer isFriendVerify) {
		this.isFriendVerify = isFriendVerify;
	}


	public List<Tag> getTagList() {
		return tagList;
	}


	public void setTagList(List<Tag> tagList) {
		this.tagList = tagList;
	}
}
