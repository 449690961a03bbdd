/*
 * Drives real calls through the gateway, then runs the per-minute job that copies in-memory app
 * and API visit counts into Redis hashes and checks the alarm rules. Before each test the
 * alarm-rule table, both visit caches, the Redis keys and the message queue are emptied. The apps,
 * permissions and routes are inserted once per run. round makes the calls and runs the job, and
 * assertVisits reads back the hash entries written under the keys computed in setup.
 */
package com.branovik.gateway.cache;

import static org.assertj.core.api.Assertions.assertThat;

import com.branovik.apiservice.model.VisitData;
import com.branovik.gateway.GatewayTestSupport;
import com.branovik.gateway.manager.VisitCacheManager;
import com.branovik.gateway.manager.impl.ApiServiceAlarmRulesManagerImpl;
import com.jayway.jsonpath.JsonPath;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javax.annotation.Resource;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

class Cache2RedisTest extends GatewayTestSupport {

    /**
     * Static because JUnit creates a new instance for every test method, so an instance field
     * would reset and the inserts would repeat.
     */
    private static boolean loaded;

    @Autowired
    private Cache2Redis cache2Redis;
    @Autowired
    private ApiServiceAlarmRulesManagerImpl apiServiceAlarmRulesManager;
    @Resource(name = "redisTemplateCache")
    private RedisTemplate<String, Object> redisTemplateCache;
    @Autowired
    private VisitCacheManager visitCacheManager;
    @Resource
    private VisitCache<VisitData> appVisitCache;
    @Resource
    private VisitCache<VisitData> apiVisitCache;

    private String hourKey;
    private String minuteKey;

    @BeforeEach
    void data() throws InterruptedException {
        if (!loaded) {
            insertApp("s-prov", "sprov", "p-secret", "ops");
            insertApp("s-caller", "scaller", "c-secret", null);
            permit("s-caller", "s-prov", "/ok", "publish", "0", 0);
            permit("s-caller", "s-prov", "/secure", "publish", "1", 0);
            loadRoutes();
            loaded = true;
        }
        jdbc.update("DELETE FROM API_SERVICE_ALARM_RULES");
        // Called before the timestamps are taken, so the hour and minute keys below are meant to
        // match the ones the job writes to.
        awayFromMinuteEnd();
        appVisitCache.clear();
        apiVisitCache.clear();
        Date now = new Date();
        // Both keys come from the same instant, the app key per hour and the API key per minute.
        // Their hash fields are the app code and the request path.
        hourKey = "gateway:visit:app:hour:" + DateFormatUtils.format(now, "yyyyMMddHH");
        minuteKey = "gateway:visit:api:minute:" + DateFormatUtils.format(now, "yyyyMMddHHmm");
        redisTemplateCache.delete(List.of(hourKey, minuteKey, "gateway:visit:app:hour:fresh", "gateway:visit:api:minute:fresh"));
        MESSAGES.clear();
    }

    /** Calls through the gateway (the failing ones lack their token), then the per-minute job. */
    private void round(int ok, int failed) {
        for (int i = 0; i < ok; i++) {
            client.get().uri("/sprov/ok").header("appId", "s-caller").exchange().expectStatus().isCreated();
        }
        for (int i = 0; i < failed; i++) {
            client.get().uri("/sprov/secure").header("appId", "s-caller").exchange()
                    .expectBody().jsonPath("$.code").isEqualTo("10005");
        }
        // The job runs once per round, so each round's counts reach Redis as a separate batch that
        // must be added to the earlier one.
        cache2Redis.cache2Redis();
    }

    private void assertVisits(String key, String field, int all, int failed, double percent) {
        VisitData visitData = (VisitData) redisTemplateCache.opsForHash().get(key, field);
        assertThat(visitData.getCountAll()).isEqualTo(all);
        assertThat(visitData.getCountFailed()).isEqualTo(failed);
        // Compared exactly, so the stored percentage is already rounded: 2 successes out of 3 give
        // 66.67.
        assertThat(visitData.getSuccessPercent()).isEqualTo(percent);
    }

