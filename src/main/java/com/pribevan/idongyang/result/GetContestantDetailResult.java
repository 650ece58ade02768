package com.pribevan.idongyang.result;

/**
 * A contestant's detail page as HTML.
 */
public class GetContestantDetailResult extends BaseResult {

    /**
     * Null until set, so check it before loading the page.
     */
    private String detail;

    public String getDetail() {
        return detail;
    }
}
