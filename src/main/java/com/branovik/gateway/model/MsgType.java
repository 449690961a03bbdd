/*
 * Lists the message channel types, each with a lowercase key and a display name; getTypeByKey maps
 * a key string back to its constant.
 */
package com.branovik.gateway.model;

/**
 * 平台的消息类型类
 * 此处的类型可能需要根据不同的场景不同的环境自行调整
 *
 */
public enum MsgType {
    SMS("sms","短信"),
    VOICE("voice","语音"),
    EMAIL("email","邮件"),
    DINGTALK("dingtalk","钉钉"),
    SYSMSG("sysmsg","系统消息"),
    WECHAT("wechat","微信公众号"),
    WXENTERPRISE("wxenterprise","企业微信"),
    UNKNOWN("unknown","未知");

    String typeKey;
    String typeName;

    public String getTypeKey() {
        return typeKey;
    }

    public String getTypeName() {
        return typeName;
    }

    MsgType(String typeKey, String typeName) {
        this.typeKey = typeKey;
        this.typeName = typeName;
    }

    /**
     * 根据 typeKey 返回对应的消息类型
     * @param typeKey
     * @return
     */
    public static MsgType getTypeByKey(String typeKey){
        // The scan matches exactly and is case-sensitive. A null or unmatched key returns UNKNOWN,
        // never null.
        for (MsgType msgType:values()) {
            if(msgType.typeKey.equals(typeKey)){
                return msgType;
            }
        }
        return UNKNOWN;
    }
}
