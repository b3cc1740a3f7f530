package com.quavoto.enums;

/**
 * Error codes and messages that the guards raise through ApiException.
 */
public enum ExceptionEnum {

    BUSINESS_USER_TOKEN_INVALID(401, "请先登录"),
    USER_IS_FREEZE(503, "您的账号已被冻结，请及时联系客服处理。");

    private final Integer code;
    private final String msg;

    ExceptionEnum(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
