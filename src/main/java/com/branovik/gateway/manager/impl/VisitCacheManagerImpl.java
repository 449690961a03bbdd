/*
 * Keeps running visit totals per app code and per API URI in two VisitCache instances, and saves
 * call-log records asynchronously. countVisit and countVisitFailed each update both caches. Each
 * update is a get, change and put done while holding that cache's monitor. The VisitData entries
 * carry a total count, a failure count, a success percentage and a last-visit time.
 * putApiVisitRecord stamps each record and stores it through the inherited save.
 */
package com.branovik.gateway.manager.impl;

import com.branovik.apiservice.model.ApiServiceCallLog;
import com.branovik.apiservice.model.VisitData;
import com.branovik.gateway.cache.VisitCache;
import com.branovik.gateway.dao.ApiVisitRecordDao;
import com.branovik.gateway.manager.VisitCacheManager;
import com.branovik.gateway.util.AppUtil;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class VisitCacheManagerImpl extends BaseManagerImpl<ApiVisitRecordDao, ApiServiceCallLog> implements VisitCacheManager {

    protected static Logger logger = LoggerFactory.getLogger(VisitCacheManagerImpl.class);

    @Resource
    private VisitCache<VisitData> appVisitCache;
    @Resource
    private VisitCache<VisitData> apiVisitCache;

    @Override
    public void countVisit(String appCode, String apiUri) {
        // App totals are keyed by app code and API totals by API URI. Each call bumps both. Each
        // read-modify-write holds the cache's lock, which the per-minute sync also takes.
        synchronized (appVisitCache) {
            VisitData visitData = appVisitCache.get(appCode);
            visitData = addCount(visitData, appCode);
            appVisitCache.put(appCode, visitData);
        }

        // The app lock is released before the API lock is taken, so the two are never held
        // together, and the app total can be visible before the API total.
        synchronized (apiVisitCache) {
            VisitData visitDataApi = apiVisitCache.get(apiUri);
            visitDataApi = addCount(visitDataApi, apiUri);
            apiVisitCache.put(apiUri, visitDataApi);
        }
    }

    @Override
    public void countVisitFailed(String appCode, String apiUri) {
        // For an existing entry, a failure raises only countFailed and leaves countAll unchanged.
        synchronized (appVisitCache) {
            VisitData visitData = appVisitCache.get(appCode);
            visitData = addFailedCount(visitData, appCode);
            appVisitCache.put(appCode, visitData);
        }

        synchronized (apiVisitCache) {
            VisitData visitDataApi = apiVisitCache.get(apiUri);
            visitDataApi = addFailedCount(visitDataApi, apiUri);
            apiVisitCache.put(apiUri, visitDataApi);
        }
    }

    /**
     * When called through the Spring proxy, this runs on the async executor. Errors are only
     * logged, so the caller never sees a failed write.
     */
    @Async
    @Override
    public void putApiVisitRecord(ApiServiceCallLog apiServiceCallLog) {
        try {
            // The caller's tenant id and create time are overwritten on the passed object,
            // whatever was set before.
            apiServiceCallLog.setTenantId("-1");
            apiServiceCallLog.setCreateTime(LocalDateTime.now());
            this.save(apiServiceCallLog);
        } catch (Exception e) {
            logger.error("接口调用记录写入数据库异常！",e);
        }

    }

    /**
     * 添加访问数据
     *
     * @param visitData
     * @return
     */
    private VisitData addCount(VisitData visitData, String defaultKey) {
        // For a new entry, appCode holds the cache key, which in the API cache is the URI.
        // countFailed starts at 0 so the percentage sees no null.
        if (Objects.isNull(visitData)) {
            visitData = new VisitData();
            visitData.setAppCode(defaultKey);
            visitData.setCountFailed(0);
        }

        // A null total becomes 1; a total of 4 becomes 5.
        visitData.setCountAll(visitData.getCountAll() == null ? 1 : visitData.getCountAll() + 1);
        visitData.setSuccessPercent(AppUtil.calcPercent(visitData.getCountAll(), visitData.getCountFailed()));
        // Only successful counting updates the last-visit time.
        visitData.setLastVisitTime(DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        return visitData;
    }

    /**
     * 调用失败数据
     *
     * @param visitData
     * @return
     */
    private VisitData addFailedCount(VisitData visitData, String defaultKey) {
        if (Objects.isNull(visitData)) {
            visitData = new VisitData();
            visitData.setAppCode(defaultKey);
            visitData.setCountAll(1);
        }

        visitData.setCountFailed(visitData.getCountFailed() == null ? 1 : visitData.getCountFailed() + 1);
        visitData.setSuccessPercent(AppUtil.calcPercent(visitData.getCountAll(), visitData.getCountFailed()));
        return visitData;
    }

}
