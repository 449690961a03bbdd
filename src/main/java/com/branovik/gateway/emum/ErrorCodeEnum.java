/*
 * Pairs numeric gateway result codes with messages, running from success at 10000 through 10011
 * for path, permission, token, rate, blacklist, time-window and publish-state failures.
 */
package com.branovik.gateway.emum;

public enum ErrorCodeEnum {
    // 成功
    SUCCESS(10_000, "成功"),
    ERROR_PATH(10_001, "访问地址路径不正确"),
    ERROR_PATH_FORMAT(10_002, "访问地址格式不正确"),
    ERROR_PARAM(10_003,"参数不正确，无接口权限"),
    ERROR_NO_AUTH(10_004,"无接口权限"),
    ERROR_NO_TOKEN(10_005,"未检测到应用token信息"),
    ERROR_TOKEN_INVALID(10_006,"token校验失败"),
    ERROR_TOKEN_CHANGED(10_007,"应用凭证已经变更"),
    ERROR_FREQUENT_VISITS(10_008,"访问太频繁"),
    ERROR_BLACK_LIST(10_009,"无访问权限"),
    ERROR_TIME_LIMIT(10_010,"不在可访问时间段"),
    ERROR_STATUS_NOPUBLISH(10_011,"接口服务非发布状态")
    ;

    /**
     * Both fields are set once in the constructor and have no setters.
     */
    private String msg;
    private int code;
    ErrorCodeEnum(int code,String msg){
        this.code=code;
        this.msg=msg;

    }
    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

}
