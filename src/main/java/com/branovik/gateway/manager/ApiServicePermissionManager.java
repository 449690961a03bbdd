package com.branovik.gateway.manager;

import com.branovik.apiservice.model.ApiServicePermission;

/**
 *
 * <pre>
 * 描述：接口权限管理事务接口
 * </pre>
 */
public interface ApiServicePermissionManager extends BaseManager<ApiServicePermission>{

    /**
     * 查询单个权限信息，优化读写效率
     * @param customerAppId 调用方appId
     * @param providerAppCode 提供方app编码
     * @param apiUri 接口地址
     * @return 权限信息
     */
   ApiServicePermission queryOne(String customerAppId, String providerAppCode, String apiUri);

}
