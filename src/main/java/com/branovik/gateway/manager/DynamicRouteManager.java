package com.branovik.gateway.manager;

/**
 *
 * <pre>
 * 描述：自定义路由管理接口
 * </pre>
 */
public interface DynamicRouteManager {
    /**
     * 刷新路由
     */
    void refreshRoute();

    /**
     * 重新加载路由信息
     */
    void reloadRoute();
}
