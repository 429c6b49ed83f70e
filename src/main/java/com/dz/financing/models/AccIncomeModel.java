package com.dz.financing.models;

/**
 * Description :累计收益
 */
public class AccIncomeModel {
    private String profit;//收益
    private String profitDate;//收益日期

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public String getProfitDate() {
        return profitDate;
    }

    public void setProfitDate(String profitDate) {
        this.profitDate = profitDate;
    }
}
