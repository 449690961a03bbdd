/*
 * Decides what permission record applies when a calling application uses a provider's API, reading
 * a Redis cache first and the database second. A cached entry is returned directly only when its
 * type is "2". In every other case, including a cache miss or a Redis error, the mapper is queried
 * and any row found is written back to Redis under the same key pattern. Blank arguments return
 * null without touching either store.
 */
package com.branovik.gateway.manager.impl;

import cn.hutool.core.util.StrUtil;

import com.branovik.apiservice.model.ApiServicePermission;
import com.branovik.gateway.dao.ApiServicePermissionDao;
import com.branovik.gateway.manager.ApiServicePermissionManager;
import com.branovik.gateway.util.BeanUtils;

import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 *
 * <pre>
 * 描述：接口权限管理事务类
 * </pre>
 */
@Service
public class ApiServicePermissionManagerImpl extends BaseManagerImpl<ApiServicePermissionDao, ApiServicePermission>  implements ApiServicePermissionManager {
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    @Resource
    private RedisTemplate<String, ApiServicePermission> redisTemplate;


    /**
     * 查询单个权限信息，优化读写效率
     * @param customerAppId 调用方appId
     * @param providerAppCode 提供方app编码
     * @param apiUri 接口地址
     * @return 权限信息
     */
    @Override
    public ApiServicePermission queryOne(String customerAppId, String providerAppCode, String apiUri){
        if (StrUtil.isBlank(customerAppId) || StrUtil.isBlank(providerAppCode) || StrUtil.isBlank(apiUri)){
            logger.error("参数为空，无法查询接口权限！");
            return null;
        }
        // redis获取接口信息
        ApiServicePermission apiServicePermission = queryPermissionRedis(customerAppId, providerAppCode, apiUri);
        // A cached entry with any other type falls through to the database, so lookups for such a
        // key query the database on every call.
        if (!Objects.isNull(apiServicePermission) && BeanUtils.isNotEmpty(apiServicePermission.getType())
                && apiServicePermission.getType().equals("2")) {
            // redis有数据，而且是永久权限，直接放行
            return apiServicePermission;
        }
        // 查询数据库
        apiServicePermission = queryPermissionDb(customerAppId, providerAppCode, apiUri);
        // A null database result leaves any existing Redis entry in place and returns null to the
        // caller.
        if (!Objects.isNull(apiServicePermission)){
            // 数据保存到redis中
            SavePermission2Redis(apiServicePermission);
        }
        return apiServicePermission;
    }

    private ApiServicePermission queryPermissionDb(String customerAppId, String providerAppCode, String apiUri) {
        return baseMapper.queryByUriOne(customerAppId, providerAppCode, apiUri, "2");
    }

    /**
     * 从redis中根据权限生成的键获取权限信息
     * @param customerAppId
     * @param providerAppCode
     * @param apiUri
     * @return
     */
    private ApiServicePermission queryPermissionRedis(String customerAppId, String providerAppCode, String apiUri) {
        // Example: customerAppId "a1", providerAppCode "crm" and apiUri "/crm/list" give
        // "gateway:api:perm:a1_crm/crm/list"; the URI is appended with no separator.
        String key = String.format("%s:%s_%s%s", "gateway:api:perm", customerAppId, providerAppCode, apiUri);
        ApiServicePermission apiServicePermission = null;
        try {
            // 防止redis服务宕机，导致网关不可用
            apiServicePermission = redisTemplate.opsForValue().get(key);
        } catch (Exception e) {
            logger.error("redis获取APP信息异常！", e);
        }
        return apiServicePermission;
    }

    /**
     * 将权限数据保存到redis中
     * @param apiServicePermission
     */
    private void SavePermission2Redis(ApiServicePermission apiServicePermission) {
        try {
            // The key comes from the entity's appId, providerAppCode and interfaceServiceUri, so a
            // later queryPermissionRedis call finds it only when those equal its arguments. No
            // expiry is set, so the entry stays until it is overwritten or removed.
            String key = String.format("%s:%s_%s%s", "gateway:api:perm", apiServicePermission.getAppId(), apiServicePermission.getProviderAppCode(), apiServicePermission.getInterfaceServiceUri());
            redisTemplate.opsForValue().set(key, apiServicePermission);
        } catch (Exception e) {
            logger.error("redis保存APP信息异常！", e);
        }
    }
}
