package com.branovik.gateway.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.apiservice.model.ApiServiceCallLog;

/**
 * `网关版`记录表：
 */
public interface ApiVisitRecordDao extends BaseMapper<ApiServiceCallLog> {
}