    @Test
    void visitCountsAreSyncedToRedisAndAddedWithinTheHour() {
        apiServiceAlarmRulesManager.init();
        round(2, 1);
        assertVisits(hourKey, "sprov", 3, 1, 66.67);
        assertVisits(minuteKey, "/sprov/secure", 1, 1, 0);
        // The job also empties the in-memory app cache after copying it.
        assertThat(appVisitCache.getCacheMap()).isEmpty();
        // getExpire truncates to whole units, so 23 hours and 59 minutes mean expiries set just
        // under one day and one hour.
        assertThat(redisTemplateCache.getExpire(hourKey, TimeUnit.HOURS)).isEqualTo(23);
        assertThat(redisTemplateCache.getExpire(minuteKey, TimeUnit.MINUTES)).isEqualTo(59);

        round(1, 2);
        // The second round's 3 calls with 2 failures are added to the stored 3 and 1 rather than
        // replacing them, giving 6 in all, 3 failed and 50 percent.
        assertVisits(hourKey, "sprov", 6, 3, 50);
        assertVisits(minuteKey, "/sprov/secure", 3, 3, 0);
        assertVisits(minuteKey, "/sprov/ok", 3, 0, 100);
    }

    @Test
    void concurrentVisitsAreAllCounted() throws InterruptedException {
        ExecutorService pool = Executors.newFixedThreadPool(8);
        for (int i = 0; i < 8; i++) {
            // Eight threads times 5000 calls give 40000, and any lost increment would show as a
            // lower count in either cache.
            pool.execute(() -> IntStream.range(0, 5000).forEach(n -> visitCacheManager.countVisit("sprov", "/sprov/ok")));
        }
        pool.shutdown();
        assertThat(pool.awaitTermination(30, TimeUnit.SECONDS)).isTrue();
        assertThat(appVisitCache.get("sprov").getCountAll()).isEqualTo(40000);
        assertThat(apiVisitCache.get("/sprov/ok").getCountAll()).isEqualTo(40000);
    }

    @Test
    void alarmReachesTheMessageCenterWithItsLogRow() throws InterruptedException {
        // Traced against the messages, r1 fires on app visits above 4 and r2 on API failures above
        // 2. r3, whose last column is '0', sends nothing even though the app reaches 3 failures.
        jdbc.update("INSERT INTO API_SERVICE_ALARM_RULES VALUES ('r1', '0', '0', 4, '1'), ('r2', '1', '1', 2, '1'),"
                + " ('r3', '0', '1', 1, '0')");
        apiServiceAlarmRulesManager.init();
        round(2, 1);
        // Only after this round do the totals pass the thresholds: app visits reach 6 and
        // /sprov/secure failures reach 3.
        round(1, 2);

        // Polled with a wait because sending is not finished when the job returns.
        String first = MESSAGES.poll(10, TimeUnit.SECONDS);
        String second = MESSAGES.poll(10, TimeUnit.SECONDS);
        assertThat(MESSAGES.poll(500, TimeUnit.MILLISECONDS)).isNull();
        assertThat(Set.of(JsonPath.read(first, "$.extVars.msg"), JsonPath.read(second, "$.extVars.msg"))).containsExactlyInAnyOrder(
                "[服务监控告警]应用-sprov-name(sprov) 每小时超过最大访问数4",
                "[服务监控告警]API接口(/sprov/secure) 调用记录每分钟超过最大失败数2");
        assertThat((List<String>) JsonPath.read(first, "$.sendUsers[*].account")).containsExactly("ops");
        assertThat((String) JsonPath.read(first, "$.msgTypes[0].msgType")).isEqualTo("sysmsg");
        assertThat((String) JsonPath.read(first, "$.msgTitle")).isEqualTo("服务告警");
        // There is one log row per alarm for the provider s-prov. The app alarm has an empty
        // interface URI and the API alarm has the path.
        assertThat(jdbc.queryForList("SELECT INTERFACE_SERVICE_URI_ FROM API_ALARM_SEND_LOG WHERE APP_ID_ = 's-prov'"
                + " AND TENANT_ID_ = '-1' AND CREATE_TIME_ IS NOT NULL", String.class))
                .containsExactlyInAnyOrder("", "/sprov/secure");
    }
}
