package com.dz.financing.models;

/**
 * Description :分期商户
 */
public class StageMerchantModel {

    public static class StageMerchantItem {
        private String name;
        private String merchantNo;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMerchantNo() {
            return merchantNo;
        }

        public void setMerchantNo(String merchantNo) {
            this.merchantNo = merchantNo;
        }
    }
}
