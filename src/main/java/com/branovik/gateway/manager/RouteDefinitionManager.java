package com.branovik.gateway.manager;

import java.util.List;

import org.springframework.cloud.gateway.route.RouteDefinition;

import reactor.core.publisher.Flux;

/**
 *
 * <pre>
 * 描述：路由管理接口
 * </pre>
 */
public interface RouteDefinitionManager {
    /**
     * 路由集合全部更新
     * @param routeDefinitions 集合
     * @return
     */
    void addAll(List<RouteDefinition> routeDefinitions);
    /**
     * 添加单个路由
     * @param routeDefinition 路由定义对象
     * @return
     */
    void add(RouteDefinition routeDefinition);

    /**
     * 更新单个路由
     * @param routeDefinition 路由定义对象
     * @return
     */
    void update(RouteDefinition routeDefinition);

    /**
     * 删除单个路由
     * @param id 路由ID
     * @return
     */
    void delete(String id);

    /**
     * 获取路由信息
     * @return
     */
    Flux<RouteDefinition> getRouteDefinitions();
}
