/*
 * Holds one financing product's display and terms data as plain string fields. Each field is read
 * and written through a matching getter and setter, with no validation, conversion or derived
 * values. Values that look numeric, such as percent, period, minAmount and the amounts, are kept
 * as text, so any arithmetic or comparison must parse them first. An unset field reads back as
 * null. The attachment list is the only member that is not a string, and it is stored by
 * reference.
 */
package com.dz.financing.models;

import java.util.List;

/**
 * Description: 融易系列产品 model
 */

public class ProductModel {

    /**
     * amount : limitAmountText：借款额度；dateText：借款期限；amountText：最大可借金额
     * repayType : 还款方式
     * repayTypeUrl : h5页面链接
     * name : 斗米宝^N0001
     * percent : 13
     * code : FCD120162110700010001
     * sgbz : 否
     * nhsy : 12.4%
     * tip : 新标
     * period : 12
     * minAmount : 50
     * tipColor : #ffffff
     * profitDate : 计息日期说明h5页面
     * profitDateUrl : 计息日期h5页面
     * repayDate : 还款日
     * repayDateUrl :还款日h5页面
     * descValue : 等额本息
     * securityDesc : 风险保障
     * periodUnit:期限单位(月/天)
     * avaiableAmount : 可用额度
     * totalAmount : 总额度
     * saleState : 产品状态
     * recRepayDate:预计还款日期
     */

    private String limitAmountText;
    private String dateText;
    private String amountText;
    /**
     * repayType and repayTypeUrl are independent strings, and the URL is never built from the
     * type.
     */
    private String repayType;
    private String repayTypeUrl;
    private String name;
    /**
     * state has no sample entry above and is separate from saleState; setting one never updates
     * the other.
     */
    private String state;
    /**
     * percent is text: the sample shows 13 with no percent sign, while nhsy carries one (12.4%),
     * so the two need different parsing if treated as numbers.
     */
    private String percent;
    private String code;
    private String sgbz;
    private String nhsy;
    /**
     * nhsyText is stored independently of nhsy, and nothing here keeps the two in step.
     */
    private String nhsyText;
    private String tip;
    private String tipColor;
    /**
     * tipImageColor is separate from tipColor and has no sample above; both are unchecked strings,
     * so a malformed color value passes through unchanged.
     */
    private String tipImageColor;
    /**
     * period must be read together with periodUnit: a period of 12 means twelve months or twelve
     * days depending on periodUnit.
     */
    private String period;
    private String periodUnit;
    /**
     * minAmount is text such as 50, so compare it only after parsing; a string comparison orders
     * 100 before 50.
     */
    private String minAmount;
    private String profitDate;
    private String profitDateUrl;
    private String repayDate;
    private String repayDateUrl;
    private String descValue;
    private String securityDesc;
    /**
     * avaiableAmount and totalAmount are unrelated at this level, and nothing enforces that the
     * available amount stays at or below the total.
     */
    private String avaiableAmount;
    private String totalAmount;
    private String saleState;
    private String recRepayDate;

    /**
     * ntype has no sample entry above, and no other member here reads it.
     */
    private String ntype;

    public String getLimitAmountText() {
        return limitAmountText;
    }

    public void setLimitAmountText(String limitAmountText) {
        this.limitAmountText = limitAmountText;
    }

    public String getNtype() {
        return ntype;
    }

    public void setNtype(String ntype) {
        this.ntype = ntype;
    }

    public String getNhsyText() {
        return nhsyText;
    }

    public void setNhsyText(String nhsyText) {
        this.nhsyText = nhsyText;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public String getAmountText() {
        return amountText;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }

    public String getRepayType() {
        return repayType;
    }

    public void setRepayType(String repayType) {
        this.repayType = repayType;
    }

    public String getRepayTypeUrl() {
        return repayTypeUrl;
    }

    public void setRepayTypeUrl(String repayTypeUrl) {
        this.repayTypeUrl = repayTypeUrl;
    }

    public String getProfitDate() {
        return profitDate;
    }

    public void setProfitDate(String profitDate) {
        this.profitDate = profitDate;
    }

    public String getProfitDateUrl() {
        return profitDateUrl;
    }

    public void setProfitDateUrl(String profitDateUrl) {
        this.profitDateUrl = profitDateUrl;
    }

    public String getRepayDate() {
        return repayDate;
    }

    public void setRepayDate(String repayDate) {
        this.repayDate = repayDate;
    }

    public String getRepayDateUrl() {
        return repayDateUrl;
    }

    public void setRepayDateUrl(String repayDateUrl) {
        this.repayDateUrl = repayDateUrl;
    }

    /**
     * The setter stores the caller's list and the getter returns that same object, so changes made
     * through either side show up in both; the field stays null until set.
     */
    private List<AttachmentModel> attachmentModels;

    public List<AttachmentModel> getAttachmentModels() {
        return attachmentModels;
    }

    public void setAttachmentModels(List<AttachmentModel> attachmentModels) {
        this.attachmentModels = attachmentModels;
    }

    public String getTipImageColor() {
        return tipImageColor;
    }

    public void setTipImageColor(String tipImageColor) {
        this.tipImageColor = tipImageColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSgbz() {
        return sgbz;
    }

    public void setSgbz(String sgbz) {
        this.sgbz = sgbz;
    }

    public String getNhsy() {
        return nhsy;
    }

    public void setNhsy(String nhsy) {
        this.nhsy = nhsy;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public String getTipColor() {
        return tipColor;
    }

    public void setTipColor(String tipColor) {
        this.tipColor = tipColor;
    }

    public String getDescValue() {
        return descValue;
    }

    public void setDescValue(String descValue) {
        this.descValue = descValue;
    }

    public String getSecurityDesc() {
        return securityDesc;
    }

    public void setSecurityDesc(String securityDesc) {
        this.securityDesc = securityDesc;
    }

    public String getPeriodUnit() {
        return periodUnit;
    }

    public void setPeriodUnit(String periodUnit) {
        this.periodUnit = periodUnit;
    }

    public String getAvaiableAmount() {
        return avaiableAmount;
    }

    public void setAvaiableAmount(String avaiableAmount) {
        this.avaiableAmount = avaiableAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getSaleState() {
        return saleState;
    }

    public void setSaleState(String saleState) {
        this.saleState = saleState;
    }

    public String getRecRepayDate() {
        return recRepayDate;
    }

    public void setRecRepayDate(String recRepayDate) {
        this.recRepayDate = recRepayDate;
    }
}
