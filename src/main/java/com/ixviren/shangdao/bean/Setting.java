/*
 * Per-user settings kept as boxed Boolean flags plus an unread count. The String setters parse
 * text into those flags, and setDefaultSetting turns five flags off. The isX getters return
 * Boolean, not boolean.
 */
package com.ixviren.shangdao.bean;

import java.io.Serializable;
import java.util.Date;

public class Setting  implements Serializable  {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private Integer userId;
	private Boolean isUp;//是否想上置顶上  1=置顶  0 =不置顶
	private Boolean isInterruption;//免打扰 不显示气泡   1=开启  0 =不开启
	private Boolean isAnony;
	private Boolean isInvaitation;//是否邀请我关注好友 1=允许  0 =不允许
	private Boolean isShielded;//是否屏蔽好友动态 1屏蔽 0不屏蔽
	private Integer count;//未读动态数目
	private String up;
	private String shielded;
	private String interruption;
	private Date upTime;
	
	
	
	/**
	 * Parses after trimming: "0" gives false, any other non-blank text such as "1" or "yes" gives
	 * true, and null or blank leaves isUp as it was.
	 */
	public void setUp(String up) {
		if(up!=null&&!"".equals(up.trim())){
			if("0".equals(up.trim())){
				// The boolean literal autoboxes and picks the Boolean overload, so this calls
				// setUp(Boolean) rather than recursing.
				this.setUp(false);
			}else{
				this.setUp(true);
			}
		}
		
	}

	public void setShielded(String shielded) {
		if(shielded!=null&&!"".equals(shielded.trim())){
			if("0".equals(shielded.trim())){
				this.setShielded(false);
			}else{
				this.setShielded(true);
			}
		}
		
	}

	public void setInterruption(String interruption) {
		if(interruption!=null&&!"".equals(interruption.trim())){
			if("0".equals(interruption.trim())){
				this.setInterruption(false);
			}else{
				this.setInterruption(true);
			}
		}
		
	}

	/**
	 * Static and null-tolerant; it leaves id, userId, count and upTime untouched, and it writes
	 * the fields directly rather than through the setters.
	 */
	public static void setDefaultSetting(Setting setting){
		if(null!=setting){
			setting.isUp=false;
			setting.isAnony=false;
			setting.isInterruption=false;
			setting.isShielded=false;
			setting.isInvaitation=false;
		}
		
	}
	public Integer getCount() {
		return count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	/**
	 * May return null before any setter or setDefaultSetting runs, and unboxing that null into a
	 * boolean throws NullPointerException.
	 */
	public Boolean isShielded() {
		return isShielded;
	}
	public void setShielded(Boolean isShielded) {
		this.isShielded = isShielded;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public Boolean isUp() {
		return isUp;
	}
	public void setUp(Boolean isUp) {
		this.isUp = isUp;
	}
	public Boolean isInterruption() {
		return isInterruption;
	}
	public void setInterruption(Boolean isInterruption) {
		this.isInterruption = isInterruption;
	}
	public Boolean isAnony() {
		return isAnony;
	}
	public void setAnony(Boolean isAnony) {
		this.isAnony = isAnony;
	}
	public Boolean isInvaitation() {
		return isInvaitation;
	}
	public void setInvaitation(Boolean isInvaitation) {
		this.isInvaitation = isInvaitation;
	}
	public Date getUpTime() {
		return upTime;
	}
	public void setUpTime(Date upTime) {
		this.upTime = upTime;
	}
	
}
