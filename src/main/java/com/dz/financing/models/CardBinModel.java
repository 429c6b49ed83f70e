/*
 * Bean describing the bank behind a card number: its code, name and icon address, flags for which
 * extra address details a binding form needs, and whether binding is allowed. All five flags are
 * primitive booleans, so any flag never set reads false. Each field has a plain getter and setter.
 */
package com.dz.financing.models;

public class CardBinModel {
    //银行编码
    private String bankCode;
    //银行名称
    private String bankName;
    //Logo地址
    private String bankIconUrl;
    //是否需要所在省
    private boolean needProvince;
    //是否需要所在市
    private boolean needCity;
    //是否需要支行信息
    private boolean needSubBank;
    // false：表示暂时不支持绑定（这个银行卡），true：可以支持绑定（这个银行卡）
    private boolean cardBinSwitch;
    // 信用卡不支持绑定
    private  boolean credit;

    /**
     * Primitive, so a model where the source never set this reads as not a credit card.
     */
    public boolean isCredit() {
        return credit;
    }

    public void setCredit(boolean credit) {
        this.credit = credit;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankIconUrl() {
        return bankIconUrl;
    }

    public void setBankIconUrl(String bankIconUrl) {
        this.bankIconUrl = bankIconUrl;
    }

    public boolean isNeedProvince() {
        return needProvince;
    }

    public void setNeedProvince(boolean needProvince) {
        this.needProvince = needProvince;
    }

    public boolean isNeedCity() {
        return needCity;
    }

    public void setNeedCity(boolean needCity) {
        this.needCity = needCity;
    }

    public boolean isNeedSubBank() {
        return needSubBank;
    }

    public void setNeedSubBank(boolean needSubBank) {
        this.needSubBank = needSubBank;
    }

    /**
     * Reads false until set, which by the field's own note counts as binding not supported, so a
     * model filled without this flag is treated as unsupported.
     */
    public boolean isCardBinSwitch() {
        return cardBinSwitch;
    }

    public void setCardBinSwitch(boolean cardBinSwitch) {
        this.cardBinSwitch = cardBinSwitch;
    }
}
