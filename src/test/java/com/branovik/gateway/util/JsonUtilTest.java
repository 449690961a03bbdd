/*
 * Checks that JsonUtil writes a Druid NClob proxy around a MariaDB clob as a plain JSON string of
 * its text, with the non-ASCII characters intact.
 */
package com.branovik.gateway.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.proxy.jdbc.NClobProxyImpl;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mariadb.jdbc.MariaDbClob;

class JsonUtilTest {

    @Test
    void nclobIsWrittenAsItsText() {
        NClobProxyImpl nclob = new NClobProxyImpl(new DruidDataSource(), null,
                new MariaDbClob("长文本 long text".getBytes(StandardCharsets.UTF_8)));
        assertThat(JsonUtil.toJsonString(Map.of("content", nclob))).isEqualTo("{\"content\":\"长文本 long text\"}");
    }
}
