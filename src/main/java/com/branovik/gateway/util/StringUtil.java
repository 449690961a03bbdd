/*
 * True only for null or zero length; a blank string such as " " is not empty.
 */
package com.branovik.gateway.util;

/**
 * 字符串工具类
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * 字符串为null或长度为0
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
