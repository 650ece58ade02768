/*
 * Builds request headers for a batch of events and serialises the batch to a JSON array.
 * createHeaders dispatches on the runtime class of the first element to one of three methods that
 * share one algorithm. Each takes a base-36 number from the start of every vt and an integer from
 * the second-to-last field of every pv, folding each into a running average. It appends both to
 * the tail of the first record's pv and puts the hash MD5Util.get returns in TACODE, beside the
 * app key in TAAPPKEY.
 */
package com.calbedor.tasdk.httpservice;

import com.google.gson.Gson;
import com.calbedor.tasdk.entity.Base;
import com.calbedor.tasdk.entity.CustomEventBase;
import com.calbedor.tasdk.entity.PageCustomEventBase;
import com.calbedor.tasdk.main.TAController;
import com.calbedor.tasdk.utils.LogUtils;
import com.calbedor.tasdk.utils.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class HttpUtils {
	private static String TAG = "TASDKHttpUtils";
	/**
	 * An empty list throws IndexOutOfBoundsException at get(0).
	 */
	public static HashMap<String, String> createHeaders(List<Object> Bases) {
		HashMap<String, String> headers = null;
		Object object = Bases.get(0);
		List<Base> bas;
		List<CustomEventBase> customBases;
		List<PageCustomEventBase> pageCustomEventBases;
		Base base;
		CustomEventBase customBase;
		PageCustomEventBase pageCustomEventBase;
		String ClassName = object.getClass().getName();

		// Matches exact class names only: a subclass instance returns null headers, and a list
		// that mixes types throws ClassCastException in the cast loop.
		if (ClassName.equals("com.calbedor.tasdk.entity.Base")) {
			bas = new ArrayList<Base>();
			for (int i = 0; i < Bases.size(); i++) {
				base = (Base) Bases.get(i);
				bas.add(base);
			}
			headers = createHeadersWhitBase(bas);
		} else if (ClassName.equals("com.calbedor.tasdk.entity.CustomEventBase")) {
			customBases = new ArrayList<CustomEventBase>();
			for (int i = 0; i < Bases.size(); i++) {
				customBase = (CustomEventBase) Bases.get(i);

				customBases.add(customBase);
			}
			headers = createHeadersWhitCustomEventBase(customBases);
		} else if (ClassName
				.equals("com.calbedor.tasdk.entity.PageCustomEventBase")) {
			pageCustomEventBases = new ArrayList<PageCustomEventBase>();
			for (int i = 0; i < Bases.size(); i++) {
				pageCustomEventBase = (PageCustomEventBase) Bases.get(i);

				pageCustomEventBases.add(pageCustomEventBase);
			}
			headers = createHeadersWhitPageCustomEventBase(pageCustomEventBases);
		}
		
		return headers;
	}

	/**
	 * 创建Base的UrlHead
	 */
	public static HashMap<String, String> createHeadersWhitBase(List<Base> Bases) {
		// 1.createAppKey
		String appkey = TAController.mAppKey;
		// 2.createSession（原始session）
		String vs = Bases.get(0).getPv();

		// 3.createTimeStamp
		String vt = Bases.get(0).getVt().substring(0, 8);
		// The first 8 characters of vt are read as a base-36 number; a shorter vt throws
		// StringIndexOutOfBoundsException.
		Long longTime = Long.parseLong(vt, 36);
		// 4.sygmaIndex
		String index = Bases.get(0).getPv();
		// Takes the second-to-last underscore field of pv: for "abc_3_2_12_u1" the first cut gives
		// "abc_3_2_12" and the second gives "12".
		index = index.substring(0, index.lastIndexOf("_"));
		index = index.substring(index.lastIndexOf("_") + 1);
		int sygmaIndex = Integer.parseInt(index);

		// Each step halves the sum of the running value and the next one, so later records weigh
		// more than in a true mean: indexes 4, 8, 12 give (4+8)/2=6, then (6+12)/2=9, with integer
		// division.
		if (Bases.size() > 1) {
			for (int i = 1; i < Bases.size(); i++) {
				longTime = longTime
						+ Long.parseLong(Bases.get(i).getVt().substring(0, 8),
								36);
				longTime /= 2;
				index = Bases.get(i).getPv();
				index = index.substring(0, index.lastIndexOf("_"));
				index = index.substring(index.lastIndexOf("_") + 1);
				sygmaIndex += Integer.parseInt(index);
				sygmaIndex /= 2;
			}
		}
		// Long.toString re-encodes in lowercase base 36 without leading zeros, so even for one
		// record the text can differ from the original 8 characters.
		vt = Long.toString(longTime, 36);
		index = sygmaIndex + "";
		// 创建头部
		HashMap<String, String> headers = new HashMap<>();
		// Only the part of the first pv after its last underscore is used; for "abc_3_2_12_u1"
		// that is "u1", giving the input "u1" + vt + index.
		String session = vs.substring(vs.lastIndexOf("_") + 1);
		vs = session + vt + index;
		String TAcode = MD5Util.get(vs);
		headers.put("TACODE", TAcode);
		// TAAPPKEY carries TAController.mAppKey as it was read at the start of the method.
		headers.put("TAAPPKEY", appkey);
		return headers;
	}

	/**
	 * 创建CustomEventBase的UrlHead
	 */
	public static HashMap<String, String> createHeadersWhitCustomEventBase(
			List<CustomEventBase> customEventBases) {
		// 1.createAppKey
		String appkey = TAController.mAppKey;
		// 2.createSession（原始session）
		String vs = customEventBases.get(0).getPv();

		// 3.createTimeStamp
		String vt = customEventBases.get(0).getVt().substring(0, 8);
		// Same derivation as createHeadersWhitBase, applied to CustomEventBase records.
		Long longTime = Long.parseLong(vt, 36);
		// 4.sygmaIndex
		String index = customEventBases.get(0).getPv();
		index = index.substring(0, index.lastIndexOf("_"));
		index = index.substring(index.lastIndexOf("_") + 1);
		int sygmaIndex = Integer.parseInt(index);

		if (customEventBases.size() > 1) {
			for (int i = 1; i < customEventBases.size(); i++) {
				longTime = longTime
						+ Long.parseLong(customEventBases.get(i).getVt()
								.substring(0, 8), 36);
				longTime /= 2;
				index = customEventBases.get(i).getPv();
				index = index.substring(0, index.lastIndexOf("_"));
				index = index.substring(index.lastIndexOf("_") + 1);
				sygmaIndex += Integer.parseInt(index);
				sygmaIndex /= 2;
			}
		}
		vt = Long.toString(longTime, 36);
		index = sygmaIndex + "";
		// 创建头部
		HashMap<String, String> headers = new HashMap<>();
		String session = vs.substring(vs.lastIndexOf("_") + 1);
		vs = session + vt + index;
		String TAcode = MD5Util.get(vs);
		headers.put("TACODE", TAcode);
		headers.put("TAAPPKEY", appkey);
		return headers;
	}

	/**
	 * 创建PageCustomEventBase的UrlHead
	 */
	public static HashMap<String, String> createHeadersWhitPageCustomEventBase(
			List<PageCustomEventBase> PafeBases) {
		// 1.createAppKey
		String appkey = TAController.mAppKey;
		// 2.createSession（原始session）
		String vs = PafeBases.get(0).getPv();

		// 3.createTimeStamp
		String vt = PafeBases.get(0).getVt().substring(0, 8);
		// Same derivation as createHeadersWhitBase, applied to PageCustomEventBase records.
		Long longTime = Long.parseLong(vt, 36);
		// 4.sygmaIndex
		String index = PafeBases.get(0).getPv();
		index = index.substring(0, index.lastIndexOf("_"));
		index = index.substring(index.lastIndexOf("_") + 1);
		int sygmaIndex = Integer.parseInt(index);

		if (PafeBases.size() > 1) {
			for (int i = 1; i < PafeBases.size(); i++) {
				longTime = longTime
						+ Long.parseLong(PafeBases.get(i).getVt()
								.substring(0, 8), 36);
				longTime /= 2;
				index = PafeBases.get(i).getPv();
				index = index.substring(0, index.lastIndexOf("_"));
				index = index.substring(index.lastIndexOf("_") + 1);
				sygmaIndex += Integer.parseInt(index);
				sygmaIndex /= 2;
			}
		}
		vt = Long.toString(longTime, 36);
		index = sygmaIndex + "";
		// 创建头部
		HashMap<String, String> headers = new HashMap<>();
		String session = vs.substring(vs.lastIndexOf("_") + 1);
		vs = session + vt + index;
		String TAcode = MD5Util.get(vs);
		headers.put("TACODE", TAcode);
		headers.put("TAAPPKEY", appkey);
		return headers;
	}

	/**
	 * Serialises the list with Gson and parses the text again as an org.json JSONArray; on any
	 * failure it logs and returns null.
	 */
	public static JSONArray getParamter(List<Object> Bases) {
		Gson gson = new Gson();
		JSONArray jsonBase = null;
		String SysString = gson.toJson(Bases);
		try {
			jsonBase = new JSONArray(SysString);
		} catch (Exception e) {
			LogUtils.TALog(TAG, "JSON转换异常");
		}
		return jsonBase;
	}
}
