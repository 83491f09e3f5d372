/*
 * Unchecked exception carrying a numeric status code, such as a StateEnum code, beside its
 * message.
 */
package com.lc.ibps.base.core.exception;

/**
 * 带状态码的业务异常
 */
public class BaseException extends RuntimeException {

	private final int code;

	public BaseException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() { return code; }

}
