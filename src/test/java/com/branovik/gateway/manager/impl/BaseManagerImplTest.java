/*
 * Exercises the generic create, update, lookup, paging and removal methods through the alarm
 * send-log manager, against database rows tagged with app id m-app.
 */
package com.branovik.gateway.manager.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.branovik.apiservice.model.ApiAlarmSendLog;
import com.branovik.gateway.GatewayTestSupport;
import com.branovik.gateway.manager.ApiAlarmSendLogManager;
import com.branovik.gateway.query.PageBean;
import com.branovik.gateway.query.PageList;
import com.branovik.gateway.query.QueryFilter;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BaseManagerImplTest extends GatewayTestSupport {

    @Autowired
    private ApiAlarmSendLogManager manager;

    private static ApiAlarmSendLog log(String id, String content) {
        ApiAlarmSendLog log = new ApiAlarmSendLog();
        log.setId(id);
        log.setAppId("m-app");
        log.setPushContent(content);
        return log;
    }

    @Test
    void crudAndPagingOnTheDatabase() {
        for (int i = 1; i <= 5; i++) {
            manager.create(log("m" + i, "content" + i));
        }
        // createOrUpdate inserts m6, which is new, and below it updates the existing m2.
        manager.createOrUpdate(log("m6", "content6"));
        manager.update(log("m1", "changed"));
        manager.createOrUpdate(log("m2", "changed"));
        assertThat(manager.get("m1").getPushContent()).isEqualTo("changed");
        assertThat(manager.getDetail("m2").getPushContent()).isEqualTo("changed");

        // Page 2 of size 2 over m1 to m6 sorted by id holds m3 and m4. The total counts every
        // matching row, not just the page.
        QueryFilter<ApiAlarmSendLog> filter = new QueryFilter<>(new PageBean(2, 2),
                new QueryWrapper<ApiAlarmSendLog>().eq("APP_ID_", "m-app").orderByAsc("ID_"));
        PageList<ApiAlarmSendLog> page = manager.query(filter);
        assertThat(page.getTotal()).isEqualTo(6);
        assertThat(page.getRows()).extracting(ApiAlarmSendLog::getId).containsExactly("m3", "m4");
        // queryNoPage applies the same conditions without the page bounds.
        assertThat(manager.queryNoPage(filter)).hasSize(6);

        PageList<ApiAlarmSendLog> all = manager.page(new PageBean(1, 3));
        assertThat(all.getRows()).hasSize(3);
        // There are no conditions here, so rows from other tests count too. Hence the total is at
        // least 6, and it must match count().
        assertThat(all.getTotal()).isEqualTo(manager.count()).isGreaterThanOrEqualTo(6);

        manager.remove("m1");
        manager.removeByIds("m2", "m3");
        assertThat(manager.getAll().stream().map(ApiAlarmSendLog::getId).collect(Collectors.toList()))
                .doesNotContain("m1", "m2", "m3").contains("m4", "m5", "m6");
    }
}
