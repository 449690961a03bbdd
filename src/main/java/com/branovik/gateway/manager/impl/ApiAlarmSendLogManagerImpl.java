/*
 * Stores and reads alarm send log records through the inherited base manager. It adds a lookup of
 * one record by id and a single transactional save-or-update entry point.
 */
package com.branovik.gateway.manager.impl;

import com.branovik.apiservice.model.ApiAlarmSendLog;
import com.branovik.gateway.dao.ApiAlarmSendLogDao;
import com.branovik.gateway.manager.ApiAlarmSendLogManager;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 *
 * <pre>
 * 描述：API接口调用-异常管理事务类
 * </pre>
 */
@Service
public class ApiAlarmSendLogManagerImpl extends BaseManagerImpl<ApiAlarmSendLogDao, ApiAlarmSendLog>  implements ApiAlarmSendLogManager {
    /**
     * 获取对象详细
     * @param id
     * @return
     */
    @Override
    public ApiAlarmSendLog getDetail(String id) {
        return get(id);
    }

    /**
     * 增加或更新对象
     * @param apiAlarmSendLog
     */
    @Transactional
    @Override
    public void createOrUpdate(ApiAlarmSendLog apiAlarmSendLog) {
        // MyBatis-Plus saveOrUpdate inserts when the id is null or no row has that id, and updates
        // otherwise; @Transactional runs that check and the write in one transaction.
        this.saveOrUpdate(apiAlarmSendLog);
    }
}
