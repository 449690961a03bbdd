/*
 * Immutable response envelope of a string code, a message and optional data, read by Jackson
 * through its getters; HttpResponseUtils builds one with null data for error replies.
 */
package com.branovik.gateway.util;

import java.io.Serializable;

/**
 * 网关统一返回结果
 */
public class ApiResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private String msg;
    private Object data;

    public ApiResult(String code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
