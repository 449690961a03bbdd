/*
 * Reads and writes the gateway's route definitions through a RouteDefinitionRepository bean. Each
 * write subscribes itself and returns at once, so callers get no completion signal and errors only
 * reach the log.
 */
package com.branovik.gateway.manager.impl;

import com.branovik.gateway.manager.RouteDefinitionManager;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.gateway.route.RouteDefinition;
import org.springframework.cloud.gateway.route.RouteDefinitionRepository;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * 路由管理实现类：读写网关的内存路由仓库，刷新事件由调用方发布
 */
@Service
public class RouteDefinitionManagerImpl implements RouteDefinitionManager {
    private final Logger logger = LoggerFactory.getLogger(RouteDefinitionManagerImpl.class);

    @Resource
    private RouteDefinitionRepository inMemoryRouteDefinitionRepository;

    /**
     * 先删除仓库中的全部路由，再保存给定的路由，使仓库与给定集合一致
     */
    @Override
    public void addAll(List<RouteDefinition> routeDefinitions) {
        // concatMap runs the deletes one at a time and thenMany starts saving only after the last
        // delete completes; an error in any step ends the chain, so later routes are not saved. An
        // empty list leaves the repository empty.
        inMemoryRouteDefinitionRepository.getRouteDefinitions()
                .concatMap(route -> inMemoryRouteDefinitionRepository.delete(Mono.just(route.getId())))
                .thenMany(Flux.fromIterable(routeDefinitions))
                .concatMap(route -> inMemoryRouteDefinitionRepository.save(Mono.just(route)))
                .subscribe(null, e -> logger.error("更新全部路由异常！", e));
    }

    @Override
    public void add(RouteDefinition routeDefinition) {
        inMemoryRouteDefinitionRepository.save(Mono.just(routeDefinition))
                .subscribe(null, e -> logger.error("添加路由异常！", e));
    }

    /**
     * 保存同ID的路由即覆盖原路由
     */
    @Override
    public void update(RouteDefinition routeDefinition) {
        add(routeDefinition);
    }

    @Override
    public void delete(String id) {
        // Any error the repository signals for this id is logged with the id and not passed back
        // to the caller.
        inMemoryRouteDefinitionRepository.delete(Mono.just(id))
                .subscribe(null, e -> logger.error("删除路由{}异常！", id, e));
    }

    @Override
    public Flux<RouteDefinition> getRouteDefinitions() {
        // The Flux is returned unsubscribed, so nothing is read until the caller subscribes.
        return inMemoryRouteDefinitionRepository.getRouteDefinitions();
    }
}
