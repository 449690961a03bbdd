/*
 * Sends requests through the gateway to the provider fcrm as the caller f-caller and checks what
 * the global filter does with them. It covers forwarding and call logging, the numbered error
 * codes for the path, permission, status, token, rate, IP-list and time-window checks, and the
 * response for a slow upstream. The apps and permissions are inserted once per run. caller builds
 * the headers, and expectCode reads the JSON code of a refused call.
 */
package com.branovik.gateway.filter;

import static org.assertj.core.api.Assertions.assertThat;

import com.branovik.apiservice.model.VisitData;
import com.branovik.gateway.GatewayTestSupport;
import com.branovik.gateway.cache.VisitCache;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpHeaders;
import org.springframework.test.web.reactive.server.WebTestClient;

class ApiGlobalFilterTest extends GatewayTestSupport {

    private static boolean loaded;

    @Resource
    private VisitCache<VisitData> apiVisitCache;
    @Resource
    private StringRedisTemplate stringRedisTemplate;

    @BeforeEach
    void data() {
        if (loaded) {
            return;
        }
        insertApp("f-crm", "fcrm", "crm-secret", null);
        insertApp("f-caller", "fcaller", "caller-secret", null);
        permit("f-caller", "f-crm", "/order/list", "publish", "0", 0);
        permit("f-caller", "f-crm", "/order/draft", "draft", "0", 0);
        permit("f-caller", "f-crm", "/secure", "publish", "1", 0);
        // /limited is the only permission with a last argument of 1, and
        // callsBeyondTheBucketAreRefused is the test that calls it.
        permit("f-caller", "f-crm", "/limited", "publish", "0", 1);
        permit("f-caller", "f-crm", "/window", "publish", "0", 0);
        permit("f-caller", "f-crm", "/slow", "publish", "0", 0);
        loadRoutes();
        loaded = true;
    }

    private WebTestClient.ResponseSpec get(String path, Consumer<HttpHeaders> headers) {
        return client.get().uri(path).headers(headers).exchange();
    }

    private void expectCode(String path, Consumer<HttpHeaders> headers, int code) {
        get(path, headers).expectBody().jsonPath("$.code").isEqualTo(String.valueOf(code));
    }

    private static Consumer<HttpHeaders> caller(String token) {
        return h -> {
            h.set("appId", "f-caller");
            // A null token leaves the header out entirely, which is how the missing-token case is
            // sent.
            if (token != null) {
                h.set("appToken", token);
            }
        };
    }

    @Test
    void permittedCallsAreForwardedAndLogged() throws InterruptedException {
        get("/fcrm/order/list?page=2&size=5", caller(null))
                .expectStatus().isCreated()
                .expectBody(String.class).isEqualTo("GET /order/list?page=2&size=5 ");
        // The upstream echoes the method, the path with its query, a space and the body, with
        // status 201. The first permitted call leaves a permission entry in Redis, keyed by caller
        // id and by the path without its leading slash.
        assertThat(stringRedisTemplate.hasKey("gateway:api:perm:f-caller_fcrm/order/list")).isTrue();

        // A body of 100000 characters with non-ASCII text checks that a large body reaches both
        // the upstream and the log whole.
        String order = "{\"name\":\"订单\",\"note\":\"" + "n".repeat(100_000) + "\"}";
        client.post().uri("/fcrm/order/list?from=post").headers(caller(null)).bodyValue(order)
                .exchange()
                .expectStatus().isCreated()
                .expectBody(String.class).isEqualTo("POST /order/list?from=post " + order);
        client.post().uri("/fcrm/order/list").headers(caller(null)).exchange()
                .expectStatus().isCreated()
                .expectBody(String.class).isEqualTo("POST /order/list ");
        // Uses all 256 byte values, so any text decoding on the way would change the echoed tail.
        byte[] binary = new byte[256];
        IntStream.range(0, 256).forEach(i -> binary[i] = (byte) i);
        client.post().uri("/fcrm/order/list").headers(caller(null)).bodyValue(binary).exchange()
                .expectBody(byte[].class).value(answer -> assertThat(answer).endsWith(binary));
        String where = " FROM API_SERVICE_CALL_LOG WHERE INTERFACE_SERVICE_URL_ LIKE '%from=post'";
        // The log row is awaited rather than read at once, and exactly one row must match this
        // query string.
        await(() -> jdbc.queryForObject("SELECT COUNT(*)" + where, Integer.class) == 1);
        Map<String, Object> row = jdbc.queryForMap("SELECT *" + where);
        // Query parameters are stored as a map of value lists, and the request and response bodies
        // are stored in full.
        assertThat(row).containsEntry("INTERFACE_SERVICE_URI_", "/fcrm/order/list")
                .containsEntry("REQUEST_APP_ID_", "f-caller")
                .containsEntry("REQUEST_IP_", "127.0.0.1")
                .containsEntry("REQUEST_INPUT_PARAMS_", "{from=[post]}")
                .containsEntry("PROVIDER_APP_CODE_", "fcrm")
                .containsEntry("PROVIDER_APP_NAME_", "fcrm-name")
                .containsEntry("TENANT_ID_", "-1")
                .containsEntry("REQUEST_BODY_", order)
                .containsEntry("RESPONSE_BODY_", "POST /order/list?from=post " + order);
        assertThat(row.get("TIME_CONSUMING_")).isNotNull();
        assertThat(row.get("CREATE_TIME_")).isNotNull();
    }

