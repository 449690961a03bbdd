package com.branovik.gateway.manager;

import com.branovik.apiservice.model.ApiServiceCallLog;

/**
 *
 * <pre>
 * 描述：服务监控缓存管理
 * </pre>
 */
public interface VisitCacheManager {
    /**
     * redis应用访问次数 +1
     * @param appCode
     * @param apiUri
     */
    void countVisit(String appCode, String apiUri);

    /**
     * redis应用访问失败次数 +1
     * @param appCode
     * @param apiUri
     */
    void countVisitFailed(String appCode, String apiUri);

    /**
     * 记录接口调用记录
     * @param apiServiceCallLog
     */
    void putApiVisitRecord(ApiServiceCallLog apiServiceCallLog);
}
