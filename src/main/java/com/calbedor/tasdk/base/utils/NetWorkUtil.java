/*
 * Reports connectivity, the network type, the SIM operator name and a local IPv4 address through
 * system services. The Context is kept in a static field that every constructor call overwrites.
 * So the static isNetworkAvailable works only after some instance has been created, and it uses
 * whichever Context came last.
 */
package com.calbedor.tasdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 网络信息；isNetworkAvailable 是静态的，用构造时保存的 context
 */
public class NetWorkUtil {
	private static Context mContext;

	public NetWorkUtil(Context context) {
		mContext = context;
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null result means there is no active network, and that counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * WIFI、MOBILE 等，无网络时为空串
	 */
	public String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	public String getSimOperatorInfo() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : tm.getSimOperatorName();
	}

	/**
	 * 本机第一个非回环的IPv4地址
	 */
	public String getIp() {
		try {
			// Interfaces and addresses are scanned in the order the platform lists them, so when
			// Wi-Fi and mobile are both up, the address returned depends on that order. A
			// SocketException ends the scan, and "" is returned.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		}
		return "";
	}
}
