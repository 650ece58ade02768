/*
 * Checks CommonUtils' request building: getPostMap turns a param object into a form map, getParams
 * lists a param class's field names and getAccessKey derives a key from a time and names. The map
 * includes inherited fields such as appid, accesstime and accesskey and leaves out null ones. The
 * key follows the time but not the order of the names.
 */
package com.pribevan.idongyang.utils;

import com.pribevan.idongyang.params.ChangeInfoParam;
import com.pribevan.idongyang.params.GetCountParam;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class CommonUtilsTest {

	@Test
	public void postMapHoldsOwnAndInheritedFieldsAndLeavesOutNulls() {
		// Only userid is set, so accesstoken and action stay null and must be missing from the map
		// rather than mapped to null.
		GetCountParam param = new GetCountParam();
		param.setUserid("7");

		Map<String, Object> map = CommonUtils.getPostMap(param);

		assertEquals("7", map.get("userid"));
		assertEquals("zhebao_1.0", map.get("appid"));
		assertEquals(param.getAccesstime(), map.get("accesstime"));
		assertEquals(param.getAccesskey(), map.get("accesskey"));
		assertFalse(map.containsKey("accesstoken"));
		assertFalse(map.containsKey("action"));
		assertFalse(map.containsValue(null));
	}

	@Test
	public void accessKeyIsTheSameForTheSameTimeAndNames() {
		ChangeInfoParam param = new ChangeInfoParam();
		List<String> names = CommonUtils.getParams(ChangeInfoParam.class);

		assertEquals(Arrays.asList("userid", "avatarid", "nickname"), names);
		// The key a new param carries equals the key recomputed from its own accesstime and field
		// names.
		assertEquals(param.getAccesskey(), CommonUtils.getAccessKey(param.getAccesstime(), names));
		// The same names in another order give the same key.
		assertEquals(CommonUtils.getAccessKey("2024-01-05 09:30:00", names),
				CommonUtils.getAccessKey("2024-01-05 09:30:00", Arrays.asList("nickname", "userid", "avatarid")));
	}

	@Test
	public void accessKeyChangesWithTheTime() {
		List<String> names = CommonUtils.getParams(ChangeInfoParam.class);
		String key = CommonUtils.getAccessKey("2024-01-05 09:30:00", names);

		assertNotEquals(key, CommonUtils.getAccessKey("2024-01-05 09:30:01", names));
		// Thirty-two lowercase hex digits, which is sixteen bytes written as hex.
		assertTrue(key.matches("[0-9a-f]{32}"));
	}
}
