/*
 * Unchecked; the tests expect it when no captcha is stored for the request.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 验证码过期
 */
public class ExpiredCaptchaException extends RuntimeException {

	public ExpiredCaptchaException(String message) {
		super(message);
	}

}
