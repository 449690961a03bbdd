/*
 * Checks every gateway request against a permission record found by the appId header and the first
 * path segment. When any check fails it writes an error-code response; otherwise it forwards the
 * request while building an ApiServiceCallLog. Visits are counted through VisitCacheManager before
 * the checks, and failures are counted again afterwards. For POST requests the body is joined into
 * one retained buffer and replayed through a request decorator, and a response decorator copies
 * the returned bytes into the log. When the chain completes, the time since the start attribute is
 * stored on the log and the log is handed to VisitCacheManager.
 */
package com.branovik.gateway.filter;

import cn.hutool.core.util.StrUtil;

import com.branovik.apiservice.model.ApiServiceCallLog;
import com.branovik.apiservice.model.ApiServicePermission;
import com.branovik.apiservice.util.JJWTUtil;
import com.branovik.gateway.emum.ErrorCodeEnum;
import com.branovik.gateway.limit.CustomRedisRateLimiter;
import com.branovik.gateway.manager.ApiServicePermissionManager;
import com.branovik.gateway.manager.VisitCacheManager;
import com.branovik.gateway.util.HttpResponseUtils;
import com.branovik.gateway.util.HttpUtils;

import io.jsonwebtoken.SignatureException;

import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.reactivestreams.Publisher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.core.Ordered;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DataBufferFactory;
import org.springframework.core.io.buffer.DataBufferUtils;
import org.springframework.http.HttpMethod;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpRequestDecorator;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.http.server.reactive.ServerHttpResponseDecorator;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * @Description web过滤器
 */
@Component
public class ApiGlobalFilter implements GlobalFilter, Ordered {

	protected final Logger logger = LoggerFactory.getLogger(getClass());
	@Autowired
	private ApiServicePermissionManager apiServicePermissionManager;
	@Autowired
	private CustomRedisRateLimiter customRedisRateLimiter;
	@Autowired
	private VisitCacheManager visitCacheManager;

	@Override
	public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
		ServerHttpRequest request = exchange.getRequest();
		//-----校验请求，包括非空、用户、权限校验------
		String customerAppId = request.getHeaders().getFirst("appId");
		String customerAppToken = request.getHeaders().getFirst("appToken");
		String requestUriAll = request.getURI().getRawPath();
		// A blank path is rejected first because substring(1) below needs at least one character.
		if(StrUtil.isBlank(requestUriAll)) return HttpResponseUtils.writeErrorCode(exchange.getResponse(), ErrorCodeEnum.ERROR_PATH);
		// Drops the leading slash and splits at the next one: "/orders/v1/list" gives provider
		// code "orders" and apiUri "/v1/list" with its slash kept. "/orders" has no second slash
		// and fails with ERROR_PATH_FORMAT, while "//x" yields an empty provider code and fails
		// with ERROR_PARAM.
		String requestUri = requestUriAll.substring(1);
		int index = requestUri.indexOf("/");
		if(index < 0) return HttpResponseUtils.writeErrorCode(exchange.getResponse(), ErrorCodeEnum.ERROR_PATH_FORMAT);
		String providerAppCode = requestUri.substring(0, index);
		String apiUri = requestUri.substring(index);
		if(StrUtil.isBlank(customerAppId) || StrUtil.isBlank(providerAppCode) || StrUtil.isBlank(apiUri)) return HttpResponseUtils.writeErrorCode(exchange.getResponse(), ErrorCodeEnum.ERROR_PARAM);
		//统计开发商App的访问量
		visitCacheManager.countVisit(providerAppCode, requestUriAll);
		//校验权限关系、访问安全（token）、限流、黑白名单、授权时间
		ApiServicePermission apiServicePermission = apiServicePermissionManager.queryOne(customerAppId, providerAppCode, apiUri);
		// A null record is passed on as is; check turns it into ERROR_NO_AUTH, so the record is
		// non-null from here on.
		ErrorCodeEnum errorCodeEnum = check(apiServicePermission, customerAppId, customerAppToken, requestUriAll, request);
		if(!Objects.equals(errorCodeEnum, ErrorCodeEnum.SUCCESS)) {
			// The visit was already counted above, so a rejected request is recorded both as a
			// visit and as a failure.
			visitCacheManager.countVisitFailed(providerAppCode, requestUriAll);
			return HttpResponseUtils.writeErrorCode(exchange.getResponse(), errorCodeEnum);
		}
		ApiServiceCallLog apiServiceCallLog = new ApiServiceCallLog();
		apiServiceCallLog.setInterfaceServiceUri(requestUriAll);
		apiServiceCallLog.setRequestIp(HttpUtils.getIpAddress(request));
		apiServiceCallLog.setRequestAppId(customerAppId);
		apiServiceCallLog.setRequestAppToken(customerAppToken);
		apiServiceCallLog.setInterfaceServiceUrl(request.getURI().toString());
		apiServiceCallLog.setRequestInputParams(request.getQueryParams().toString());
		apiServiceCallLog.setProviderAppCode(providerAppCode);
		apiServiceCallLog.setProviderAppName(apiServicePermission.getProviderAppName());
		// The start time is kept on the exchange and read back once the chain completes to compute
		// the elapsed time.
		exchange.getAttributes().put("header_key_visit_start_time", System.currentTimeMillis());

