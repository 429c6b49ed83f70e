/*
 * Bean with the details for a deposit through a bank channel: the channel and bank account,
 * display texts and images, a protocol name and link, and the amount limits. Limits are held as
 * text, and quickPay and needAuth are primitive booleans that read false until set. Each field has
 * a plain getter and setter with no validation.
 */
package com.dz.financing.models;

public class FetchDepositModel {
    /**
     * Channel identifier as text; no fixed set of values is defined in this class.
     */
    private String payChannel;
    private String bankAccount;
    private String bankName;
    private String thirdChannel;
    // 抬头
    private String title;
    /**
     * Primitive flag, so it reads false until a setter or mapper sets it.
     */
    private boolean quickPay;
    private String secTip;
    private String bankImgUrl;
    /**
     * The protocol name and its link are set independently, and nothing here keeps the two in
     * step.
     */
    private String protocolName;
    private String protocolUrl;
    private String cellTip;
    //快捷提示图片地址
    private String quickPayImgUrl;

    // 限额下线(充值下限说明，+限额说明取代)
    private String lowLimit;
    // 限额上限
    private String maxLimit;
    /**
     * A separate note about the limits, stored beside lowLimit and maxLimit rather than built from
     * them.
     */
    private String limitNote;

    /**
     * Also primitive, and false until set.
     */
    private boolean needAuth;

    private String btnTip;

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getThirdChannel() {
        return thirdChannel;
    }

    public void setThirdChannel(String thirdChannel) {
        this.thirdChannel = thirdChannel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isQuickPay() {
        return quickPay;
    }

    public void setQuickPay(boolean quickPay) {
        this.quickPay = quickPay;
    }

    public String getSecTip() {
        return secTip;
    }

    public void setSecTip(String secTip) {
        this.secTip = secTip;
    }

    public String getBankImgUrl() {
        return bankImgUrl;
    }

    public void setBankImgUrl(String bankImgUrl) {
        this.bankImgUrl = bankImgUrl;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }

    public String getCellTip() {
        return cellTip;
    }

    public void setCellTip(String cellTip) {
        this.cellTip = cellTip;
    }

    public String getQuickPayImgUrl() {
        return quickPayImgUrl;
    }

    public void setQuickPayImgUrl(String quickPayImgUrl) {
        this.quickPayImgUrl = quickPayImgUrl;
    }

    /**
     * Returned as stored text, so any numeric comparison with maxLimit requires the caller to
     * parse both.
     */
    public String getLowLimit() {
        return lowLimit;
    }

    public void setLowLimit(String lowLimit) {
        this.lowLimit = lowLimit;
    }

    public String getMaxLimit() {
        return maxLimit;
    }

    public void setMaxLimit(String maxLimit) {
        this.maxLimit = maxLimit;
    }

    public String getLimitNote() {
        return limitNote;
    }

    public void setLimitNote(String limitNote) {
        this.limitNote = limitNote;
    }

    public boolean isNeedAuth() {
        return needAuth;
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    public String getBtnTip() {
        return btnTip;
    }

    public void setBtnTip(String btnTip) {
        this.btnTip = btnTip;
    }
}
