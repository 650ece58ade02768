package com.pribevan.idongyang.common;

/**
 * Values the whole app shares: the region sent with every request (also the preferences key of
 * the saved region) and the last location fix.
 */
public class Constants {

	public static String REGION = "dongyang";

	/**
	 * Both stay 0.0 until the first location fix is stored.
	 */
	public static double sLat;

	public static double sLng;
}
