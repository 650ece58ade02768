/*
 * Holds type, userid and collection_id strings and sets the inherited access key once on
 * construction.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class CollectionParam extends BaseParam {
	private String type;
	private String userid;
	private String collection_id;

	public CollectionParam(){
		// The key uses the class and access time alone, and fields never set remain null.
		List<String> list = CommonUtils.getParams(CollectionParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setCollection_id(String collection_id) {
		this.collection_id = collection_id;
	}
}
