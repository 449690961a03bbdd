/*
 * Describes one monitoring rule: what it watches (all apps, or a single interface), whether it
 * counts visits or failures, the alarm threshold and an enable flag. Persistence goes through the
 * MyBatis-Plus Model active-record methods, and every coded value is kept as a string.
 */
package com.branovik.apiservice.model;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.extension.activerecord.Model;

/**
 * <pre>
 * 描述：服务监控告警规则 实体对象
 * </pre>
 */
public class ApiServiceAlarmRules extends Model<ApiServiceAlarmRules> {
    private static final long serialVersionUID = 1L;

    @TableId
    private String id;
    /** 资源类型：0-全部应用，其他-单个接口 */
    private String resourceType;
    /** 规则类型：0-访问次数，其他-失败次数 */
    private String ruleType;
    /** 告警阈值 */
    private Integer alarmThreshold;
    /** 状态：1-启用 */
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    /**
     * Nullable Integer; code comparing counts against it must handle the unset case.
     */
    public Integer getAlarmThreshold() {
        return alarmThreshold;
    }

    public void setAlarmThreshold(Integer alarmThreshold) {
        this.alarmThreshold = alarmThreshold;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
