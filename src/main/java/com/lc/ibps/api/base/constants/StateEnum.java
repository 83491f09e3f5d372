/*
 * Status codes paired with Chinese display text. APIResult starts as SUCCESS, and BaseException
 * carries one of these codes back to callers.
 */
package com.lc.ibps.api.base.constants;

/**
 * 返回状态码
 */
public enum StateEnum {

	SUCCESS(200, "操作成功"),
	ILLEGAL_ACCOUNT_NOT_PHONE_NUMBER(6010401, "账号不是手机号码"),
	ILLEGAL_VALID_CODE(6010402, "验证码不正确或已过期"),
	ERROR_SYSTEM_AUTH(6020101, "认证服务异常");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() { return code; }
	public String getText() { return text; }

}
