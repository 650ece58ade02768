/*
 * Groups home-page life services under one category name and holds the ServiceInfo list for that
 * category.
 */
package com.pribevan.idongyang.result.model;

import java.util.List;

/**
 * 描述：首页生活服务数据结构
 */
public class ServiceTypeInfo {
    private String category;
    /**
     * Null until setServicelist is called.
     */
    private List<ServiceInfo> servicelist;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<ServiceInfo> getServicelist() {
        return servicelist;
    }

    public void setServicelist(List<ServiceInfo> servicelist) {
        this.servicelist = servicelist;
    }
}
