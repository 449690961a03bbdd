package com.branovik.gateway.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Bound from mc.http.* properties. For example, mc.http.url-send-msg fills urlSendMsg through
 * relaxed binding.
 */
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

    /**
     * Only urlSendMsg and templateCode are printed; msgType and profile are left out.
     */
    @Override
    public String toString() {
        return "ObjectProperties [urlSendMsg=" + urlSendMsg + ", templateCode=" + templateCode + "]";
    }

}
