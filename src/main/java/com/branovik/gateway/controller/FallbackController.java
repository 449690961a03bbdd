/*
 * Answers the gateway's fallback route on /fallback for GET and POST by logging the optional
 * routeId as an error and returning a fixed timeout notice in an ApiResult; the class-level
 * annotation gives every reply HTTP 504.
 */
package com.branovik.gateway.controller;

import com.branovik.gateway.util.ApiResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ResponseStatus(HttpStatus.GATEWAY_TIMEOUT)
public class FallbackController {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    @RequestMapping(value = "/fallback", method = {RequestMethod.GET, RequestMethod.POST})
    public ApiResult fallback(@RequestParam(required = false) String routeId) {
        logger.error("触发熔断机制的回调方法:fallback,routeId={}",routeId);
        // Result code "0" and null data go with the notice, while the 504 status comes from the
        // class annotation rather than this object.
        return new ApiResult("0","提示：服务响应超时，触发熔断机制，请联系运维人员处理。此消息由网关服务返回！",null);
    }
}
