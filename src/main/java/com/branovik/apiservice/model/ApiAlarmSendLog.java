/*
 * Holds one record of a pushed alarm: the app and interface URI it concerns, the pushed text, the
 * tenant and the creation time. Extending MyBatis-Plus Model gives each instance active-record
 * calls such as insert and updateById on the mapped table, so the entity can save and reload
 * itself without a separate service.
 */
package com.branovik.apiservice.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.extension.activerecord.Model;

import java.time.LocalDateTime;

/**
 * <pre>
 * 描述：告警发送日志 实体对象
 * </pre>
 */
public class ApiAlarmSendLog extends Model<ApiAlarmSendLog> {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key that the ById active-record operations match on.
     */
    @TableId
    private String id;
    private String appId;
    private String interfaceServiceUri;
    private String pushContent;
    private String tenantId;
    /**
     * LocalDateTime carries no zone, so writers and readers have to agree on which zone the stored
     * time is in.
     */
    private LocalDateTime createTime;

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

    public String getInterfaceServiceUri() {
        return interfaceServiceUri;
    }

    public void setInterfaceServiceUri(String interfaceServiceUri) {
        this.interfaceServiceUri = interfaceServiceUri;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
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