		Mono<Void> mono;
		//非Post请求
		if(!Objects.equals(request.getMethod(), HttpMethod.POST)){
			// Other methods pass through undecorated, so their log carries no request or response
			// body.
			mono = chain.filter(exchange);
		}else{
			//Post请求时，采用步骤：1）retain dataBuffer; 2) defer flux; 3)进行filter处理; 4)最后请求使用之前创建的dataBuffer去代表真实的请求体
			mono =DataBufferUtils.join(exchange.getRequest().getBody())//body presented as dataBuffer
					//无请求体时按空body转发
					.defaultIfEmpty(exchange.getResponse().bufferFactory().wrap(new byte[0]))
					.flatMap(dataBuffer -> {
						//to avoid netty auto release
						DataBufferUtils.retain(dataBuffer);
						//defer创建一个新的数据流，当有新的订阅时，重新创建数据流
						Flux<DataBuffer> cachedFlux=Flux.defer(() ->
								Flux.just(dataBuffer.slice(0, dataBuffer.readableByteCount())));
						// Each body subscription gets a fresh slice of the one retained buffer, so
						// the body can be read here for the log and again downstream.
						ServerHttpRequestDecorator mutatedRequest=new ServerHttpRequestDecorator(exchange.getRequest()) {
							@Override
							public Flux<DataBuffer> getBody() {
								return cachedFlux;
							}
						};
						// The body is read once, synchronously, before forwarding; the same string
						// is attached to the log on every response chunk.
						String requestBody = resolveBodyFromRequest(mutatedRequest.getBody());
						ServerHttpResponse originalResponse = exchange.getResponse();
						DataBufferFactory bufferFactory = originalResponse.bufferFactory();
						ServerHttpResponseDecorator decoratedResponse = new ServerHttpResponseDecorator(originalResponse) {
							@Override
							public Mono<Void> writeWith(Publisher<? extends DataBuffer> body) {
								if (body instanceof Flux) {
									Flux<? extends DataBuffer> fluxBody = Flux.from(body);
									// Each chunk is copied to a byte array, the original buffer is
									// released, and a new buffer wrapping the copy is sent on, so
									// the client still receives the same bytes.
									return super.writeWith(fluxBody.map(responseDataBuffer -> {
										byte[] content = new byte[responseDataBuffer.readableByteCount()];
										responseDataBuffer.read(content);
										//释放掉语句之前的
										DataBufferUtils.release(responseDataBuffer);
										String responseBody = new String(content, StandardCharsets.UTF_8);
										apiServiceCallLog.setRequestBody(requestBody);
										//响应分多段返回时逐段拼接
										apiServiceCallLog.setResponseBody(StrUtil.nullToEmpty(apiServiceCallLog.getResponseBody()) + responseBody);
										return bufferFactory.wrap(content);
									}));
								}
								// Publishers that are not a Flux are written without capturing the
								// response body.
								return super.writeWith(body);
							}
						};
						return chain.filter(exchange.mutate().request(mutatedRequest).response(decoratedResponse).build());
					});
		}

