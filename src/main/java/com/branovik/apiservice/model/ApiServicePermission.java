/*
 * Grants one caller app access to one interface, with a permission type, comma-separated IP allow
 * and deny lists and an authorization window. Only the first eight fields are table columns; the
 * fields marked @TableField(exist = false) are left out of the SQL MyBatis-Plus generates, so a
 * query that selects them has to fill them. Those extra fields carry the provider's code and name,
 * the interface's URI, status, token switch and call limit, and the caller's secret, putting the
 * grant and its context in one object.
 */
package com.branovik.apiservice.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.extension.activerecord.Model;

import java.time.LocalDateTime;

/**
 * <pre>
 * 描述：订阅接口关系表 实体对象
 * </pre>
 */
public class ApiServicePermission extends Model<ApiServicePermission> {
    private static final long serialVersionUID = 1L;

    @TableId
    private String id;
    /** 调用方应用ID */
    private String appId;
    /** 接口服务ID */
    private String interfaceServiceId;
    /** 权限类型：2-永久 */
    private String type;
    /** IP白名单，多个以逗号分隔 */
    private String ipWhitelist;
    /** IP黑名单，多个以逗号分隔 */
    private String ipBlacklist;
    /** 授权开始时间 */
    private LocalDateTime authStartTime;
    /** 授权结束时间 */
    private LocalDateTime authEndTime;
    /** 以下为关联查询字段：提供方应用编码 */
    @TableField(exist = false)
    private String providerAppCode;
    /**
     * Like the other non-column fields, stays null after getById or list, because the generated
     * select never reads it.
     */
    @TableField(exist = false)
    private String providerAppName;
    @TableField(exist = false)
    private String interfaceServiceUri;
    @TableField(exist = false)
    private String interfaceServiceStatus;
    @TableField(exist = false)
    private String enabledAuth;
    /** 调用方应用秘钥 */
    @TableField(exist = false)
    private String appSecret;
    @TableField(exist = false)
    private Integer tps;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getInterfaceServiceId() {
        return interfaceServiceId;
    }

    public void setInterfaceServiceId(String interfaceServiceId) {
        this.interfaceServiceId = interfaceServiceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A single string such as "a,b"; splitting it into entries is left to the reader, and null
     * means no list was set.
     */
    public String getIpWhitelist() {
        return ipWhitelist;
    }

    public void setIpWhitelist(String ipWhitelist) {
        this.ipWhitelist = ipWhitelist;
    }

    public String getIpBlacklist() {
        return ipBlacklist;
    }

    public void setIpBlacklist(String ipBlacklist) {
        this.ipBlacklist = ipBlacklist;
    }

    /**
     * Start and end of the grant as zoneless LocalDateTime values; the test support's permit()
     * does not set them, inserting only the id, app, interface and type columns.
     */
    public LocalDateTime getAuthStartTime() {
        return authStartTime;
    }

    public void setAuthStartTime(LocalDateTime authStartTime) {
        this.authStartTime = authStartTime;
    }

    public LocalDateTime getAuthEndTime() {
        return authEndTime;
    }

    public void setAuthEndTime(LocalDateTime authEndTime) {
        this.authEndTime = authEndTime;
    }

    public String getProviderAppCode() {
        return providerAppCode;
    }

    public void setProviderAppCode(String providerAppCode) {
        this.providerAppCode = providerAppCode;
    }

    public String getProviderAppName() {
        return providerAppName;
    }

    public void setProviderAppName(String providerAppName) {
        this.providerAppName = providerAppName;
    }

    public String getInterfaceServiceUri() {
        return interfaceServiceUri;
    }

    public void setInterfaceServiceUri(String interfaceServiceUri) {
        this.interfaceServiceUri = interfaceServiceUri;
    }

    public String getInterfaceServiceStatus() {
        return interfaceServiceStatus;
    }

    public void setInterfaceServiceStatus(String interfaceServiceStatus) {
        this.interfaceServiceStatus = interfaceServiceStatus;
    }

    public String getEnabledAuth() {
        return enabledAuth;
    }

    public void setEnabledAuth(String enabledAuth) {
        this.enabledAuth = enabledAuth;
    }

    /**
     * Lets a token presented by the caller be verified with JJWTUtil.getAppId straight from the
     * permission row.
     */
    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * Same meaning as ApiInterfaceService.tps: null or 0 means no limit.
     */
    public Integer getTps() {
        return tps;
    }

    public void setTps(Integer tps) {
        this.tps = tps;
    }
}
