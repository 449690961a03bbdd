/*
 * Reacts to each Redis pub/sub message delivered to this listener by asking the route manager to
 * reload gateway routes. The message body and pattern are not read, so any message triggers a full
 * reload.
 */
package com.branovik.gateway.listener;

import com.branovik.gateway.manager.DynamicRouteManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * APP订阅监听器
 *
 */
public class AppMessageListener implements MessageListener {
    private final Logger logger = LoggerFactory.getLogger(AppMessageListener.class);
    private RedisTemplate<String, Object> redisTemplate;
    private DynamicRouteManager dynamicRouteManager;

    public AppMessageListener(RedisTemplate<String, Object> redisTemplate, DynamicRouteManager dynamicRouteManager) {
        this.redisTemplate = redisTemplate;
        this.dynamicRouteManager = dynamicRouteManager;
    }

    @Override
    public void onMessage(Message message, byte[] pattern) {
        logger.info("准备从redis缓存中重新加载路由");
        // Runs on the listener's thread, so the second log line is written only after reloadRoute
        // returns.
        dynamicRouteManager.reloadRoute();
        logger.info("加载路由完毕，路由将在30后自动刷新");
    }


}
