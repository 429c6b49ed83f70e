package com.dz.financing.models;

/**
 * Description :省/市/区，用作地址Map的key时按对象本身区分
 */
public class AreaModel {
    private String name;
    private String code;

    public AreaModel() {
    }

    public AreaModel(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
