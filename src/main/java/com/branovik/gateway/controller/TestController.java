/*
 * Test endpoints under /gateway that read and seed gateway data. One returns ApiAppManager's app
 * list as plain text, one streams RouteDefinitionManager's route definitions, and one saves a
 * single hard-coded app through ApiAppManager. The save and query endpoints share only the
 * manager's stored state, so a query after a save shows what the manager kept.
 */
package com.branovik.gateway.controller;

import cn.hutool.core.lang.Console;

import com.branovik.apiservice.model.ApiApp;
import com.branovik.gateway.manager.ApiAppManager;
import com.branovik.gateway.manager.RouteDefinitionManager;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.route.RouteDefinition;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;

/**
 * 次控制器为测试用
 */
@RestController
@RequestMapping("/gateway")
public class TestController {

    @Autowired
    private ApiAppManager apiAppManager;

    @Autowired
    private RouteDefinitionManager routeDefinitionManager;


    @GetMapping("/apps/query")
    public String getApps(){
        List<ApiApp> list = apiAppManager.getAllAppRedis();
        if(list!=null){
            Console.print(list.toString());
        }
        // A null list gives a fixed placeholder text instead of failing on toString; an empty list
        // prints as [].
        return list==null?"空集合": list.toString();
    }

    @GetMapping("/route/query")
    public Flux<RouteDefinition> getRoute(){
       // The manager's Flux is returned unchanged, so each RouteDefinition is serialised as it is
       // emitted.
       return routeDefinitionManager.getRouteDefinitions();
    }


    @PostMapping("/apps/save")
    public String saveApps(){
        List<ApiApp> list = new ArrayList<>();
        ApiApp apiApp = new ApiApp();
        apiApp.setAppId("1");
        apiApp.setAppCode("test");
        apiApp.setBaseUrl("lb://api-service-test");
        list.add(apiApp);
       // Whether this one-item list replaces or adds to the stored apps is decided by
       // ApiAppManager.
       apiAppManager.saveApps2Redis(list);
        return "save";
    }

}
