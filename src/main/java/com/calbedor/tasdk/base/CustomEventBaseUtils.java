/*
 * Builds a session string vt_property_openIndex_loadIndex_UUID, where loadIndex is indexSum parsed
 * as an integer plus property.
 */
package com.calbedor.tasdk.base;

import com.calbedor.tasdk.main.TAController;

public class CustomEventBaseUtils {
	public static String makeSession(int property, String openIndex,
			String indexSum, String vt) {
		int loadIndex = Integer.parseInt(indexSum) + property;
		return vt + "_" + property + "_" + openIndex + "_" + loadIndex + "_"
				+ TAController.mUUID;
	}
}
