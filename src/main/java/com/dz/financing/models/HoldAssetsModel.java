/*
 * Bean for one held asset: product and investment codes, state, amounts, dates with their display
 * texts, and tips, all as Strings. Each of its twenty fields has a plain getter and setter. It
 * carries two investment-number fields whose names differ only in case, investno and investNo,
 * each with its own accessors, so a value written through one is not seen through the other.
 */
package com.dz.financing.models;

public class HoldAssetsModel {
    //持有资产(产品编号+投资编号可以精确定位到产品投资，
    //如果展示需求根据产品编号+投资编号显示则使用这两个字段展示)
    public String getInvestno() {
        // Reads investno, the lower-case field paired with prodcode, not investNo.
        return investno;
    }

    public void setInvestno(String investno) {
        this.investno = investno;
    }

    public String getProdcode() {
        return prodcode;
    }

    public void setProdcode(String prodcode) {
        this.prodcode = prodcode;
    }

    /**
     * Separate from investNo further down; Java field names are case sensitive, so the two never
     * share a value.
     */
    private String investno;

    private String prodcode;

    /**
     * The code is text, so compare it as a string such as "3", not as a number.
     */
    private String state;//状态(0:持有中1:已回款-本息2:已回款-部分本息3:转让中4:已转让)

    /**
     * Kept as text, and no arithmetic is done on it here.
     */
    private String amount;//持有金额(买入时金额)

    private String unSettlementProfit;//待收收益

    private String effectStartTime;//起效时间（起息日）

    private String effectEndTime;//赎回日(起效截稿时间)

    /**
     * Stays null when the source gives no fund code.
     */
    private String fundCode;//基金代码（若接口有返回该字段，则显示一个基金代码，否则不显示该字段）

    private String effectStartTimeDesc;//起效时间描述（起息日文案）

    private String investNo;//投资编号

    private String prodTitle;//产品名称

    private String prodYearRate;//年化收益率(若返回年化收益率字段，则页面显示一个年化收益率)

    private String recentReturnDate;//近期回款日(持有中且还有本金评剧会出返回回款日)

    private String recentReturnDateDesc;//近期回款日描述(随着回款日字段的出现而出现)

    /**
     * Holds the readable text for the state code but is set on its own, so it can differ from
     * state if only one of them is updated.
     */
    private String stateStr;//状态号对应的描述(0:持有中1:已回款-本息2:已回款-部分本息3:转让中4:已转让)

    /**
     * A yes-or-no answer kept as a String, so callers compare its text rather than test a boolean.
     */
    private String hasReturnPrincdipal;//是否还有未回的本金

    private String tips;//回款日提示（某些资产可能是按日回款的资产，其回款日字段为空，其显示如下：初始、周末，则在一排这个字段，初始、周末的则不显示）

    private String waitReturn;//待回金额

    private String totalIncome;//累计收益

    private String effectEndTimeDesc;//赎回日描述(起效截稿时间描述)

    public String getEffectEndTimeDesc() {
        return effectEndTimeDesc;
    }

    public void setEffectEndTimeDesc(String effectEndTimeDesc) {
        this.effectEndTimeDesc = effectEndTimeDesc;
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

    public String getUnSettlementProfit() {
        return unSettlementProfit;
    }

    public void setUnSettlementProfit(String unSettlementProfit) {
        this.unSettlementProfit = unSettlementProfit;
    }

    public String getEffectStartTime() {
        return effectStartTime;
    }

    public void setEffectStartTime(String effectStartTime) {
        this.effectStartTime = effectStartTime;
    }

    public String getEffectEndTime() {
        return effectEndTime;
    }

    public void setEffectEndTime(String effectEndTime) {
        this.effectEndTime = effectEndTime;
    }

    public String getFundCode() {
        return fundCode;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public String getEffectStartTimeDesc() {
        return effectStartTimeDesc;
    }

    public void setEffectStartTimeDesc(String effectStartTimeDesc) {
        this.effectStartTimeDesc = effectStartTimeDesc;
    }

    /**
     * Returns investNo, not investno, so use the getter that matches the field the data was stored
     * in.
     */
    public String getInvestNo() {
        return investNo;
    }

    public void setInvestNo(String investNo) {
        this.investNo = investNo;
    }

    public String getProdTitle() {
        return prodTitle;
    }

    public void setProdTitle(String prodTitle) {
        this.prodTitle = prodTitle;
    }

    public String getProdYearRate() {
        return prodYearRate;
    }

    public void setProdYearRate(String prodYearRate) {
        this.prodYearRate = prodYearRate;
    }

    public String getRecentReturnDate() {
        return recentReturnDate;
    }

    public void setRecentReturnDate(String recentReturnDate) {
        this.recentReturnDate = recentReturnDate;
    }

    public String getRecentReturnDateDesc() {
        return recentReturnDateDesc;
    }

    public void setRecentReturnDateDesc(String recentReturnDateDesc) {
        this.recentReturnDateDesc = recentReturnDateDesc;
    }

    public String getStateStr() {
        return stateStr;
    }

    public void setStateStr(String stateStr) {
        this.stateStr = stateStr;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getWaitReturn() {
        return waitReturn;
    }

    public void setWaitReturn(String waitReturn) {
        this.waitReturn = waitReturn;
    }

    public String getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(String totalIncome) {
        this.totalIncome = totalIncome;
    }

    public String getHasReturnPrincdipal() {
        return hasReturnPrincdipal;
    }

    public void setHasReturnPrincdipal(String hasReturnPrincdipal) {
        this.hasReturnPrincdipal = hasReturnPrincdipal;
    }
}
