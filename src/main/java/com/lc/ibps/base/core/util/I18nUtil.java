/*
 * Calls getBundle on every lookup and relies on ResourceBundle's own caching; a null or unknown
 * key comes back unchanged.
 */
package com.lc.ibps.base.core.util;

import java.util.ResourceBundle;

/**
 * 国际化消息，取自 messages.properties
 */
public class I18nUtil {

	/** 取键对应的消息，找不到时返回键本身 */
	public static String getMessage(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("messages");
		return key != null && bundle.containsKey(key) ? bundle.getString(key) : key;
	}

}
