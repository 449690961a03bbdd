/*
 * Every minute at second zero, drains two in-memory visit caches into Redis hashes: app visits go
 * to a hash keyed by the current hour, and API visits go to one keyed by the current minute. Each
 * drain copies and empties its cache, then compares the current period with a marker key. A newer
 * period writes the copy as is and sets the hash's expiry. Otherwise each field is merged into the
 * existing hash by adding counts and running alarm checks.
 */
package com.branovik.gateway.cache;

import com.branovik.apiservice.model.VisitData;
import com.branovik.gateway.manager.ApiServiceAlarmRulesManager;
import com.branovik.gateway.util.AppUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * description：将cache数据同步到redis缓存
 * </p>
 */

@Component
public class Cache2Redis {
    protected static Logger logger = LoggerFactory.getLogger(Cache2Redis.class);

    /**
     * Named explicitly because more than one RedisTemplate<String, Object> bean exists; this one
     * stores hash values as JSON.
     */
    @Resource(name = "redisTemplateCache")
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * Resolved by field name to the appVisitCache bean; the next field likewise resolves to
     * apiVisitCache.
     */
    @Resource
    private VisitCache<VisitData> appVisitCache;
    @Resource
    private VisitCache<VisitData> apiVisitCache;

    @Autowired
    private ApiServiceAlarmRulesManager apiServiceAlarmRulesManager;

    //使用springboot的Scheduled注解
    @Scheduled(cron = "0 * * * * ?")
    public void cache2Redis(){
        // Both syncs share one try, so an exception in the app sync skips the API sync for this
        // run; the error is only logged.
        try {
            //App系统访问小时计数
            appVisitCache2Redis();

            //API服务访问计数
            apiVisitCache2Redis();
        } catch (Exception e) {
            logger.error("定时执行cache统计数据到redis异常！", e);
        }

    }

    private void appVisitCache2Redis() {
        logger.info("执行定时任务：APP访问统计数据同步到redis缓存...");
        ConcurrentHashMap<String, VisitData> map = appVisitCache.getCacheMap();
        // The cache is copied before it is cleared, so it can keep collecting new visits while the
        // copy is written to Redis. Copy and clear hold the cache's lock, so no visit falls between.
        ConcurrentHashMap<String, VisitData> visitHourCaches = new ConcurrentHashMap<>(map.size());
        synchronized (appVisitCache) {
            visitHourCaches.putAll(map);
            appVisitCache.clear();
        }
        // The ten-digit hour string, and the twelve-digit minute string below, parse to longs that
        // grow with time, so a numeric comparison orders periods.
        String hour = DateFormatUtils.format(new Date(), "yyyyMMddHH");
        // 记录最后一次刷新APP访问小时缓存时间
        String visitAppHourFreshKey = "gateway:visit:app:hour:fresh";
        String visitAppHourKey = "gateway:visit:app:hour:" + hour;
        Object object = redisTemplate.opsForValue().get(visitAppHourFreshKey);
        // A missing marker or a later period marks the first write of this period; within the same
        // period the copy is added onto what earlier runs stored.
        if (object ==  null || Long.parseLong(hour) > Long.parseLong(object.toString())){
            recordCountCache(visitAppHourFreshKey, hour, visitAppHourKey, visitHourCaches, 24, TimeUnit.HOURS);
        } else {
            syncCountCache(visitAppHourKey, visitHourCaches, true);
        }
    }


    private void apiVisitCache2Redis() {
        logger.info("执行定时任务：API访问统计缓存数据同步到redis缓存...");
        ConcurrentHashMap<String, VisitData> map = apiVisitCache.getCacheMap();
        ConcurrentHashMap<String, VisitData> visitMinCaches = new ConcurrentHashMap<>(map.size());
        synchronized (apiVisitCache) {
            visitMinCaches.putAll(map);
            apiVisitCache.clear();
        }
        String min = DateFormatUtils.format(new Date(), "yyyyMMddHHmm");
        // 记录最后一次API分钟缓存时间
        String visitApiMinFreshKey = "gateway:visit:api:minute:fresh";
        String visitApiMinKey = "gateway:visit:api:minute:" + min;
        Object object = redisTemplate.opsForValue().get(visitApiMinFreshKey);
        if (object ==  null || Long.parseLong(min) > Long.parseLong(object.toString())){
            // Minute hashes expire after one hour, while hour hashes live 24 hours.
            recordCountCache(visitApiMinFreshKey, min, visitApiMinKey, visitMinCaches, 1, TimeUnit.HOURS);
        } else {
            syncCountCache(visitApiMinKey, visitMinCaches, false);
        }
    }

    /**
     * Moves the marker to the new period before writing; expiry is set only when the hash did not
     * exist yet, so a later write never extends its lifetime.
     */
    @SuppressWarnings("unchecked")
    private void recordCountCache(String freshKey, String freshValue, String key, ConcurrentHashMap<String, VisitData> value, int timeout, TimeUnit timeUnit){
        redisTemplate.opsForValue().set(freshKey, freshValue);
        boolean keyExists = redisTemplate.hasKey(key);
        Map<String, VisitData> visitDataMap = new HashMap<>(value.size());
        value.forEach((k,v) -> {
            visitDataMap.put(k, v);
        });
        redisTemplate.opsForHash().putAll(key, visitDataMap);
        if (!keyExists){
            redisTemplate.expire(key, timeout, timeUnit);
        }
    }

    /**
     * Adds counts already in Redis to the new ones, e.g. stored countAll 10 and countFailed 2 plus
     * new 5 and 1 gives 15 and 3, with the percent recomputed from those totals.
     */
    public void syncCountCache(String key, Map<String, VisitData> map, boolean isApp) {
        map.forEach((k,v) -> {
            try {
                Object object = redisTemplate.opsForHash().get(key, k);
                if (!Objects.isNull(object)) {
                    VisitData value = (VisitData)object;
                    if (value.getCountAll() != null)
                        v.setCountAll(v.getCountAll() + value.getCountAll());
                    if (value.getCountFailed() != null)
                        v.setCountFailed(v.getCountFailed() + value.getCountFailed());

                    v.setSuccessPercent(AppUtil.calcPercent(v.getCountAll(), v.getCountFailed()));

                    //告警规则检测
                    apiServiceAlarmRulesManager.checkAppAlarm(isApp ?v :null, isApp ? null : v);
                }

                redisTemplate.opsForHash().put(key, k, v);
            }
            catch (Exception e){
                logger.error("次数累加异常！", e);
            }
        });
    }
}
