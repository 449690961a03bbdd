/*
 * Serializes objects to JSON with one shared, preconfigured Jackson mapper.
 */
package com.branovik.gateway.util;

import com.alibaba.druid.proxy.jdbc.NClobProxyImpl;
import com.branovik.gateway.jackson.NClobProxyImplSerializer;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

/**
 * JSON工具类（Jackson），druid的NClob代理对象按其文本输出
 */
public class JsonUtil {

    /**
     * One static mapper is shared, which Jackson supports once configuration is done; it adds Java
     * time support and writes druid NClobProxyImpl values through NClobProxyImplSerializer.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .registerModule(new SimpleModule().addSerializer(NClobProxyImpl.class, new NClobProxyImplSerializer()))
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    private JsonUtil() {
    }

    /**
     * 对象转JSON字符串
     * @param object 对象
     * @return JSON字符串
     */
    public static String toJsonString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            // The checked JsonProcessingException is rethrown as IllegalArgumentException so
            // callers need no try block.
            throw new IllegalArgumentException("对象转JSON异常", e);
        }
    }
}
