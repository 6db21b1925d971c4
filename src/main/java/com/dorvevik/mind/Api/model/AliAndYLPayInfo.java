package com.dorvevik.mind.Api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Alipay or UnionPay prepay answer: the refreshed token and the order string (param) that the
 * payment SDK is started with.
 */
public class AliAndYLPayInfo {

    private String token;
    @SerializedName("data")
    private DataBean dataBean;

    public String getToken() {
        return token;
    }

    public DataBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(DataBean dataBean) {
        this.dataBean = dataBean;
    }

    public static class DataBean {

        private String param;

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }
    }
}
