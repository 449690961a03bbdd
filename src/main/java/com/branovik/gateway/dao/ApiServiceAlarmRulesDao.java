package com.branovik.gateway.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.branovik.apiservice.model.ApiServiceAlarmRules;

/**
 * <pre>
 * 描述：服务监控告警规则 DAO接口
 * </pre>
 */
public interface ApiServiceAlarmRulesDao extends BaseMapper<ApiServiceAlarmRules> {

}
