/*
 * Turns an ErrorCodeEnum into a JSON ApiResult body written straight to the response, with the
 * numeric code sent as a string.
 */
package com.branovik.gateway.util;

import com.branovik.gateway.emum.ErrorCodeEnum;

import java.nio.charset.StandardCharsets;

import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpResponse;

import reactor.core.publisher.Mono;

/**
 * 网关响应工具类
 */
public class HttpResponseUtils {

    private HttpResponseUtils() {
    }

    /**
     * 以JSON返回错误码及其描述，不再转发请求
     * @param response 响应
     * @param errorCodeEnum 错误码
     * @return 写出结果
     */
    public static Mono<Void> writeErrorCode(ServerHttpResponse response, ErrorCodeEnum errorCodeEnum) {
        ApiResult result = new ApiResult(String.valueOf(errorCodeEnum.getCode()), errorCodeEnum.getMsg(), null);
        byte[] bytes = JsonUtil.toJsonString(result).getBytes(StandardCharsets.UTF_8);
        // The content type is set before writeWith, since headers are committed once writing
        // starts; the status is left as the response already has it.
        response.getHeaders().setContentType(MediaType.APPLICATION_JSON);
        DataBuffer buffer = response.bufferFactory().wrap(bytes);
        // Returns the write as a Mono; nothing is sent until it is subscribed.
        return response.writeWith(Mono.just(buffer));
    }
}
