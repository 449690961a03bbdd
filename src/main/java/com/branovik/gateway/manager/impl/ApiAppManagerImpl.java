/*
 * Keeps the list of applications with status "1" in one Redis value under "gateway:apps".
 * reloadApps2Redis reads them from the database through the mapper and writes them to Redis, and
 * getAllAppRedis reads that cached list back. Redis failures on both read and write are logged and
 * swallowed, so callers keep working without the cache.
 */
package com.branovik.gateway.manager.impl;

import com.branovik.apiservice.model.ApiApp;
import com.branovik.gateway.dao.ApiAppDao;
import com.branovik.gateway.manager.ApiAppManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 *
 * <pre>
 * 描述：APP注册信息表事务类
 * </pre>
 */
@Service
public class ApiAppManagerImpl extends BaseManagerImpl<ApiAppDao, ApiApp>  implements ApiAppManager {
    protected Logger logger = LoggerFactory.getLogger(ApiAppManagerImpl.class);

    @Resource
    private RedisTemplate<String, List<ApiApp>> redisTemplate;

    /**
     * 从redis中读取所有应用
     * @return
     */
    @Override
    public List<ApiApp> getAllAppRedis(){
        // Starts as an empty list so that a Redis exception yields an empty result; when the key
        // is simply absent, the get returns null instead.
        List<ApiApp> list = new ArrayList<>();
        try {
            // 防止redis服务宕机，导致网关不可用
            list = redisTemplate.opsForValue().get("gateway:apps");
        } catch (Exception e) {
            logger.error("redis获取APP信息异常！", e);
        }
        return list;
    }

    /**
     * 从数据库获取所有APP
     * @return
     */
    @Override
    public List<ApiApp> getAllAppDb(){
        return baseMapper.getAppAllFieldListByStatus("1");
    };

    /**
     * 从数据表重新加载数据到redis中
     * @return
     */
    @Override
    public List<ApiApp> reloadApps2Redis(){
        List<ApiApp> list = getAllAppDb();
        // The database list is returned even if writing to Redis failed, because saveApps2Redis
        // only logs its exceptions.
        saveApps2Redis(list);
        return list;
    }

    /**
     * 将应用列表保存到redis缓存中
     * @param list 应用列表
     * @return void
     */
    @Override
    public void saveApps2Redis(List<ApiApp> list){
        try {
            redisTemplate.opsForValue().set("gateway:apps", list);
        } catch (Exception e) {
            logger.error("redis保存APP信息异常！", e);
        }
    }
}
