package com.quavoto.dto;

/**
 * The WeChat base auth cached as JSON under hscb.user.token-wx-info:<token>.
 */
public class WxBaseAuthInfo {

    private String openId;
    private String unionId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
}
