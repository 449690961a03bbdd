/*
 * MyBatis-Plus mapper with only the inherited CRUD operations for ApiAlarmSendLog records.
 */
package com.branovik.gateway.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.apiservice.model.ApiAlarmSendLog;

public interface ApiAlarmSendLogDao extends BaseMapper<ApiAlarmSendLog> {
}
