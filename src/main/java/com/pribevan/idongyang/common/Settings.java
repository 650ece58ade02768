package com.pribevan.idongyang.common;

/**
 * Device settings MyApplication fills in at start: the screen width and the folders for
 * temporary pictures, cached pictures and downloaded APKs.
 */
public class Settings {

	/**
	 * 0 and null until MyApplication.onCreate fills them in.
	 */
	public static int DISPLAY_WIDTH;

	public static String TEMP_PATH;

	public static String PIC_PATH;

	public static String APK_PATH;
}
