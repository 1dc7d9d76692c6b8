/*
 * Holds an invite code, whether it is used and a serial number; only serialNumber can be set after
 * construction.
 */
package cn.ixviren.app.bean;

/**
 * 邀请码；serialNumber 为客户端编的序号
 */
public class Invitation {

	private String code;
	private boolean isused;
	private String serialNumber;

	public String getCode() {
		return code;
	}
	public boolean getIsused() {
		return isused;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
