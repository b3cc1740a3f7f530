/*
 * Wraps an answer as a status, a message and an optional data payload. The factories fix a status
 * and message, and the setters let a JSON reader fill the object.
 */
package com.quavoto.utils;

/**
 * The answer of the user look-ups and of tomato-user-service: a status, a message and the data.
 */
public class JsonResult {

    private Integer status;
    private String msg;
    private Object data;

    /**
     * Lets JSON readers such as Jackson create the object first and then fill it through the
     * setters.
     */
    public JsonResult() {
    }

    public JsonResult(Integer status, String msg, Object data) {
        this.status = status;
        this.msg = msg;
        this.data = data;
    }

    /**
     * Leaves data null, so only the status and the message say what happened.
     */
    public static JsonResult build(Integer status, String msg) {
        return new JsonResult(status, msg, null);
    }

    /**
     * Always answers status 200 with message "OK".
     */
    public static JsonResult ok(Object data) {
        return new JsonResult(200, "OK", data);
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
