/*
 * Bean for one campaign entry: title, description, poster, link, type, marker and state as
 * Strings, plus an int used for ordering. Every field has a plain getter and setter and nothing is
 * checked.
 */
package com.dz.financing.models;

public class EventModel {

    private int orderNum;//次序

    private String activePoster;//活动海报

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * State is free text; no fixed set of values is defined in this class.
     */
    private String state;//状态

    private String activeDesc;//活动描述

    private String activeTitle;//活动名称

    private String activeUrl;//活动链接

    private String activeType;//活动类型

    private String planIco;//活动标识

    public String getActiveTitle() {
        return activeTitle;
    }

    public void setActiveTitle(String activeTitle) {
        this.activeTitle = activeTitle;
    }

    public String getActiveUrl() {
        return activeUrl;
    }

    public void setActiveUrl(String activeUrl) {
        this.activeUrl = activeUrl;
    }

    public String getPlanIco() {
        return planIco;
    }

    public void setPlanIco(String planIco) {
        this.planIco = planIco;
    }

    public String getActiveType() {
        return activeType;
    }

    public void setActiveType(String activeType) {
        this.activeType = activeType;
    }

    public String getActivePoster() {
        return activePoster;
    }

    public void setActivePoster(String activePoster) {
        this.activePoster = activePoster;
    }

    public String getActiveDesc() {
        return activeDesc;
    }

    public void setActiveDesc(String activeDesc) {
        this.activeDesc = activeDesc;
    }

    /**
     * A primitive int, so an entry whose order was never set reads 0, the same as one explicitly
     * given 0.
     */
    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }
}
