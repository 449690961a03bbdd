/*
 * Finds the client address of a reactive request, preferring the forwarding header over the socket
 * peer.
 */
package com.branovik.gateway.util;

import cn.hutool.core.util.StrUtil;

import java.net.InetSocketAddress;

import org.springframework.http.server.reactive.ServerHttpRequest;

/**
 * HTTP请求工具类
 */
public class HttpUtils {

    private HttpUtils() {
    }

    /**
     * 获取客户端IP：有 X-Forwarded-For 时取其第一个地址，否则取连接的远端地址
     * @param request 请求
     * @return IP地址，无法获取时为null
     */
    public static String getIpAddress(ServerHttpRequest request) {
        String forwarded = request.getHeaders().getFirst("X-Forwarded-For");
        if (StrUtil.isNotBlank(forwarded)) {
            // For X-Forwarded-For "client, proxy1" this returns "client", the left-most entry.
            return forwarded.split(",")[0].trim();
        }
        InetSocketAddress remoteAddress = request.getRemoteAddress();
        // Returns null when no remote address is known or its host could not be resolved.
        if (remoteAddress == null || remoteAddress.getAddress() == null) {
            return null;
        }
        return remoteAddress.getAddress().getHostAddress();
    }
}
