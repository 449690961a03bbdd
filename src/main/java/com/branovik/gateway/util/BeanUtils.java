/*
 * Only null and the zero-length string count as empty; a blank string such as " " or the number 0
 * count as present.
 */
package com.branovik.gateway.util;

/**
 * 对象工具类
 */
public class BeanUtils {

    private BeanUtils() {
    }

    /**
     * 对象不为空：非null，且不是空字符串
     */
    public static boolean isNotEmpty(Object o) {
        return o != null && !(o instanceof String && ((String) o).isEmpty());
    }
}
