package com.calbedor.tasdk.base;

import com.calbedor.tasdk.main.TAController;

public class CustomEventBaseUtils {
	/**
	 * The session is vt_property_openIndex_indexSum_UUID.
	 */
	public static String makeSession(int property, String openIndex,
			String indexSum, String vt) {
		// This appends the digits rather than adding: indexSum "10" with property 3 becomes "103".
		indexSum += property;
		return vt + "_" + property + "_" + openIndex + "_" + indexSum + "_"
				+ TAController.mUUID;
	}
}
