/*
 * Read-only profile on top of BeanExt: id, name, sex, age, city, appnum and score. The numbers are
 * boxed Integers, so each may be null and must be unboxed with care.
 */
package com.ixviren.shangdao.bean;

/**
 * 用户资料
 */
public class User extends BeanExt {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private Integer sex;
	private Integer age;
	private String city;
	private String appnum;
	private Integer score;

	public Integer getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public Integer getSex() {
		return sex;
	}
	public Integer getAge() {
		return age;
	}
	public String getCity() {
		return city;
	}
	public String getAppnum() {
		return appnum;
	}
	public Integer getScore() {
		return score;
	}
}
