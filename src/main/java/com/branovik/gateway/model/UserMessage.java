/*
 * Serializable model of a business message request: the types to send (MsgTypeInfo list), the
 * recipients (MsgUserInfo list), a template code and its variables, plus optional title,
 * attachments, send time and callback URL. The class has only accessors. The required flags in the
 * Swagger annotations document fields but enforce nothing. A template code can appear both here
 * and in each MsgTypeInfo. fromSystem and msgId carry no Swagger annotation.
 */
package com.branovik.gateway.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.sql.Date;
import java.util.List;
import java.util.Map;

/**
 *
 * 描述 用户消息
 * 此处的消息为业务发送的消息，如审批引起的消息，通知等
 *
 */
@ApiModel(value="用户消息")
public class UserMessage implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized forms compatible.
     */
    private static final long serialVersionUID = 173012235295406550L;


    /**
     * 消息来自的系统
     */
    protected String fromSystem;

    /**
     * 待发送的消息类型列表。
     * @see MsgType
     */
    @ApiModelProperty(name="msgTypes",required = true, notes ="待发送的用户消息类型信息")
    protected List<MsgTypeInfo> msgTypes;

    /**
     * 消息发送的目标用户列表
     */
    @ApiModelProperty(name="sendUsers",required = true, notes ="发送的目标用户")
    protected List<MsgUserInfo> sendUsers;

    /**
     * 可选，消息标题
     */
    @ApiModelProperty(name="msgTitle",notes ="发送的消息标题")
    protected String msgTitle;

    /**
     * 必填，所使用的模版编码
     */
    @ApiModelProperty(name="templateCode",required = true, notes ="发送消息的模板编码")
    protected String templateCode;


    /**
     * 可选，上传到门户后的文件信息，如邮件附件
     */
    @ApiModelProperty( name="attachments",required = false, notes ="上传到门户后的文件信息，如邮件附件")
    protected List<String> attachments;

    /**
     * 必填，发送的消息在模板中包含的变量。
     * key 对应模板中的变量代码，如：${name} key 为 name ${startTime} key为 startTime
     */
    @ApiModelProperty(name="extVars",required = true, notes ="发送的消息在模板中包含的变量")
    protected Map<String, Object> extVars;


    /**
     * 可选，消息发送的时间
     */
    @ApiModelProperty(name="sendTime",notes ="消息发送的时间")
    protected Date sendTime;


    /**
     * 可选
     * 消息往渠道发送时的回调地址
     */
    @ApiModelProperty(name="callbackUrl",notes ="消息往渠道发送时的回调地址")
    protected String callbackUrl;

    protected String msgId;


    /**
     * The no-argument constructor leaves every field null, so lists and maps must be set before
     * use.
     */
    public UserMessage() {
    }

    public String getFromSystem() {
        return fromSystem;
    }

    public void setFromSystem(String fromSystem) {
        this.fromSystem = fromSystem;
    }

    /**
     * The stored list is returned directly, with no copy, and is null if never set.
     */
    public List<MsgTypeInfo> getMsgTypes() {
        return msgTypes;
    }

    public void setMsgTypes(List<MsgTypeInfo> msgTypes) {
        this.msgTypes = msgTypes;
    }

    public List<MsgUserInfo> getSendUsers() {
        return sendUsers;
    }

    public void setSendUsers(List<MsgUserInfo> sendUsers) {
        this.sendUsers = sendUsers;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }

    /**
     * The variable map is returned as stored, so callers may add entries in place.
     */
    public Map<String, Object> getExtVars() {
        return extVars;
    }

    public void setExtVars(Map<String, Object> extVars) {
        this.extVars = extVars;
    }

    /**
     * sendTime is java.sql.Date, from the import, not java.util.Date; its toString prints only the
     * yyyy-mm-dd date.
     */
    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