    @Test
    void slowUpstreamGetsTheFallbackAfterTheTimeout() {
        long start = System.currentTimeMillis();
        get("/fcrm/slow", caller(null)).expectStatus().isEqualTo(504)
                .expectBody().jsonPath("$.code").isEqualTo("0").jsonPath("$.msg").isNotEmpty();
        // Finishing in under 2.5 seconds shows the gateway answered 504 on its own timeout instead
        // of waiting for the upstream.
        assertThat(System.currentTimeMillis() - start).isLessThan(2500);
    }

    @Test
    void pathPermissionAndStatusChecks() throws InterruptedException {
        awayFromMinuteEnd();
        apiVisitCache.clear();
        // The codes by case are provider code alone 10002, no appId header 10003, unknown
        // interface 10004 and interface in draft 10011.
        expectCode("/fcrm", caller(null), 10002);
        expectCode("/fcrm/order/list", h -> { }, 10003);
        expectCode("/fcrm/order/none", caller(null), 10004);
        expectCode("/fcrm/order/draft", caller(null), 10011);
        // The refused draft call is still counted as one call and one failure. /fcrm, refused in
        // the path check, leaves no entry.
        VisitData draft = apiVisitCache.get("/fcrm/order/draft");
        assertThat(draft.getCountAll()).isEqualTo(1);
        assertThat(draft.getCountFailed()).isEqualTo(1);
        assertThat(apiVisitCache.get("/fcrm")).isNull();
    }

    @Test
    void tokenChecks() {
        expectCode("/fcrm/secure", caller(null), 10005);
        // token comes from the support class. A wrong secret gives 10007, while a malformed token
        // or one made for another app id gives 10006.
        expectCode("/fcrm/secure", caller(token("f-caller", "another-secret")), 10007);
        expectCode("/fcrm/secure", caller("not.a.token"), 10006);
        expectCode("/fcrm/secure", caller(token("f-crm", "caller-secret")), 10006);
        get("/fcrm/secure", caller(token("f-caller", "caller-secret"))).expectStatus().isCreated();
    }

    @Test
    void callsBeyondTheBucketAreRefused() {
        long refused = IntStream.range(0, 5)
                .mapToObj(i -> get("/fcrm/limited", caller(null)).expectBody(String.class).returnResult().getResponseBody())
                .filter(body -> body.contains("10008"))
                .count();
        // At least 3 of 5 back-to-back calls must be refused with 10008, which leaves slack for
        // the bucket to refill during the run.
        assertThat(refused).isGreaterThanOrEqualTo(3);
    }

    @Test
    void ipListsAndTimeWindow() {
        String window = "UPDATE API_SERVICE_PERMISSION SET IP_WHITELIST_ = '10.0.0.1, 10.0.0.2', IP_BLACKLIST_ = '10.0.0.2 10.0.0.9',"
                + " AUTH_START_TIME_ = ?, AUTH_END_TIME_ = ? WHERE INTERFACE_SERVICE_ID_ = 'f-crm/window'";
        jdbc.update(window, LocalDateTime.now().minusDays(1), LocalDateTime.now().plusDays(1));
        // Each database change is followed by deleting the cached permission, so the next call
        // reads the changed row.
        stringRedisTemplate.delete("gateway:api:perm:f-caller_fcrm/window");
        Consumer<HttpHeaders> caller = caller(null);
        Consumer<HttpHeaders> whitelisted = caller.andThen(h -> h.set("X-Forwarded-For", "10.0.0.2, 192.0.2.1"));
        get("/fcrm/window", whitelisted).expectStatus().isCreated();
        expectCode("/fcrm/window", caller.andThen(h -> h.set("X-Forwarded-For", "10.0.0.9")), 10009);

        jdbc.update(window, LocalDateTime.now().minusDays(2), LocalDateTime.now().minusDays(1));
        stringRedisTemplate.delete("gateway:api:perm:f-caller_fcrm/window");
        // A window that ended yesterday refuses both callers with 10010.
        expectCode("/fcrm/window", whitelisted, 10010);
        expectCode("/fcrm/window", caller, 10010);

        // A start time in the future with no end time also gives 10010.
        jdbc.update(window, LocalDateTime.now().plusDays(1), null);
        stringRedisTemplate.delete("gateway:api:perm:f-caller_fcrm/window");
        expectCode("/fcrm/window", caller, 10010);
    }
}
