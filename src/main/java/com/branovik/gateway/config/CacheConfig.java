/*
 * Declares two separate visit caches, one drained hourly-keyed for app visits and one minute-keyed
 * for API visits; Cache2Redis injects each by bean name.
 */
package com.branovik.gateway.config;

import com.branovik.apiservice.model.VisitData;
import com.branovik.gateway.cache.VisitCache;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * description：缓存配置
 * </p>
 */
@Configuration
public class CacheConfig {
    @Bean("appVisitCache")
    public VisitCache<VisitData> appVisitCache(){
        return new VisitCache<>();
    }

    @Bean("apiVisitCache")
    public VisitCache<VisitData> apiVisitCache(){
        return new VisitCache<>();
    }


}
