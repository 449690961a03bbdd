/*
 * Registers the MyBatis-Plus interceptor with a pagination step, which turns a Page argument into
 * a count query plus a LIMIT clause in the MariaDB dialect.
 */
package com.branovik.gateway.config;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * description：MyBatis-Plus配置，分页插件
 * </p>
 */
@Configuration
public class MybatisPlusConfig {

    /**
     * SqlSessionFactory创建时取用本插件，依赖数据库初始化即保证建表脚本先于任何查询执行
     */
    @Bean
    @DependsOnDatabaseInitialization
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Without this inner interceptor the page() calls in BaseManagerImpl would return every
        // matching row instead of one page.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }
}
