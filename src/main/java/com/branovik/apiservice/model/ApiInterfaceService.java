/*
 * Describes one interface that a provider app exposes: the app it belongs to, its path within that
 * app, a publish status, whether token checking applies and a per-second call limit. It persists
 * through the MyBatis-Plus Model active-record methods.
 */
package com.branovik.apiservice.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.extension.activerecord.Model;

/**
 * <pre>
 * 描述：接口服务表 实体对象
 * </pre>
 */
public class ApiInterfaceService extends Model<ApiInterfaceService> {
    private static final long serialVersionUID = 1L;

    @TableId
    private String id;
    /** 提供方应用ID */
    private String appId;
    /** 应用内的接口地址，如 /order/list */
    private String uri;
    /** 状态：publish-已发布 */
    private String status;
    /** token校验开关：1-开启 */
    private String enabledAuth;
    /** 每秒允许的访问数，0或空为不限流 */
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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEnabledAuth() {
        return enabledAuth;
    }

    public void setEnabledAuth(String enabledAuth) {
        this.enabledAuth = enabledAuth;
    }

    /**
     * Null and 0 both mean no limit, so a reader has to test for both before treating the value as
     * a rate.
     */
    public Integer getTps() {
        return tps;
    }

    public void setTps(Integer tps) {
        this.tps = tps;
    }
}
