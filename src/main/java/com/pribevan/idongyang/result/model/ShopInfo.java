/*
 * Holds a shop's name, its HTML intro and its list of picture links. It has getters only, and
 * nothing here changes them.
 */
package com.pribevan.idongyang.result.model;

import java.util.List;

/**
 * A shop; intro is HTML.
 */
public class ShopInfo {

    private String name;
    private String intro;
    private List<String> piclist;

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public List<String> getPiclist() {
        return piclist;
    }
}
