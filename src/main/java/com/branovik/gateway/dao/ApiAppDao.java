/*
 * MyBatis-Plus mapper for ApiApp that inherits CRUD and adds one list query filtered by status,
 * bound to its SQL through the named parameter.
 */
package com.branovik.gateway.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.apiservice.model.ApiApp;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ApiAppDao extends BaseMapper<ApiApp> {

    /**
     * 根据状态获取应用列表
     */
    List<ApiApp> getAppAllFieldListByStatus(@Param("status") String status);
}
