package com.branovik.gateway.manager.impl;

import cn.hutool.core.collection.CollUtil;

import com.branovik.apiservice.model.ApiApp;
import com.branovik.gateway.manager.ApiAppManager;
import com.branovik.gateway.manager.DynamicRouteManager;
import com.branovik.gateway.manager.RouteDefinitionManager;
import com.branovik.gateway.util.AppUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.event.RefreshRoutesEvent;
import org.springframework.cloud.gateway.filter.FilterDefinition;
import org.springframework.cloud.gateway.handler.predicate.PredicateDefinition;
import org.springframework.cloud.gateway.route.RouteDefinition;
import org.springframework.cloud.gateway.route.RouteDefinitionRepository;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 动态网关路由管理实现类
 */
@Service
public class DynamicRouteManagerImpl implements DynamicRouteManager {
    private final Logger logger = LoggerFactory.getLogger(DynamicRouteManagerImpl.class);

    @Resource
    private ApiAppManager apiAppManager;
    @Autowired
    private RouteDefinitionManager routeDefinitionManager;
    @Resource
    private RouteDefinitionRepository inMemoryRouteDefinitionRepository;

    /**
     * Any exception from loading is logged and swallowed, so bean creation goes on and the gateway
     * can start with no dynamic routes.
     */
    @PostConstruct
    public void init() {
        try {
            loadRoute();
        } catch (Exception e) {
            logger.error("加载初始路由异常！",e);
        }
    }
    /**
     * 加载网关路由
     */
    private void loadRoute(){
        // A null or empty list logs an error and adds no routes.
        List<ApiApp> apiAppList = apiAppManager.reloadApps2Redis();
        if (CollectionUtils.isEmpty(apiAppList)) {
            logger.error("无可用网关路由配置！");
            return;
        }
        loadFromAppList(apiAppList);
    }

    /**
     * 把应用信息转成路由添加到缓存
     * @param apiAppList
     */
    private void loadFromAppList(List<ApiApp> apiAppList) {
        List<RouteDefinition> routeDefinitions = new ArrayList<>();
        // An app whose conversion fails, or whose base URL is blank, yields null and is skipped, so
        // one bad base URL does not stop the other apps from loading.
        apiAppList.forEach(apiApp -> {
            RouteDefinition routeDefinition = convertToRoute(apiApp);
            if (Objects.isNull(routeDefinition)) {
                return;
            }
            routeDefinitions.add(routeDefinition);
        });
        // The count is of apps read, not routes built: with 5 apps, one of them with a blank base
        // URL, this logs 5 while 4 routes are added.
        logger.info("加载网关路由配置共{}条！", apiAppList.size());
        // addAll is called only when at least one app converted.
        if (CollUtil.isNotEmpty(routeDefinitions)) {
            routeDefinitionManager.addAll(routeDefinitions);
        }
    }

    @Override
    public void refreshRoute() {
        // If Redis already holds any app, nothing is converted or published.
        List<ApiApp> apiAppList = apiAppManager.getAllAppRedis();
        if (CollUtil.isNotEmpty(apiAppList)) {
            logger.info("redis已存在网关路由配置共{}条，无需重新加载！", apiAppList.size());
        } else {
            logger.info("redis不存在网关路由配置，从数据库重新加载！");
            // This path adds routes without publishing a RefreshRoutesEvent, unlike reloadRoute.
            loadRoute();
        }
    }

    @Override
    public void reloadRoute() {
        // With an empty Redis list, no routes are added and no event is published.
        List<ApiApp> apiAppList = apiAppManager.getAllAppRedis();
        if (CollUtil.isNotEmpty(apiAppList)) {
            // Routes are added before the event is published, so the refresh sees them; the
            // event's source is the in-memory repository.
            loadFromAppList(apiAppList);
            //发布刷新路由事件
            AppUtil.publishEvent(new RefreshRoutesEvent(inMemoryRouteDefinitionRepository));
        }

    }

    /**
     * 转换路由信息
     * @param apiApp
     * @return
     */
    private RouteDefinition convertToRoute(ApiApp apiApp){
        try {
            RouteDefinition definition = new RouteDefinition();
            // The route id is the app id, while the app code only shapes the path predicate.
            definition.setId(apiApp.getAppId());
            // Every generated route gets order 0.
            definition.setOrder(0);
            // 设置断言
            List<PredicateDefinition> predicates = new ArrayList<>();
            // The lists are attached before they are filled; entries added below show up because
            // the same list objects are held by the definition.
            definition.setPredicates(predicates);
            //设置过滤器
            List<FilterDefinition> filters = new ArrayList<>();
            definition.setFilters(filters);

            // getURI runs before the blank check: a null base URL throws in startsWith, which is
            // caught below, so this method returns null.
            URI uri = getURI(apiApp.getBaseUrl());
            definition.setUri(uri);

            if(StringUtils.isNotBlank(apiApp.getBaseUrl())){
                //设置断言path
                predicates.add(setPredicateDefinition("Path", String.format("/%s/**", apiApp.getAppCode())));
                //设置过滤器1，相当于从请求路径中去掉顶级路径
                filters.add(setFilterDefinition("StripPrefix", "1"));
            } else {
                //空地址不生成路由，否则无断言的路由会匹配所有请求
                return null;
            }
            return definition;
        } catch (Exception e) {
            // Any failure yields null, which loadFromAppList skips.
            logger.error("转换路由信息异常！",e);
            return null;
        }
    }


    /**
     * 设置路由断言信息
     * @param name
     * @param values
     * @return
     */
    private PredicateDefinition setPredicateDefinition(String name,String... values) {
        // Arguments are keyed _genkey_0, _genkey_1 and so on in the order of the values, the key
        // form Spring Cloud Gateway uses for shortcut arguments.
        PredicateDefinition predicate = new PredicateDefinition();
        Map<String, String> args = new HashMap<>();
        predicate.setName(name);
        int i = 0;
        for (String value : values) {
            args.put("_genkey_" + i, value);
            i++;
        }
        predicate.setArgs(args);
        return predicate;
    }

    /**
     * 设置路由过滤器
     * @param name
     * @param values
     * @return
     */
    private FilterDefinition setFilterDefinition(String name, String... values){
        FilterDefinition filter = new FilterDefinition();
        filter.setName(name);
        // LinkedHashMap keeps the _genkey_ entries in the order the values were passed.
        Map<String, String> args = new LinkedHashMap<>();
        int i = 0;
        for (String value : values) {
            args.put("_genkey_" + i, value);
            i++;
        }
        filter.setArgs(args);
        return filter;
    }

    /**
     * 将地址字符串转换为URI，http开头的按http地址解析
     * @param uriStr
     * @return URI
     */
    private URI getURI(String uriStr){
        URI uri;
        if (uriStr.startsWith("http")){
            uri = UriComponentsBuilder.fromHttpUrl(uriStr).build().toUri();
        }else {
            uri = URI.create(uriStr);
        }
        return uri;
    }
}
