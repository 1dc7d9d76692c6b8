/*
 * Holds a network type and an IP address string together, and is serializable so it can be stored
 * or passed as one object. isActive treats every type except UN_KNOWN as usable.
 */
package com.ixviren.util.network;

import java.io.Serializable;

/**
 * 
 *当前网络状态(网络类型及IP地址)
 */
public class NetworkState implements Serializable {
    
	public static final String NETWORK_UNAVAILABLE = "Unavailable";

	public enum NetworkType {
		UN_KNOWN,WIFI, MOBILE;

		/**
		 * Null or empty gives UN_KNOWN, "wifi" in any letter case gives WIFI, and any other
		 * non-empty string gives MOBILE.
		 */
		public static NetworkType fromString(String strType) {
			if (strType == null || strType.equals("")) {
				return UN_KNOWN;
			}
			if (strType.equalsIgnoreCase("WIFI"))
				return NetworkType.WIFI;
			else
				return NetworkType.MOBILE;

		}
	}
   
	private static final long serialVersionUID = -3601385862129475642L;
	
	// 网络类型
	private NetworkType mType = null;
	// IP地址
	private String mIpaddr = null;
	
	public NetworkState(NetworkType type , String addr) {
		super();
		mType = type;
		mIpaddr = addr;
	}

	public NetworkType getType(){
		
		return mType;
	}
	
	public String getIpAddr() {
		
		return mIpaddr;
	}

	@Override
	public String toString() {
		// Starts from Object's default class-and-hash text and then appends the fields, e.g.
		// "...{type: WIFI, ip: null}".
		StringBuilder b = new StringBuilder(super.toString());
		b.append("{").append("type: ").append(mType).append(",");
		b.append(" ip: ").append(mIpaddr).append("}");
		return b.toString();
	}
	
	/**
	 * 是否处于可用状态
	 * @return
	 */
	public boolean isActive() {
		return mType != NetworkType.UN_KNOWN;
	}
}
