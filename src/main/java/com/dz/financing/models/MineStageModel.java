/*
 * Bean wrapping a list of loan-stage items. Each nested item holds a request number, purpose,
 * state, a creation value and three integer loan figures. Fields are public and also exposed
 * through getters and setters.
 */
package com.dz.financing.models;

import java.io.Serializable;
import java.util.ArrayList;

public class MineStageModel {

    public ArrayList<MineStageItemModel> getListItemModels() {
        return listItemModels;
    }

    public void setListItemModels(ArrayList<MineStageItemModel> listItemModels) {
        this.listItemModels = listItemModels;
    }

    /**
     * Public, so callers may bypass the accessors, and it is null until set.
     */
    public ArrayList<MineStageItemModel> listItemModels;

    /**
     * Serializable, so a single item can go through Java serialization, for example as an Intent
     * extra; the outer MineStageModel is not Serializable.
     */
    public static class MineStageItemModel implements Serializable
    {
        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String state;
        /**
         * Kept as a double, and the class does no conversion of it.
         */
        public double gmtCreated;

        public double getGmtCreated() {
            return gmtCreated;
        }

        public void setGmtCreated(double gmtCreated) {
            this.gmtCreated = gmtCreated;
        }
        public String reqNo;
        public String loanPurpose;
        /**
         * These figures are ints, so fractional amounts cannot be stored here.
         */
        public int loanAmt;
        public int loanLimit;
        public int currentLoan;

        public String getReqNo() {
            return reqNo;
        }

        public void setReqNo(String reqNo) {
            this.reqNo = reqNo;
        }

        public String getLoanPurpose() {
            return loanPurpose;
        }

        public void setLoanPurpose(String loanPurpose) {
            this.loanPurpose = loanPurpose;
        }

        public int getLoanAmt() {
            return loanAmt;
        }

        public void setLoanAmt(int loanAmt) {
            this.loanAmt = loanAmt;
        }

        public int getLoanLimit() {
            return loanLimit;
        }

        public void setLoanLimit(int loanLimit) {
            this.loanLimit = loanLimit;
        }

        public int getCurrentLoan() {
            return currentLoan;
        }

        public void setCurrentLoan(int currentLoan) {
            this.currentLoan = currentLoan;
        }

    }
}
