package com.branovik.gateway.manager;

import com.branovik.apiservice.model.ApiServiceAlarmRules;
import com.branovik.apiservice.model.VisitData;

import java.util.List;

/**
 *
 * <pre>
 * 描述：服务监控规则设置事务接口
 * </pre>
 */
public interface ApiServiceAlarmRulesManager extends BaseManager<ApiServiceAlarmRules>{
    /**
     * 获取对象详细
     * @param id
     * @return
     */
    ApiServiceAlarmRules getDetail(String id);

    /**
     * 增加或更新对象
     * @param apiServiceAlarmRules
     */
    void createOrUpdate(ApiServiceAlarmRules apiServiceAlarmRules);

    /**
     * 获取列表
     * @return
     */
    List<ApiServiceAlarmRules> getRedis();

    /**
     * 异步检查是否需要报警
     * @param visitData
     */
    void checkAppAlarm(VisitData visitData, VisitData visitDataApi);

}
