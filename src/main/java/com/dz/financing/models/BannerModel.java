package com.dz.financing.models;

/**
 * Description :首页Banner
 */
public class BannerModel {
    private String title;
    private String orderNum;
    private String contentUrl;
    private String imageUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
