/*
 * Serializable request model naming one message type to send, with an optional channel profile
 * code and template code. msgType is a plain string that is not checked here. Keys named in its
 * notes, such as "task" or "inemail", have no MsgType constant, so getTypeByKey would return
 * UNKNOWN for them.
 */
package com.branovik.gateway.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 *
 * 描述：消息要发出的类型
 *
 */
@ApiModel(value="消息类型信息")
public class MsgTypeInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized forms readable across compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 4403720915233587920L;

    /**
     * 消息类型
     * 如：sms:短信,内部邮件，email：邮件，wechat：微信,dingtalk:钉钉,task:待办,sysmsg：内部系统消息
     * @see MsgType
     */
    @ApiModelProperty(name="msgType",required = true, notes ="消息类型：sms:短信，inemail:内部邮件，email:邮件，wechat:微信，dingtalk:钉钉，task:待办，sysmsg:内部系统消息")
    protected String msgType;

    /**
     * 可选
     * 指定使用的渠道配置-渠道编码
     */
    @ApiModelProperty(name="profile",notes ="指定使用的渠道配置：渠道编码")
    protected String profile;

    /**
     * 可选
     * 该消息类型使用的模板-模板编码
     */
    @ApiModelProperty(name="templateCode",notes ="该消息类型使用的模板：模板编码")
    protected String templateCode;

    /**
     * The no-argument constructor lets binders create the object and fill it through the setters.
     */
    public MsgTypeInfo() {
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

}
