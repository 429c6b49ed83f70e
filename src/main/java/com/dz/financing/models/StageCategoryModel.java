/*
 * Groups loan categories as a list of StageItemModel entries, each with one category's code, name,
 * description, icon, limits and rate. The list and every item field are public and also have
 * getters and setters, so both access paths read and write the same state.
 */
package com.dz.financing.models;

import java.util.ArrayList;

public class StageCategoryModel {

    public ArrayList<StageItemModel> getItemList() {
        return itemList;
    }

    public void setItemList(ArrayList<StageItemModel> itemList) {
        this.itemList = itemList;
    }

    /**
     * itemList is null until set, so iteration must handle that; the setter keeps the caller's
     * list rather than copying it.
     */
    public ArrayList<StageItemModel> itemList;

    /**
     * Static nested class, so items can be created without an enclosing StageCategoryModel
     * instance.
     */
    public static class StageItemModel{

        /**
         * repayType : 18
         * templetCode : 1020141219172127407968
         * iconImg : 图标地址
         * templetDes : 申请人必须持有年收入12.5万元以上的居民身份证
         * amountLimit : 10000000
         * amountMinimum : 10000
         * templetName : 车贷
         * serviceRate : 0.07
         */

        public String repayType;
        public String templetCode;
        public String iconImg;
        public String templetDes;
        /**
         * amountLimit and amountMinimum are ints, so they hold whole amounts up to 2147483647; the
         * sample 10000000 fits. Nothing here checks that the minimum stays below the limit.
         */
        public int amountLimit;
        public int amountMinimum;
        public String templetName;
        /**
         * serviceRate is held as a double (sample 0.07) rather than as text.
         */
        public double serviceRate;

        public String getRepayType() {
            return repayType;
        }

        public void setRepayType(String repayType) {
            this.repayType = repayType;
        }

        public String getTempletCode() {
            return templetCode;
        }

        public void setTempletCode(String templetCode) {
            this.templetCode = templetCode;
        }

        public String getIconImg() {
            return iconImg;
        }

        public void setIconImg(String iconImg) {
            this.iconImg = iconImg;
        }

        public String getTempletDes() {
            return templetDes;
        }

        public void setTempletDes(String templetDes) {
            this.templetDes = templetDes;
        }

        public int getAmountLimit() {
            return amountLimit;
        }

        public void setAmountLimit(int amountLimit) {
            this.amountLimit = amountLimit;
        }

        public int getAmountMinimum() {
            return amountMinimum;
        }

        public void setAmountMinimum(int amountMinimum) {
            this.amountMinimum = amountMinimum;
        }

        public String getTempletName() {
            return templetName;
        }

        public void setTempletName(String templetName) {
            this.templetName = templetName;
        }

        public double getServiceRate() {
            return serviceRate;
        }

        public void setServiceRate(double serviceRate) {
            this.serviceRate = serviceRate;
        }
    }
}
