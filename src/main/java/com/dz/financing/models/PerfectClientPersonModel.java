package com.dz.financing.models;

/**
 * Description :完善个人资料结果
 */
public class PerfectClientPersonModel {
    private String message;
    private String code;
    private boolean success;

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
