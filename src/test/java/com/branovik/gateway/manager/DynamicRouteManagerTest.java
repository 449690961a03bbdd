/*
 * Checks how the gateway's route set follows the apps. A message on app:update:topic rebuilds the
 * routes from the apps stored in Redis, refreshRoute falls back to the database when Redis holds
 * none, and the apps endpoints store and list them. The route repository accepts add, update and
 * delete. Each test changes the shared routes, so loadRoutes runs after each one to restore them.
 */
package com.branovik.gateway.manager;

import static org.assertj.core.api.Assertions.assertThat;

import com.branovik.apiservice.model.ApiApp;
import com.branovik.gateway.GatewayTestSupport;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.route.RouteDefinition;
import org.springframework.data.redis.core.StringRedisTemplate;

class DynamicRouteManagerTest extends GatewayTestSupport {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;
    @Autowired
    private RouteDefinitionManager routeDefinitionManager;

    @AfterEach
    void restoreRoutes() {
        loadRoutes();
    }

    private int status(String path) {
        // Sent without an appId header, and only the status code is returned.
        return client.get().uri(path).exchange().returnResult(String.class).getStatus().value();
    }

    private List<String> routeIds() {
        return routeDefinitionManager.getRouteDefinitions().map(RouteDefinition::getId).collectList().block();
    }

    private static ApiApp app(String id, String code, String baseUrl) {
        ApiApp app = new ApiApp();
        app.setAppId(id);
        app.setAppCode(code);
        app.setBaseUrl(baseUrl);
        return app;
    }

    @Test
    void messageOnTheChannelReloadsRoutesFromRedis() throws InterruptedException {
        assertThat(status("/booton/x")).isEqualTo(200);
        // Alongside one valid app it saves one with a space in its URL and one with an empty URL,
        // and neither of these leaves a route.
        apiAppManager.saveApps2Redis(new ArrayList<>(List.of(app("r-new", "rnew", upstreamUrl()), app("r-bad", "rbad", "http://bad host"),
                app("r-empty", "rempty", ""))));
        stringRedisTemplate.convertAndSend("app:update:topic", "changed");
        // The reload follows the message asynchronously, so the test polls until the new route
        // answers.
        await(() -> status("/rnew/x") == 200);
        assertThat(status("/rnew/x")).isEqualTo(200);
        // The reload replaces the whole route set, so booton, which is not in the saved list, now
        // gives 404.
        assertThat(status("/booton/x")).isEqualTo(404);
        assertThat(routeIds()).containsExactly("r-new");
    }

    @Test
    void testEndpoints() throws InterruptedException {
        stringRedisTemplate.delete("gateway:apps");
        // With no apps under gateway:apps, the query endpoint returns this fixed text.
        client.get().uri("/gateway/apps/query").exchange().expectBody(String.class).isEqualTo("空集合");

        insertApp("1", "test", "t-secret", null);
        insertApp("r-caller", "rcaller", "c-secret", null);
        permit("r-caller", "1", "/hello", "publish", "0", 0);
        client.post().uri("/gateway/apps/save").exchange().expectBody(String.class).isEqualTo("save");
        // After save, the app with code test is listed with a load-balanced base URL, which the
        // later call resolves to the test upstream.
        client.get().uri("/gateway/apps/query").exchange().expectBody(String.class)
                .value(apps -> assertThat(apps).contains("appCode=test").contains("baseUrl=lb://api-service-test"));
        stringRedisTemplate.convertAndSend("app:update:topic", "changed");
        await(() -> status("/test/hello") == 200);
        client.get().uri("/test/hello?via=lb").header("appId", "r-caller").exchange()
                .expectStatus().isCreated()
                .expectBody(String.class).isEqualTo("GET /hello?via=lb ");

        client.get().uri("/gateway/route/query").exchange().expectBody()
                .jsonPath("$[0].uri").isEqualTo("lb://api-service-test");
    }

    @Test
    void refreshRouteLoadsFromTheDatabaseOnlyWhenRedisHasNoApps() {
        apiAppManager.saveApps2Redis(new ArrayList<>(List.of(app("r-cached", "rcached", upstreamUrl()))));
        // Redis already holds apps here, so refreshRoute keeps the existing routes and does not
        // add r-cached.
        dynamicRouteManager.refreshRoute();
        assertThat(routeIds()).doesNotContain("r-cached").contains("boot-on");

        routeDefinitionManager.addAll(Collections.emptyList());
        stringRedisTemplate.delete("gateway:apps");
        // With Redis empty, routes come from the database, boot-off is left out, and the apps are
        // written back to Redis.
        dynamicRouteManager.refreshRoute();
        assertThat(routeIds()).contains("boot-on").doesNotContain("boot-off");
        assertThat(apiAppManager.getAllAppRedis().stream().map(ApiApp::getAppCode).collect(Collectors.toList()))
                .contains("booton");
    }

    @Test
    void addUpdateAndDeleteChangeTheRepository() {
        RouteDefinition route = new RouteDefinition();
        route.setId("r-manual");
        route.setUri(URI.create("http://127.0.0.1:1"));
        routeDefinitionManager.add(route);
        assertThat(routeIds()).contains("r-manual");

        RouteDefinition changed = new RouteDefinition();
        changed.setId("r-manual");
        changed.setUri(URI.create("http://127.0.0.1:2"));
        // An update with the same id replaces the definition, so exactly one r-manual remains, now
        // on port 2.
        routeDefinitionManager.update(changed);
        assertThat(routeDefinitionManager.getRouteDefinitions().filter(r -> r.getId().equals("r-manual"))
                .map(r -> r.getUri().getPort()).collectList().block()).containsExactly(2);

        routeDefinitionManager.delete("r-manual");
        assertThat(routeIds()).doesNotContain("r-manual");
    }
}
