/*
 * Binds the mc.http.* properties into four string fields and also declares the RestTemplate bean
 * used for HTTP calls.
 */
package com.branovik.gateway.config;

import java.nio.charset.StandardCharsets;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
@ConfigurationProperties(prefix="mc.http")
public class McHttpConfig{
    private String urlSendMsg;
    //短信模板
    private String templateCode;
    /**
     * 消息类型
     */
    private String msgType;
    /**
     * 环境profile
     */
    private String profile;

    /**
     * 访问消息中心的客户端，消息正文按UTF-8发送
     */
    @Bean
    public RestTemplate restTemplate() {
        RestTemplate restTemplate = new RestTemplate();
        // Inserted at index 0 so this UTF-8 converter is consulted before the default string
        // converter, which would otherwise handle String bodies with its own default charset.
        restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
        return restTemplate;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }


    public String getTemplateCode() {
        return templateCode;
    }
    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public String getUrlSendMsg() {
        return urlSendMsg;
    }
    public void setUrlSendMsg(String urlSendMsg) {
        this.urlSendMsg = urlSendMsg;
    }

    @Override
    public String toString() {
        return "ObjectProperties [urlSendMsg=" + urlSendMsg + ", templateCode=" + templateCode + "]";
    }

}
