/*
 * Uses Hutool to read a map value as a String, converting non-string values.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

/**
 * Map 工具
 */
public class MapUtil {

	public static String getString(Map<?, ?> map, Object key) {
		return cn.hutool.core.map.MapUtil.getStr(map, key);
	}

}
