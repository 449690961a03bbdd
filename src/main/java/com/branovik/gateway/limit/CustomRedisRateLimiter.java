/*
 * Decides whether a request under a given key may proceed by making one Redis script call with a
 * tokens key and a timestamp key derived from that key. The decision fails open: only an explicit
 * 0 as the first script result denies. A null result allows the request, and so does any
 * exception, which is logged.
 */
package com.branovik.gateway.limit;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.stereotype.Component;

/**
 * 基于lua脚本的令牌桶限流，按单个url做限流（每次请求只需进行一次redis交互）
 * 脚本返回：1-允许，0-禁止
 *
 * 补充说明
 * （1）tokens、timestamp 两个key基于URL做限流
 * （2）redis异常或无返回时放行请求
 */
@Component
public class CustomRedisRateLimiter {

    private Logger logger = LoggerFactory.getLogger(getClass());
    @Resource
    private RedisTemplate<String,Long> redisTemplateRateLimit;
    @Resource
    private DefaultRedisScript<List<Long>> defaultRedisScript;

    public boolean isAllowed(String key, int replenishRate, int burstCapacity) {
        // With key "path:/a/b:" the keys become "gateway:api:limit:path:/a/b:tokens" and
        // "gateway:api:limit:path:/a/b:timestamp".
        List<String> keys = Arrays.asList("gateway:api:limit:"+key + "tokens",
                "gateway:api:limit:"+key + "timestamp");
        try {
            // Arguments go as strings in the order replenish rate, burst capacity, current epoch
            // second, then 1.
            List<Long> response = redisTemplateRateLimit.execute(defaultRedisScript, keys,
                    replenishRate + "", burstCapacity + "", Instant.now().getEpochSecond() + "", "1"
            );
            if (response != null && response.get(0) == 0) {
                return false;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
        }
        return true;
    }
}
