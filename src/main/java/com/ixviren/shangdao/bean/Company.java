/*
 * Company record built on BeanExt. The setters for logo, positionpath, idcardpath and
 * businesslicense pass the name through compnayHanlder, so the getters return full URLs under the
 * company prefix. The last three also set the matching Short flag (position, idcard, license) to 1
 * when a non-empty path arrives. The path setters never clear those flags, but the plain flag
 * setters overwrite them, so whichever call comes later wins.
 */
package com.ixviren.shangdao.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class Company extends BeanExt implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String name;
	
	private String logo;//公司logo
	
	private Integer member;//公司规模
	
	/**
	 * Separate from the inherited shortName: getShortname and getShortName read different fields.
	 */
	private String shortname;//公司名称简称

	/**
	 * Money amounts use BigDecimal, so values keep their exact decimal scale.
	 */
	private BigDecimal registeredcapital;//注册资本

	private String scopeofbusiness;//经营范围
	
	private BigDecimal businessVolume;//营业额
	
	private Integer issame;

	private String idcardpath;//身份证扫描件路径
	
	private String businesslicense;//营业执照

	/**
	 * Set to 1 by setIdcardpath; otherwise null unless setIdcard is called.
	 */
	private Short idcard;//是否上传了身份证扫描件
	
	
	public BigDecimal getBusinessVolume() {
		return businessVolume;
	}









	public void setBusinessVolume(BigDecimal businessVolume) {
		this.businessVolume = businessVolume;
	}









	public Integer getPositionId() {
		return positionId;
	}









	public void setPositionId(Integer positionId) {
		this.positionId = positionId;
	}






	private Short license;//是否上传了营业执照
	
	private Short  position;

	/**
	 * positionId is an Integer, separate from the Short position flag that setPositionpath sets.
	 */
	private Integer positionId;
	
	private String positionpath;

	private Integer industryid;
	
	private Boolean isdefault;
	
	private Integer isvalidate;
	
	private String industry;
	
	private String url;
	
	private String location;
	
	
    
	
	public String getLogo() {
		return logo;
	}






	/**
	 * Unlike the three path setters below, setLogo sets no flag.
	 */
	public void setLogo(String logo) {
		this.logo = compnayHanlder(logo);
	}






	public String getPositionpath() {
		return positionpath;
	}






	/**
	 * Example: "p.jpg" stores the configured image URL, then the company prefix if it is not
	 * blank, then "p.jpg", and sets position to 1. A null argument stores null and leaves position
	 * as it was.
	 */
	public void setPositionpath(String positionpath) {
		this.positionpath = compnayHanlder(positionpath);
		// The flag test uses the raw argument without trimming, so a whitespace-only path stores
		// null yet still sets position to 1.
		if(positionpath!=null&&!"".equals(positionpath)){
			this.position = 1;
		}
		
	}






	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getMember() {
		return member;
	}

	public void setMember(Integer member) {
		this.member = member;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public BigDecimal getRegisteredcapital() {
		return registeredcapital;
	}

	public void setRegisteredcapital(BigDecimal registeredcapital) {
		this.registeredcapital = registeredcapital;
	}

	public String getScopeofbusiness() {
		return scopeofbusiness;
	}

	public void setScopeofbusiness(String scopeofbusiness) {
		this.scopeofbusiness = scopeofbusiness;
	}

	public Integer getIssame() {
		return issame;
	}

	public void setIssame(Integer issame) {
		this.issame = issame;
	}

	public String getIdcardpath() {
		return idcardpath;
	}

	public void setIdcardpath(String idcardpath) {
		this.idcardpath = compnayHanlder(idcardpath);
		if(idcardpath!=null&&!"".equals(idcardpath)){
			this.idcard = 1;
		}
		
	}

	public String getBusinesslicense() {
		return businesslicense;
	}

	public void setBusinesslicense(String businesslicense) {
		this.businesslicense = compnayHanlder(businesslicense);
		
		if(businesslicense!=null&&!"".equals(businesslicense)){
			this.license = 1;
		}
		
	}


	public Short getIdcard() {
		return idcard;
	}






	/**
	 * Overwrites the flag unconditionally, so if called after setIdcardpath it replaces the 1 set
	 * there.
	 */
	public void setIdcard(Short idcard) {
		this.idcard = idcard;
	}






	public Short getLicense() {
		return license;
	}






	public void setLicense(Short license) {
		this.license = license;
	}






	public Short getPosition() {
		return position;
	}






	public void setPosition(Short position) {
		this.position = position;
	}






	public Integer getIndustryid() {
		return industryid;
	}






	public void setIndustryid(Integer industryid) {
		this.industryid = industryid;
	}






	public Boolean getIsdefault() {
		return isdefault;
	}






	public void setIsdefault(Boolean isdefault) {
		this.isdefault = isdefault;
	}






	public Integer getIsvalidate() {
		return isvalidate;
	}






	public void setIsvalidate(Integer isvalidate) {
		this.isvalidate = isvalidate;
	}






	public String getIndustry() {
		return industry;
	}






	public void setIndustry(String industry) {
		this.industry = industry;
	}






	public String getUrl() {
		return url;
	}






	public void setUrl(String url) {
		this.url = url;
	}






	public String getLocation() {
		return location;
	}






	public void setLocation(String location) {
		this.location = location;
	}

	
	
}
