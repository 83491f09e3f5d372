/*
 * Unchecked; it is raised for a wrong answer or for an already used verification.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 验证码不正确
 */
public class NonMatchCaptchaException extends RuntimeException {

	public NonMatchCaptchaException(String message) {
		super(message);
	}

}
