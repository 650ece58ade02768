/*
 * Result wrapper that adds one Votes object to BaseResult, with one getter and one setter.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.Votes;

public class VoteDetailResult extends BaseResult {
    private Votes Vote;

    public Votes getVote() {
        return Vote;
    }

    public void setVote(Votes vote) {
        Vote = vote;
    }
}
