/*
 * Adds two lists, newlist of NewsInfo and carousellist of BannerInfo, and one int havemore to what
 * BaseResult carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.BannerInfo;
import com.pribevan.idongyang.result.model.NewsInfo;

import java.util.List;

public class GetNewsHomePageResult extends BaseResult {
    private List<NewsInfo> newlist;
    private List<BannerInfo> carousellist;
    /**
     * One havemore value covers the whole result and is 0 if never set, while each unset list
     * stays null.
     */
    private int havemore;

    public List<NewsInfo> getNewlist() {
        return newlist;
    }

    public void setNewlist(List<NewsInfo> newlist) {
        this.newlist = newlist;
    }

    public List<BannerInfo> getCarousellist() {
        return carousellist;
    }

    public void setCarousellist(List<BannerInfo> carousellist) {
        this.carousellist = carousellist;
    }

    public int getHavemore() {
        return havemore;
    }

    public void setHavemore(int havemore) {
        this.havemore = havemore;
    }
}
