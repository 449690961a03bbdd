/*
 * Calls checkAppAlarm directly with hand-built visit counts against alarm rules written straight
 * into Redis under gateway:alarmRules. It then reads the alarm texts the message center received
 * and the send-log rows. The first argument carries an app's hourly counts and the second an API's
 * per-minute counts.
 */
package com.branovik.gateway.manager;

import static org.assertj.core.api.Assertions.assertThat;

import com.branovik.apiservice.model.ApiServiceAlarmRules;
import com.branovik.apiservice.model.VisitData;
import com.branovik.gateway.GatewayTestSupport;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.test.util.AopTestUtils;

class ApiServiceAlarmRulesManagerTest extends GatewayTestSupport {

    @Autowired
    private ApiServiceAlarmRulesManager apiServiceAlarmRulesManager;
    @Resource
    private RedisTemplate<String, Object> redisTemplate;

    private static ApiServiceAlarmRules rule(String resourceType, String ruleType, int threshold) {
        ApiServiceAlarmRules rule = new ApiServiceAlarmRules();
        rule.setResourceType(resourceType);
        rule.setRuleType(ruleType);
        rule.setAlarmThreshold(threshold);
        return rule;
    }

    private static VisitData visits(String key, int all, int failed) {
        VisitData visitData = new VisitData();
        visitData.setAppCode(key);
        visitData.setCountAll(all);
        visitData.setCountFailed(failed);
        return visitData;
    }

    /** The alarm texts sent to the message center since the last call. */
    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        MESSAGES.drainTo(messages);
        // drainTo does not wait, so this sees only the messages already delivered when the check
        // returned.
        return messages.stream().map(m -> (String) JsonPath.read(m, "$.extVars.msg")).collect(Collectors.toList());
    }

    @Test
    void ruleBranches() throws InterruptedException {
        insertApp("b-app", "bapp", "secret", "owner");
        insertApp("b-silent", "bsilent", "secret", null);
        // Traced by the texts, resource type 0 is the app per hour and 1 the API per minute, while
        // rule type 0 counts visits and 1 failures.
        redisTemplate.opsForValue().set("gateway:alarmRules", new ArrayList<>(List.of(rule("0", "0", 5), rule("0", "0", 3),
                rule("0", "0", 0), rule("0", "1", 2), rule("1", "0", 4), rule("1", "1", 1))));
        awayFromMinuteEnd();
        MESSAGES.clear();
        // called on the bean itself, so each check has sent its alarms when it returns
        ApiServiceAlarmRulesManager manager = AopTestUtils.getTargetObject(apiServiceAlarmRulesManager);

        // 3 visits and 2 failures only equal the thresholds 3 and 2, so nothing is sent. The
        // threshold-0 rule sends nothing in any call here.
        manager.checkAppAlarm(visits("bapp", 3, 2), null);
        assertThat(sent()).isEmpty();
        // 4 visits pass 3 but not 5, so only the rule with threshold 3 is named.
        manager.checkAppAlarm(visits("bapp", 4, 0), null);
        assertThat(sent()).containsExactly("[服务监控告警]应用-bapp-name(bapp) 每小时超过最大访问数3");
        manager.checkAppAlarm(visits("bapp", 1, 3), null);
        assertThat(sent()).containsExactly("[服务监控告警]应用-bapp-name(bapp) 每小时超过最大失败数2");
        // With no app counts only the two API rules apply. 5 visits are above 4 and 2 failures are
        // above 1, and the visits message comes first.
        manager.checkAppAlarm(null, visits("/bapp/order", 5, 2));
        assertThat(sent()).containsExactly("[服务监控告警]API接口(/bapp/order) 调用记录每分钟超过最大访问数4",
                "[服务监控告警]API接口(/bapp/order) 调用记录每分钟超过最大失败数1");
        // b-silent was inserted without a fourth value and gets neither a message nor a log row,
        // while b-app's four alarms give four rows.
        manager.checkAppAlarm(visits("bsilent", 10, 10), null);
        assertThat(sent()).isEmpty();

        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM API_ALARM_SEND_LOG WHERE APP_ID_ = 'b-app'", Integer.class)).isEqualTo(4);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM API_ALARM_SEND_LOG WHERE APP_ID_ = 'b-silent'", Integer.class)).isZero();
    }
}
