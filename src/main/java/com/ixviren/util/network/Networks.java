/*
 * Builds a NetworkState from a connectivity broadcast intent, or from a direct query of the active
 * network when no intent is given. Mobile and Ethernet types take the first usable IPv4 address on
 * any interface, and Wi-Fi and WiMAX take the address reported by WifiManager. Any other type, or
 * missing network info, gives an UN_KNOWN state carrying the unavailable marker. The last computed
 * result stays in the static field state, which getSelfAddress logs.
 */
package com.ixviren.util.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 
 *获取当前网络状态
 */
public class Networks {
    /**
     * Reset to null at the start of each private lookup, so a type the switch does not match falls
     * through to the unknown state.
     */
    static NetworkState state = null;
    
	public static NetworkState getNetworkState(Context ctx, Intent intent) {

		NetworkInfo info = null;
		// 没有广播intent时,主动查询当前网络
		if (intent == null) {
			ConnectivityManager mgr = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = mgr.getActiveNetworkInfo();
		} else {
			info = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		}

		return info != null ? getNetworkState(ctx, info) : getUnKnowNetwork();
	}
    
	/**
	 * 获取当前网络状态
	 * @param ctx
	 * @param info
	 * @return
	 */
	private static NetworkState getNetworkState(Context ctx , NetworkInfo info) {
		
		// 清除上一次的结果,未识别的网络类型按未知网络处理
		state = null;
		int type = info.getType();
		switch (type) {
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
		case ConnectivityManager.TYPE_ETHERNET:
			String networkAddress  = getSelfAddress();
			state = new NetworkState(NetworkState.NetworkType.MOBILE,
					networkAddress);
			break;
        // 网络类型为WIFI时,获取WiFi地址
		case ConnectivityManager.TYPE_WIFI:
		case ConnectivityManager.TYPE_WIMAX:
			String wifiAddress = getWifiIP(ctx);
			state = new NetworkState(NetworkState.NetworkType.WIFI,
					wifiAddress);
			break;
		}
		
		// Still null only when the switch matched no case.
		if (state == null){
			state = getUnKnowNetwork();
		}
		Log.i("TAG", "get network state="+state);
		return state;
	}
    /**
     * 获取未知网络
     * @return
     */
	public static NetworkState getUnKnowNetwork(){
		
		return new NetworkState(NetworkState.NetworkType.UN_KNOWN,
				NetworkState.NETWORK_UNAVAILABLE);
	}
	
	
	/**
	 * 获取本机地址
	 * @return
	 */
	public  static String getSelfAddress() {
		String result = null;
		Log.i("TAG", "get network state="+state);
		Enumeration<NetworkInterface> ifaces = null;
		try {
			// A failure here is only logged, and the resulting null enumeration makes the method
			// return null.
			ifaces = NetworkInterface.getNetworkInterfaces();
		} catch (Exception e) {
			Log.i("TAG", "get network state="+state);
		}
		if (ifaces == null)
			return result;
		while (ifaces.hasMoreElements()) {
			NetworkInterface iface = ifaces.nextElement();
			Enumeration<InetAddress> addresses = iface.getInetAddresses();
			while (addresses.hasMoreElements()) {
				InetAddress address = addresses.nextElement();
				// Skips IPv6 and returns the first IPv4 address, in enumeration order, that is
				// neither loopback (127.x) nor link-local (169.254.x).
				if (address instanceof Inet4Address) {
					if (!invalidIp(address)) {
						return address.getHostAddress();
					}
				}
			}
		}
		return result;
	}


	public static boolean invalidIp(InetAddress address) {
		return address.isLoopbackAddress() || address.isLinkLocalAddress();
	}

	/**
	 * 获取wifi ip地址
	 */
	public static String getWifiIP(Context ctx) {
		String result = null;
		WifiManager wifimanage = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);// 获取WifiManager
		// 获取不到WifiManager时返回null
		if (wifimanage == null)
			return result;
		{	
			// Any exception, including one from a null connection info, leaves the result null.
			try {
				WifiInfo wifiinfo = wifimanage.getConnectionInfo();
				result = formatIp(wifiinfo.getIpAddress());
			} catch (Exception e) {
			}
			
		}
		return result;
	}

	/**
	 * 将得到的int类型的IP转换为String类型
	 */
	private static String formatIp(int ip) {
		// The int holds the first octet in its low byte, so 0x0100A8C0 formats as 192.168.0.1.
		return (new StringBuilder().append(ip & 0xFF).append(".")
				.append((ip >> 8) & 0xFF).append(".").append((ip >> 16) & 0xFF)
				.append(".").append(ip >> 24 & 0xFF)).toString();
	}

}
