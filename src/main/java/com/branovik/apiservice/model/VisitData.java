/*
 * Carries visit statistics for one key, an app code or a path, as the total count, failure count,
 * success percentage and last visit time. It is a plain Serializable value with no table mapping.
 */
package com.branovik.apiservice.model;

import java.io.Serializable;

/**
 * 访问统计数据：应用按应用编码统计，接口按访问路径统计（路径也存放在 appCode 中）
 */
public class VisitData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appCode;
    /** 访问总数 */
    private Integer countAll;
    /** 失败次数 */
    private Integer countFailed;
    /** 成功率（百分比） */
    private Double successPercent;
    /** 最后访问时间 yyyy-MM-dd HH:mm:ss */
    private String lastVisitTime;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public Integer getCountAll() {
        return countAll;
    }

    public void setCountAll(Integer countAll) {
        this.countAll = countAll;
    }

    public Integer getCountFailed() {
        return countFailed;
    }

    public void setCountFailed(Integer countFailed) {
        this.countFailed = countFailed;
    }

    /**
     * AppUtil.calcPercent gives values of this shape: countAll 3 and countFailed 1 yield 66.67.
     */
    public Double getSuccessPercent() {
        return successPercent;
    }

    public void setSuccessPercent(Double successPercent) {
        this.successPercent = successPercent;
    }

    /**
     * Kept as formatted text, not a LocalDateTime; it still sorts in time order because the
     * fixed-width pattern runs from year down to second.
     */
    public String getLastVisitTime() {
        return lastVisitTime;
    }

    public void setLastVisitTime(String lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }
}
