package com.dz.financing.models;

/**
 * Description :地址
 */
public class AddressModel {

    //省数据
    public static class ProvincesDatas {
    }
}
