/*
 * Carries userid and voteid for a vote detail request, keyed when constructed.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class VoteDetailParms extends BaseParam {
	private String userid;
	private String voteid;

	public VoteDetailParms(){
		List<String> list = CommonUtils.getParams(VoteDetailParms.class);
		// The key uses the class, so userid and voteid set later are not in it.
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setVoteid(String voteid) {
		this.voteid = voteid;
	}
}
