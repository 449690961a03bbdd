/*
 * Serializable model of one message recipient: an account plus channel-specific addresses (email,
 * mobile, openid) and an optional map of identifiers per MsgType. Nothing here checks which field
 * a given channel needs, so any of them may be null.
 */
package com.branovik.gateway.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Map;

/**
 * 
 * 描述：消息要发送的用户信息
 *
 */
@ApiModel(value="消息发送的目标用户信息")
public class MsgUserInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized forms compatible.
	 */
	private static final long serialVersionUID = 5510763752432320314L;

	/**
	 * 发送消息的账号
	 */
	@ApiModelProperty(name="account",required = false, notes ="用户账号，只填账号可查找")
	protected String account;

	/**
	 * 用户所在部门
	 */
	@ApiModelProperty(hidden = true)
	protected String deptId;

	/**
	 * 可选，邮件消息需要
	 */
	@ApiModelProperty(name="email",required = false, notes ="要发送邮件的地址")
	protected String email;

	/**
	 * 可选，短信等需要
	 */
	@ApiModelProperty(name="mobile",required = false, notes ="手机号")
	protected String mobile;

	/**
	 * 可选，微信发送需要
	 */
	@ApiModelProperty(name="openid",required = false, notes ="三方集成的用户OpenId")
	protected String openid;

	/**
	 * 可选
	 * 用户的各种消息类型发送时的标识，需要同时发多种消息类型是使用
	 */
	@ApiModelProperty(name="typeIds",required = false, notes ="用户的各种消息类型发送时的标识，需要同时发多种消息类型是使用")
	protected Map<MsgType,String> typeIds;


	public MsgUserInfo() {
	}

	/**
	 * Sets only the account; every other field stays null.
	 */
	public MsgUserInfo(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}


	/**
	 * deptId is marked hidden=true, so Swagger docs leave it out even though it can still be read
	 * and set.
	 */
	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	/**
	 * Returns the stored map itself, so changes by the caller change this object; it is null
	 * unless set.
	 */
	public Map<MsgType, String> getTypeIds() {
		return typeIds;
	}

	/**
	 * Stores the given map reference as is.
	 */
	public void setTypeIds(Map<MsgType, String> typeIds) {
		this.typeIds = typeIds;
	}
}
