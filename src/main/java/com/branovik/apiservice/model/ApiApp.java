/*
 * Describes one registered application: its code, name, the address requests to it are routed to,
 * the secret its tokens are signed with, the contact account for alarms and an enable flag. Like
 * the other entities it extends MyBatis-Plus Model for active-record persistence.
 */
package com.branovik.apiservice.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.extension.activerecord.Model;

/**
 * <pre>
 * 描述：APP注册信息表 实体对象
 * </pre>
 */
public class ApiApp extends Model<ApiApp> {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key; the permission and interface entities refer to an app through a field of the
     * same name holding this value.
     */
    @TableId
    private String appId;
    /** 应用编码，即路由的顶级路径 */
    private String appCode;
    private String appName;
    /** 路由地址：http(s)://... 或 lb://服务名 */
    private String baseUrl;
    /** 应用秘钥，签发该应用的token */
    private String appSecret;
    /** 联系人账号，接收告警消息 */
    private String appUserAccount;
    /** 状态：1-启用 */
    private String status;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Tokens are checked against this value: JJWTUtil.getAppId verifies an HS256 signature keyed
     * by the secret's UTF-8 bytes.
     */
    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getAppUserAccount() {
        return appUserAccount;
    }

    public void setAppUserAccount(String appUserAccount) {
        this.appUserAccount = appUserAccount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Every field except appSecret is printed, so logging an ApiApp leaves the secret out of
        // the output.
        return "ApiApp{appId=" + appId + ", appCode=" + appCode + ", appName=" + appName + ", baseUrl=" + baseUrl
                + ", appUserAccount=" + appUserAccount + ", status=" + status + "}";
    }
}
