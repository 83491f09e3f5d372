/*
 * Unchecked; the tests expect it when the request id is blank.
 */
package com.lc.ibps.cloud.oauth.exception;

/**
 * 请求ID为空
 */
public class NonRequestIdException extends RuntimeException {

	public NonRequestIdException(String message) {
		super(message);
	}

}
