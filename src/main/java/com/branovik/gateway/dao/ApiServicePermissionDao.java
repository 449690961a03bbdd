/*
 * MyBatis-Plus mapper for ApiServicePermission that adds a single-row lookup by consumer app id,
 * provider app code, API URI and type.
 */
package com.branovik.gateway.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.apiservice.model.ApiServicePermission;

import org.apache.ibatis.annotations.Param;

/**
 * <pre>
 * 描述：订阅接口关系表(ApiServicePermission) DAO接口
 * </pre>
 */
public interface ApiServicePermissionDao extends BaseMapper<ApiServicePermission> {

    ApiServicePermission queryByUriOne(@Param("customerAppId") String customerAppId,
                                       @Param("providerAppCode") String providerAppCode,
                                       @Param("apiUri") String apiUri,
                                       @Param("type") String type);

}
