package com.pribevan.idongyang.result.model;

/**
 * A picture of the news banner and the item it opens.
 */
public class BannerInfo {

    private String title;
    private int type;
    /**
     * newid is spelled so, like the newid of SendCommentParam; it reads 0 until set.
     */
    private int newid;
    private String carouselpic;

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getNewid() {
        return newid;
    }

    public String getCarouselpic() {
        return carouselpic;
    }
}
