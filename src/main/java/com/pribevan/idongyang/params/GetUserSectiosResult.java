/*
 * Holds a list of UserSectiosInfo on top of the fields inherited from BaseResult. It is plain
 * state with a getter and setter only.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.result.BaseResult;
import com.pribevan.idongyang.result.model.UserSectiosInfo;

import java.util.List;

public class GetUserSectiosResult extends BaseResult{
	private List<UserSectiosInfo> sectionList;

	/**
	 * Returns the stored list itself, or null if nothing has been set.
	 */
	public List<UserSectiosInfo> getSectionList() {
		return sectionList;
	}

	public void setSectionList(List<UserSectiosInfo> sectionList) {
		this.sectionList = sectionList;
	}
	
}
