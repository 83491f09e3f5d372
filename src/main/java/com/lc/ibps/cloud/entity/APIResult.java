/*
 * Generic response envelope. State and message start as SUCCESS, so callers overwrite them only on
 * failure and otherwise fill data or cause.
 */
package com.lc.ibps.cloud.entity;

import com.lc.ibps.api.base.constants.StateEnum;

/**
 * 接口返回结果，新建即为成功
 */
public class APIResult<T> {

	private int state = StateEnum.SUCCESS.getCode();
	private String message = StateEnum.SUCCESS.getText();
	/**
	 * Stays null on success; in the tests, failed sends put the provider's error description here.
	 */
	private String cause;
	private T data;

	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getCause() { return cause; }
	public void setCause(String cause) { this.cause = cause; }
	public T getData() { return data; }
	public void setData(T data) { this.data = data; }

}
