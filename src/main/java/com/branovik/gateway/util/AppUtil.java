/*
 * Keeps the Spring context in a static field so static code can publish events, and computes
 * success percentages from counts.
 */
package com.branovik.gateway.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.stereotype.Component;

/**
 * 应用工具类：持有Spring上下文，用于发布事件；计算成功率
 */
@Component
public class AppUtil implements ApplicationContextAware {

    /**
     * Set once Spring calls setApplicationContext; publishEvent before that throws
     * NullPointerException.
     */
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        AppUtil.context = applicationContext;
    }

    /**
     * 通过Spring上下文发布事件
     * @param event 事件
     */
    public static void publishEvent(ApplicationEvent event) {
        context.publishEvent(event);
    }

    /**
     * 计算成功率（百分比，保留两位小数），无访问时为0
     * @param countAll 访问总数
     * @param countFailed 失败次数
     * @return 成功率
     */
    public static Double calcPercent(Integer countAll, Integer countFailed) {
        if (countAll == null || countAll <= 0) {
            return 0D;
        }
        int failed = countFailed == null ? 0 : countFailed;
        // Scaling by 10000, rounding, then dividing by 100 keeps two decimals: 3 calls with 1
        // failure give round(6666.67) = 6667, so 66.67.
        return Math.round((countAll - failed) * 10000D / countAll) / 100D;
    }
}
