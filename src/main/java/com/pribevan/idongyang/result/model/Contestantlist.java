/*
 * One contestant in a vote, holding the fields from the sample JSON below plus two more, select
 * and votes, that the sample does not contain.
 */
package com.pribevan.idongyang.result.model;

public class Contestantlist {

    /*"contestantid": 30004991,
                "title": "我要礼物",
                "discrib": "我要礼物",
                "serialno": 19,
                "display": 1,
                "picurl": "/1606/2016-0818_2333_2508.jpg"*/
    private int contestantid;
    private String title;
    private String discrib;
    /**
     * Declared as a String, although the sample shows serialno as the number 19.
     */
    private String serialno;
    private int display;
    private String picurl;
    /**
     * Not in the sample JSON; it starts false and changes only through setSelect.
     */
    private boolean select;
    /**
     * Also missing from the sample; it stays 0 until setVotes is called.
     */
    private int votes;

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getContestantid() {
        return contestantid;
    }

    public void setContestantid(int contestantid) {
        this.contestantid = contestantid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDiscrib() {
        return discrib;
    }

    public void setDiscrib(String discrib) {
        this.discrib = discrib;
    }

    public String getSerialno() {
        return serialno;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }
}
