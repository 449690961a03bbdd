/*
 * Builds the Redis clients the gateway uses: a string template, a general template, a cache
 * template whose hash values are JSON, and an all-string template for rate limiting. It also loads
 * a Lua rate-limiter script and creates a listener container. The container subscribes an
 * AppMessageListener, given a Redis template and the route manager, to the app update channel, so
 * messages published there are handed to it.
 */
package com.branovik.gateway.config;

import com.branovik.gateway.listener.AppMessageListener;
import com.branovik.gateway.manager.DynamicRouteManager;
import com.branovik.gateway.util.CustomRedisSerialize;

import java.io.Serializable;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.scripting.support.ResourceScriptSource;

/**
 * description：Redis配置
 * </p>
 */
@Configuration
public class RedisConfig {

    /**
     * Injected only to be passed to the AppMessageListener built below.
     */
    @Autowired
    private DynamicRouteManager dynamicRouteManager;

    @Bean
    public StringRedisTemplate stringRedisTemplate(RedisConnectionFactory factory) {
        StringRedisTemplate redisTemplate = new StringRedisTemplate();
        redisTemplate.setConnectionFactory(factory);
        return redisTemplate;
    }

    /**
     * Differs from redisTemplateCache only in its hash value serializer and in having no
     * transaction support.
     */
    @Bean
    public RedisTemplate<String,Object> redisTemplate(LettuceConnectionFactory redisConnectionFactory) {
        RedisTemplate<String,Object> redisTemplate = new RedisTemplate<String,Object>();
        redisTemplate.setKeySerializer(new StringRedisSerializer());
        redisTemplate.setValueSerializer(new CustomRedisSerialize());
        redisTemplate.setHashKeySerializer(new StringRedisSerializer());
        redisTemplate.setHashValueSerializer(new CustomRedisSerialize());
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        return redisTemplate;
    }

    @Bean(name = "redisTemplateCache")
    public RedisTemplate<String,Object> redisTemplateCache(LettuceConnectionFactory redisConnectionFactory) {
        RedisTemplate<String,Object> redisTemplate = new RedisTemplate<String,Object>();
        redisTemplate.setKeySerializer(new StringRedisSerializer());
        redisTemplate.setValueSerializer(new CustomRedisSerialize());
        redisTemplate.setHashKeySerializer(new StringRedisSerializer());
        // Stores hash values as JSON with type information, which lets Cache2Redis cast a read
        // field back to VisitData.
        redisTemplate.setHashValueSerializer(new GenericJackson2JsonRedisSerializer());
        // With transaction support on, calls made inside a Spring-managed transaction are queued
        // on one bound connection and run together at commit.
        redisTemplate.setEnableTransactionSupport(true);
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        return redisTemplate;
    }
    
    /**
     * Every serializer is a string one, so keys and values through this template are plain text;
     * it is looked up by its bean name.
     */
    @Bean(name = "redisTemplateRateLimit")
    public RedisTemplate initRedisTemplate(LettuceConnectionFactory connectionFactory) {
        RedisTemplate<String, Serializable> redisTemplate = new RedisTemplate<>();
        redisTemplate.setKeySerializer(new StringRedisSerializer());
        redisTemplate.setValueSerializer(new StringRedisSerializer());
        redisTemplate.setHashKeySerializer(new StringRedisSerializer());
        redisTemplate.setHashValueSerializer(new StringRedisSerializer());
        redisTemplate.setConnectionFactory(connectionFactory);
        return redisTemplate;
    }

    @Bean
    public DefaultRedisScript<List> defaultRedisScript() {
        DefaultRedisScript<List> defaultRedisScript = new DefaultRedisScript<>();
        defaultRedisScript.setResultType(List.class);
        // Loaded from the classpath; the script's reply is converted to a List.
        defaultRedisScript.setScriptSource(new ResourceScriptSource(new ClassPathResource("scripts/request_rate_limiter.lua")));
        return defaultRedisScript;
    }

    @Bean
    public RedisMessageListenerContainer redisMessageListenerContainer(RedisTemplate<String, Object> redisTemplate) {
        RedisMessageListenerContainer redisMessageListenerContainer = new RedisMessageListenerContainer();
        // The container reuses the template's connection factory, so messages come over the same
        // Redis server the template talks to.
        redisMessageListenerContainer.setConnectionFactory(redisTemplate.getConnectionFactory());
        AppMessageListener appMessageListener = new AppMessageListener(redisTemplate, dynamicRouteManager);
        redisMessageListenerContainer.addMessageListener(appMessageListener, new ChannelTopic("app:update:topic"));

        return redisMessageListenerContainer;
    }
}
