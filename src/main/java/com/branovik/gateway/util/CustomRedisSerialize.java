/*
 * Configures a Jackson mapper for Redis values and hands it to Spring's generic JSON serializer,
 * which uses it for both writing and reading.
 */
package com.branovik.gateway.util;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.impl.LaissezFaireSubTypeValidator;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;

/**
 * Redis值序列化：JSON并携带类型信息，读出时还原为写入时的类型（实体列表、带LocalDateTime的实体、字符串等）
 */
public class CustomRedisSerialize extends GenericJackson2JsonRedisSerializer {

    public CustomRedisSerialize() {
        super(objectMapper());
    }

    private static ObjectMapper objectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new JavaTimeModule());
        // Dates and times are written as ISO text instead of numeric arrays.
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        // Properties the target class lacks are skipped instead of failing the read.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // Non-final types are written with an @class property naming their class so reads rebuild
        // the same type; final types such as String are written bare.
        mapper.activateDefaultTyping(LaissezFaireSubTypeValidator.instance, ObjectMapper.DefaultTyping.NON_FINAL,
                JsonTypeInfo.As.PROPERTY);
        return mapper;
    }
}
