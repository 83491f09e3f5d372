/*
 * String helpers: concatenation of arbitrary parts, and Hutool's blank check.
 */
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.StrUtil;

/**
 * 字符串工具
 */
public class StringUtil {

	/** 依次拼接各部分 */
	public static String build(Object... parts) {
		StringBuilder sb = new StringBuilder();
		// Each part goes through String.valueOf, so build("a", 1, null) gives "a1null".
		for (Object part : parts) sb.append(part);
		return sb.toString();
	}

	public static boolean isBlank(CharSequence str) {
		return StrUtil.isBlank(str);
	}

}
