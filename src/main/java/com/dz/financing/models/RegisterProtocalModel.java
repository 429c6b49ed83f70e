package com.dz.financing.models;

import java.util.List;

/**
 * Description :注册协议实体类
 */

public class RegisterProtocalModel {

    /**
     * errCode : 0
     * errMsg : success
     * time : 1477029912396
     * obj : 协议列表，每项含 name（协议名称）与 url（协议链接）
     * bizSucc : true
     */

    private String errCode;
    private String errMsg;
    private String time;
    /**
     * This is a primitive boolean, so an absent value reads as false, not null.
     */
    private boolean bizSucc;
    private List<Item> obj;

    public static class Item {
        private String name;
        private String url;
    }
}
