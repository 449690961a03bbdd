/*
 * MyBatis-Plus mapper with only the inherited CRUD operations for ApiInterfaceService rows.
 */
package com.branovik.gateway.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.apiservice.model.ApiInterfaceService;

public interface ApiInterfaceServiceDao extends BaseMapper<ApiInterfaceService> {

}
