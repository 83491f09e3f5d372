/*
 * Uses Hutool to describe the innermost cause of a throwable.
 */
package com.lc.ibps.base.core.util;

/**
 * 异常工具
 */
public class ExceptionUtil {

	/** 根异常的类名及消息 */
	public static String analysisCause(Throwable e) {
		return cn.hutool.core.exceptions.ExceptionUtil.getRootCauseMessage(e);
	}

}
