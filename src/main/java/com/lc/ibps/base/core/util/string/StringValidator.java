/*
 * Checks mainland mobile numbers by a full regex match: 13812345678 passes, and 12345678901 fails.
 */
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.ReUtil;

/**
 * 字符串校验
 */
public class StringValidator {

	/** 大陆手机号：11位，1开头，第二位3-9 */
	public static boolean isMobile(String mobile) {
		return ReUtil.isMatch("1[3-9]\\d{9}", mobile);
	}

}
