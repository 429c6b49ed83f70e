package com.dz.financing.models;

/**
 * Description :资料完善度
 */
public class DataCompletionModel {
    private int resultObject;
    private String message;
    private String code;
    private boolean success;

    public int getResultObject() {
        return resultObject;
    }

    public void setResultObject(int resultObject) {
        this.resultObject = resultObject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
