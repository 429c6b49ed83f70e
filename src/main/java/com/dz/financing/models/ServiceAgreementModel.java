package com.dz.financing.models;

/**
 * Description :分期服务协议
 */
public class ServiceAgreementModel {

    public static class ServiceModel {
        private String name;
        private String url;
        private String orderNum;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setOrderNum(String orderNum) {
            this.orderNum = orderNum;
        }
    }
}
