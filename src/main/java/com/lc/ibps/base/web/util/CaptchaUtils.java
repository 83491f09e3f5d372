/*
 * Generates numeric codes as strings, so leading zeros such as "012345" survive.
 */
package com.lc.ibps.base.web.util;

import cn.hutool.core.util.RandomUtil;

/**
 * 验证码工具
 */
public class CaptchaUtils {

	/** n位随机数字 */
	public static String generateNum(int n) {
		return RandomUtil.randomNumbers(n);
	}

}