		// then runs the runnable only after the chain completes without error, so an errored
		// request is not recorded.
		return mono.then(Mono.fromRunnable(() -> {
			Long startTime = exchange.getAttribute("header_key_visit_start_time");
			if (startTime != null) {
				// For example, a start of 1000 and a current time of 1250 give 250 ms, stored as
				// an int.
				Long executeTime = (System.currentTimeMillis() - startTime);
				apiServiceCallLog.setTimeConsuming(executeTime.intValue());
				visitCacheManager.putApiVisitRecord(apiServiceCallLog);
			}
		}));
	}

	@Override
	public int getOrder() {
		// 需在NettyWriteResponseFilter(-1)之前，否则写响应时用不到替换后的response，响应体记录不到日志
		return -2;
	}
	
	/**
	 * API URI权限配置校验
	 * @param apiServicePermission
	 * @param requestUriAll
	 * @return
	 */
	private ErrorCodeEnum check(ApiServicePermission apiServicePermission, String customerAppId, String customerAppToken, String requestUriAll, ServerHttpRequest request) {
		// Checks run in a fixed order: status, token, rate limit, IP lists, then authorization
		// time. The first failure decides the returned code.
		if(Objects.isNull(apiServicePermission)) return ErrorCodeEnum.ERROR_NO_AUTH;
		// Only the exact status string "publish" is accepted.
		if(!Objects.equals("publish", apiServicePermission.getInterfaceServiceStatus())) return ErrorCodeEnum.ERROR_STATUS_NOPUBLISH;

		//1）token 开关控制授权校验
		if(Objects.equals("1", apiServicePermission.getEnabledAuth())){
			if(StrUtil.isBlank(customerAppToken)) return ErrorCodeEnum.ERROR_NO_TOKEN;
			// This is the default result for a mismatch; it is replaced by ERROR_TOKEN_CHANGED
			// only when signature verification fails.
			ErrorCodeEnum errorCodeEnum = ErrorCodeEnum.ERROR_TOKEN_INVALID;
			// Starts empty so any parse failure mismatches the appId header, which the caller
			// already ensured is not blank.
			String appIdFromToken = "";
			try {
				appIdFromToken = JJWTUtil.getAppId(customerAppToken, apiServicePermission.getAppSecret());
			}catch (SignatureException e){
				//原因：之前生成的token秘钥已经修改，就会抛出该异常，正常现象
				errorCodeEnum = ErrorCodeEnum.ERROR_TOKEN_CHANGED;
			}catch (Exception e){
				//其他未知异常
				logger.error("token解析异常！", e);
			}
			// The token is accepted only when the appId inside it equals the appId header.
			if(!Objects.equals(appIdFromToken, customerAppId)) return errorCodeEnum;
		}
		//2）限流控制（按 tps 配置）
		if(apiServicePermission.getTps() != null 
				&& apiServicePermission.getTps().intValue() > 0 
				&& !customRedisRateLimiter.isAllowed("path:" + requestUriAll + ":", apiServicePermission.getTps(), apiServicePermission.getTps())) {
			// A null or non-positive tps disables limiting. Otherwise rate and burst both equal
			// tps, and the key is the full raw path, so all callers of one path share one limit.
			return ErrorCodeEnum.ERROR_FREQUENT_VISITS;
		}
		//3）拦截IPv4黑白名单
		String visitorIp = HttpUtils.getIpAddress(request);
		//白名单内的IP不受黑名单拦截，但仍做授权时间检查
		boolean whitelisted = StrUtil.isNotBlank(visitorIp) && StrUtil.isNotBlank(apiServicePermission.getIpWhitelist()) 
				&& ipListContains(apiServicePermission.getIpWhitelist(), visitorIp);
		// A whitelisted IP skips the blacklist check but still reaches the time check.
		if(!whitelisted && StrUtil.isNotBlank(visitorIp) && StrUtil.isNotBlank(apiServicePermission.getIpBlacklist()) 
				&& ipListContains(apiServicePermission.getIpBlacklist(), visitorIp)) {
			return ErrorCodeEnum.ERROR_BLACK_LIST;
		}
		//4）授权时间检查
		LocalDateTime now = LocalDateTime.now();
		// Both bounds are inclusive, so a request at exactly the start or end time passes; a null
		// bound leaves that side open.
		if(apiServicePermission.getAuthStartTime() != null && now.compareTo(apiServicePermission.getAuthStartTime()) < 0) {
			return ErrorCodeEnum.ERROR_TIME_LIMIT;
		}
		if(apiServicePermission.getAuthEndTime() != null && now.compareTo(apiServicePermission.getAuthEndTime()) > 0) {
			return ErrorCodeEnum.ERROR_TIME_LIMIT;
		}
		return ErrorCodeEnum.SUCCESS;
	}
	
	private static boolean ipListContains(String ipList, String ip) {
		String target = ip.trim();
		for (String entry : ipList.split("[^0-9A-Fa-f.:]+")) {
			if (entry.equals(target)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Flux.just emits during subscribe, so bodyRef is set before get returns; a body Flux that
	 * emits nothing would leave it null.
	 */
	private String resolveBodyFromRequest(Flux<DataBuffer> body) {
		//获取request body
		AtomicReference<String> bodyRef = new AtomicReference<>();
		body.subscribe(dataBuffer -> {
			CharBuffer charBuffer = StandardCharsets.UTF_8.decode(dataBuffer.asByteBuffer());
			DataBufferUtils.release(dataBuffer);
			bodyRef.set(charBuffer.toString());
		});
		return bodyRef.get();
	}
}
