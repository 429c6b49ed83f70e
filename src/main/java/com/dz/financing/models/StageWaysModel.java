/*
 * Carries the selectable instalment options as a list of StageWaysItem entries, each giving one
 * option's name, code, interest rate and instalment count. The items implement Serializable, but
 * the outer class does not.
 */
package com.dz.financing.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description:分期方式
 */

public class StageWaysModel {

    /**
     * instalmentsName : 6期
     * instalmentsCode : 1020141219172127418293
     * interestRate : 0.014
     * instalmentsvalue : 6
     */

    public static class StageWaysItem implements Serializable{
        private String instalmentsName;
        private String instalmentsCode;
        /**
         * interestRate is a double (sample 0.014). instalmentsvalue is an int count; the sample
         * pairs 6 with the name 6期, but nothing links the two fields.
         */
        private double interestRate;
        private int instalmentsvalue;

        public String getInstalmentsName() {
            return instalmentsName;
        }

        public void setInstalmentsName(String instalmentsName) {
            this.instalmentsName = instalmentsName;
        }

        public String getInstalmentsCode() {
            return instalmentsCode;
        }

        public void setInstalmentsCode(String instalmentsCode) {
            this.instalmentsCode = instalmentsCode;
        }

        public double getInterestRate() {
            return interestRate;
        }

        public void setInterestRate(double interestRate) {
            this.interestRate = interestRate;
        }

        public int getInstalmentsvalue() {
            return instalmentsvalue;
        }

        public void setInstalmentsvalue(int instalmentsvalue) {
            this.instalmentsvalue = instalmentsvalue;
        }
    }

    /**
     * The accessor pair is named getItemModels/setItemModels while the field is stageWaysList, so
     * bean-style property access sees itemModels. The list is stored by reference and is null
     * until set.
     */
    private ArrayList<StageWaysItem> stageWaysList;

    public ArrayList<StageWaysItem> getItemModels() {
        return stageWaysList;
    }

    public void setItemModels(ArrayList<StageWaysItem> itemModels) {
        this.stageWaysList = itemModels;
    }
}
