/*
 * Unchecked; the tests expect it when the submitted captcha is blank.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 验证码为空
 */
public class NonCaptchaException extends RuntimeException {

	public NonCaptchaException(String message) {
		super(message);
	}

}
