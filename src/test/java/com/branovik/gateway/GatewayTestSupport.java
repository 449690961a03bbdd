/*
 * Base for the gateway integration tests: static blocks flush Redis and start a local echo
 * upstream and a message receiver on free ports, and servers() points the message-center URL and
 * the api-service-test discovery instance at them while the context is built. Subclasses then seed
 * apps and permissions through JdbcTemplate, call loadRoutes, sign tokens with token() and poll
 * with await. Messages posted to the receiver collect in MESSAGES for assertions.
 */
package com.branovik.gateway;

import com.branovik.gateway.manager.ApiAppManager;
import com.branovik.gateway.manager.DynamicRouteManager;
import com.sun.net.httpserver.HttpServer;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.lettuce.core.RedisClient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * The gateway started on a random port against MariaDB (database api_gateway_test, emptied by
 * test-data.sql at start) and Redis (database 1, flushed before start), with a local upstream
 * that echoes each call and a local receiver in place of the message center.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/api_gateway_test?createDatabaseIfNotExist=true",
        "spring.sql.init.data-locations=classpath:test-data.sql",
        "spring.redis.database=1"})
public abstract class GatewayTestSupport {

    // Port 0 lets the system pick a free port; upstreamUrl reads it back, so every upstream URL
    // has to be built after this server exists.
    protected static final HttpServer UPSTREAM = server();
    // Unbounded queue filled from the receiver's thread; tests poll it, and nothing here clears it
    // between tests.
    protected static final BlockingQueue<String> MESSAGES = new LinkedBlockingQueue<>();

    static {
        RedisClient redis = RedisClient.create("redis://127.0.0.1:6379/1");
        redis.connect().sync().flushdb();
        redis.shutdown();
        // upstream: answers 201 with "METHOD path?query body"
        UPSTREAM.createContext("/", exchange -> {
            // The whole body is read first so the response length below can count it.
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] head = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " ").getBytes(StandardCharsets.UTF_8);
            // A request POST /a?x=1 with body hi gets status 201 and the text "POST /a?x=1 hi".
            exchange.sendResponseHeaders(201, head.length + body.length);
            exchange.getResponseBody().write(head);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // upstream too slow for the circuit breaker's timeout
        UPSTREAM.createContext("/slow", exchange -> {
            // HttpServer routes to the longest matching context, so paths under /slow land here
            // instead of in the echo handler.
            LockSupport.parkNanos(TimeUnit.SECONDS.toNanos(3));
            // Length -1 sends no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        // Must come before start(); with the default executor handlers run on the server's single
        // thread, so a parked /slow call would hold up every other upstream request.
        UPSTREAM.setExecutor(Executors.newCachedThreadPool());
        UPSTREAM.start();
    }

    private static final HttpServer RECEIVER = server();

    static {
        // Context /msg also matches the /msg/send URL registered in servers(); no executor is set,
        // so messages are handled one at a time.
        RECEIVER.createContext("/msg", exchange -> {
            MESSAGES.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        RECEIVER.start();
    }

    @DynamicPropertySource
    static void servers(DynamicPropertyRegistry registry) {
        // Runs while the context is built, after the static blocks, so the ports are already
        // bound.
        registry.add("mc.http.url-send-msg", () -> "http://127.0.0.1:" + RECEIVER.getAddress().getPort() + "/msg/send");
        registry.add("spring.cloud.discovery.client.simple.instances.api-service-test[0].uri", GatewayTestSupport::upstreamUrl);
    }

    @Autowired
    protected WebTestClient client;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected ApiAppManager apiAppManager;
    @Autowired
    protected DynamicRouteManager dynamicRouteManager;

    private static HttpServer server() {
        try {
            // IOException is checked, which a static field initializer cannot throw, hence the
            // wrap.
            return HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String upstreamUrl() {
        return "http://127.0.0.1:" + UPSTREAM.getAddress().getPort();
    }

    protected void insertApp(String id, String code, String secret, String account) {
        // The app is inserted enabled (STATUS_ '1'), named code + "-name", and routed to the echo
        // upstream.
        jdbc.update("INSERT INTO API_APP (APP_ID_, APP_CODE_, APP_NAME_, BASE_URL_, APP_SECRET_, APP_USER_ACCOUNT_, STATUS_)"
                + " VALUES (?, ?, ?, ?, ?, ?, '1')", id, code, code + "-name", upstreamUrl(), secret, account);
    }

    /** An interface of the provider app and the caller's permanent permission on it. */
    protected void permit(String callerId, String providerId, String uri, String status, String auth, int tps) {
        // IDs are built from the arguments: provider p1 and uri /x give interface id p1/x and, for
        // caller c1, permission id c1p1/x.
        String interfaceId = providerId + uri;
        // Values are bound by position, so this relies on the table's column order being id, app,
        // uri, status, auth switch, limit.
        jdbc.update("INSERT INTO API_INTERFACE_SERVICE VALUES (?, ?, ?, ?, ?, ?)", interfaceId, providerId, uri, status, auth, tps);
        // Only the key columns and TYPE_ '2' are set; IP lists and the authorization window are
        // left to the table defaults.
        jdbc.update("INSERT INTO API_SERVICE_PERMISSION (ID_, APP_ID_, INTERFACE_SERVICE_ID_, TYPE_) VALUES (?, ?, ?, '2')",
                callerId + interfaceId, callerId, interfaceId);
    }

    /** Apps from the database into Redis, then the routes reloaded from Redis. */
    protected void loadRoutes() {
        // Order matters: reloading routes first would build them from whatever Redis held before.
        apiAppManager.reloadApps2Redis();
        dynamicRouteManager.reloadRoute();
    }

    protected static String token(String appId, String secret) {
        // Signed the way JJWTUtil.getAppId verifies: HS256 with the secret's UTF-8 bytes and an
        // appId claim.
        return Jwts.builder().claim("appId", appId)
                .signWith(SignatureAlgorithm.HS256, secret.getBytes(StandardCharsets.UTF_8)).compact();
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 checks 100 ms apart, about 10 seconds; it returns quietly on timeout, so the
        // caller must assert the condition afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    /** Keeps a test clear of the per-minute job, which runs at second 0. */
    protected static void awayFromMinuteEnd() throws InterruptedException {
        int second = LocalTime.now().getSecond();
        if (second >= 45) {
            // At second 50 this sleeps 12 seconds and resumes at second 2 of the next minute; at
            // second 44 or earlier it returns at once.
            Thread.sleep((62 - second) * 1000L);
        }
    }
}
