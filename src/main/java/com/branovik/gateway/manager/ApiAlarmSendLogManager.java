package com.branovik.gateway.manager;

import com.branovik.apiservice.model.ApiAlarmSendLog;

/**
 *
 * <pre>
 * 描述：API接口调用-异常管理事务接口
 * </pre>
 */
public interface ApiAlarmSendLogManager extends BaseManager<ApiAlarmSendLog>{
    /**
     * 获取对象详细
     * @param id
     * @return
     */
    ApiAlarmSendLog getDetail(String id);

    /**
     * 增加或更新对象
     * @param apiAlarmSendLog
     */
    void createOrUpdate(ApiAlarmSendLog apiAlarmSendLog);

}
