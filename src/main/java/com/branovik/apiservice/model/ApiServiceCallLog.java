/*
 * Records a single call made through the gateway: the interface address it targeted in two forms,
 * the caller's IP, app id, token, query parameters and body, the response body, the provider app's
 * code and name, how long the call took, the tenant and when the record was created. All values
 * are plain strings except the duration and the timestamp, so bodies and parameters are kept as
 * text rather than parsed. It persists through the MyBatis-Plus Model active-record methods.
 */
package com.branovik.apiservice.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.extension.activerecord.Model;

import java.time.LocalDateTime;

/**
 * <pre>
 * 描述：接口调用记录 实体对象
 * </pre>
 */
public class ApiServiceCallLog extends Model<ApiServiceCallLog> {
    private static final long serialVersionUID = 1L;

    @TableId
    private String id;
    private String interfaceServiceUri;
    private String interfaceServiceUrl;
    private String requestIp;
    private String requestAppId;
    private String requestAppToken;
    private String requestInputParams;
    private String requestBody;
    private String responseBody;
    /**
     * Provider code and name are held as their own string values rather than as a reference to the
     * app, so the record reads the same after the app row changes.
     */
    private String providerAppCode;
    private String providerAppName;
    /** 耗时（毫秒） */
    private Integer timeConsuming;
    private String tenantId;
    /**
     * LocalDateTime has no zone, so readers and writers have to agree on which zone the time is
     * in.
     */
    private LocalDateTime createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInterfaceServiceUri() {
        return interfaceServiceUri;
    }

    public void setInterfaceServiceUri(String interfaceServiceUri) {
        this.interfaceServiceUri = interfaceServiceUri;
    }

    public String getInterfaceServiceUrl() {
        return interfaceServiceUrl;
    }

    public void setInterfaceServiceUrl(String interfaceServiceUrl) {
        this.interfaceServiceUrl = interfaceServiceUrl;
    }

    public String getRequestIp() {
        return requestIp;
    }

    public void setRequestIp(String requestIp) {
        this.requestIp = requestIp;
    }

    public String getRequestAppId() {
        return requestAppId;
    }

    public void setRequestAppId(String requestAppId) {
        this.requestAppId = requestAppId;
    }

    public String getRequestAppToken() {
        return requestAppToken;
    }

    public void setRequestAppToken(String requestAppToken) {
        this.requestAppToken = requestAppToken;
    }

    public String getRequestInputParams() {
        return requestInputParams;
    }

    public void setRequestInputParams(String requestInputParams) {
        this.requestInputParams = requestInputParams;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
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

    public Integer getTimeConsuming() {
        return timeConsuming;
    }

    /**
     * Milliseconds in an Integer: the largest value, 2147483647, is about 24.8 days.
     */
    public void setTimeConsuming(Integer timeConsuming) {
        this.timeConsuming = timeConsuming;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }
}
