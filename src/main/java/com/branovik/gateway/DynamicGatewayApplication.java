package com.branovik.gateway;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Component scanning covers every package under com.branovik, and mappers are registered from any
 * com.branovik.**.dao package. Scheduling is switched on here, which the per-minute cache sync in
 * Cache2Redis depends on.
 */
@EnableDiscoveryClient
@EnableScheduling
@EnableAsync
@Configuration
@SpringBootApplication
@ComponentScan(basePackages = "com.branovik.*")
@MapperScan(basePackages = {"com.branovik.**.dao"})
public class DynamicGatewayApplication {

    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(DynamicGatewayApplication.class);
		application.run(args);
    }

}
