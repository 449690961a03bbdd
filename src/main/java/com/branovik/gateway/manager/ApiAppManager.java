package com.branovik.gateway.manager;

import com.branovik.apiservice.model.ApiApp;

import java.util.List;

/**
 *
 * <pre>
 * 描述：APP注册信息表事务接口
 * </pre>
 */
public interface ApiAppManager extends BaseManager<ApiApp>{
    /**
     * 从redis中读取所有应用
     * @return
     */
    List<ApiApp> getAllAppRedis();

    /**
     * 从数据库获取所有APP
     * @return
     */
    List<ApiApp> getAllAppDb();

    /**
     * 从数据表重新加载数据到redis中
     * @return
     */
    List<ApiApp> reloadApps2Redis();

    /**
     * 将应用列表保存到redis缓存中
     * @param list 应用列表
     * @return void
     */
    void saveApps2Redis(List<ApiApp> list);

}
