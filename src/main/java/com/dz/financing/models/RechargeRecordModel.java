package com.dz.financing.models;

/**
 * Description :充值/提现记录
 */
public class RechargeRecordModel {
    private String action;
    private String date;
    private String state;
    private String amount;
    private String complete;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }
}
