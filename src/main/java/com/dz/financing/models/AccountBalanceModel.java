/*
 * Bean for an account's balance summary: every amount and tip is held as a String, next to a list
 * of per-entry models. Each field has a plain getter and setter with no checks or conversion, so
 * parsing, formatting and null handling are left to the code that fills and reads it.
 */
package com.dz.financing.models;

import java.util.List;

public class AccountBalanceModel {
    //账户余额
    private String balance;
    //可用余额
    private String availAmount;
    //可用提现金
    private String availWithdrawAmount;
    //提现中
    private String withdrawAmount;
    //质押中
    private String impawnAmount;
    //昨日收益
    private String totalInAmount;
    //累计已收
    private String totalOutAmount;
    //待收本息
    private String balanceDef;
    //是否有质押
    private String hasImpawn;
    //冻结金额
    private String totalFreezeAmount;
    //可用提现金额说明
    private String availWithdrawAmtTip;

    /**
     * Returns the list object itself, so changes a caller makes to it show up in this model; it is
     * null until setModels is called.
     */
    public List<AccountBalanceListModel> getModels() {
        return models;
    }

    public void setModels(List<AccountBalanceListModel> models) {
        this.models = models;
    }

    /**
     * Never created here, so it stays null rather than empty until a setter or mapper fills it.
     */
    private List<AccountBalanceListModel> models;
    //质押中文案
    private String impawnAmtTip;
    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getAvailAmount() {
        return availAmount;
    }

    public void setAvailAmount(String availAmount) {
        this.availAmount = availAmount;
    }

    public String getAvailWithdrawAmount() {
        return availWithdrawAmount;
    }

    public void setAvailWithdrawAmount(String availWithdrawAmount) {
        this.availWithdrawAmount = availWithdrawAmount;
    }

    public String getWithdrawAmount() {
        return withdrawAmount;
    }

    public void setWithdrawAmount(String withdrawAmount) {
        this.withdrawAmount = withdrawAmount;
    }

    public String getImpawnAmount() {
        return impawnAmount;
    }

    public void setImpawnAmount(String impawnAmount) {
        this.impawnAmount = impawnAmount;
    }

    public String getTotalInAmount() {
        return totalInAmount;
    }

    public void setTotalInAmount(String totalInAmount) {
        this.totalInAmount = totalInAmount;
    }

    public String getTotalOutAmount() {
        return totalOutAmount;
    }

    public void setTotalOutAmount(String totalOutAmount) {
        this.totalOutAmount = totalOutAmount;
    }

    public String getBalanceDef() {
        return balanceDef;
    }

    public void setBalanceDef(String balanceDef) {
        this.balanceDef = balanceDef;
    }

    /**
     * The flag is text, not a boolean, so callers compare its string value instead of testing it
     * directly.
     */
    public String getHasImpawn() {
        return hasImpawn;
    }

    public void setHasImpawn(String hasImpawn) {
        this.hasImpawn = hasImpawn;
    }

    public String getAvailWithdrawAmtTip() {
        return availWithdrawAmtTip;
    }

    public void setAvailWithdrawAmtTip(String availWithdrawAmtTip) {
        this.availWithdrawAmtTip = availWithdrawAmtTip;
    }

    public String getImpawnAmtTip() {
        return impawnAmtTip;
    }

    public void setImpawnAmtTip(String impawnAmtTip) {
        this.impawnAmtTip = impawnAmtTip;
    }

    /**
     * Frozen amount as text; like the other amounts it is null if the source never set it.
     */
    public String getTotalFreezeAmount() {
        return totalFreezeAmount;
    }

    public void setTotalFreezeAmount(String totalFreezeAmount) {
        this.totalFreezeAmount = totalFreezeAmount;
    }
}
