/*
 * Builds the form-encoded body of a Huawei SMS send request from the sender, receiver, template
 * id, template parameters and an optional signature.
 */
package com.lc.ibps.components.sms.huawei;

import cn.hutool.core.util.StrUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 华为短信请求体
 */
public class HuaweiMessageBaseUtil {

	/**
	 * 构造 x-www-form-urlencoded 请求体；sender、receiver、templateId 为空时返回 null
	 */
	public static String buildRequestBody(String sender, String receiver, String templateId, String templateParas, String signature) {
		if (StrUtil.hasBlank(sender, receiver, templateId)) {
			return null;
		}
		// The LinkedHashMap keeps the body's field order: from, to, templateId, templateParas,
		// then signature.
		Map<String, String> map = new LinkedHashMap<>();
		map.put("from", sender);
		map.put("to", receiver);
		map.put("templateId", templateId);
		map.put("templateParas", templateParas);
		if (StrUtil.isNotBlank(signature)) {
			map.put("signature", signature);
		}
		StringBuilder body = new StringBuilder();
		// Values are URL-encoded as UTF-8; for example, receiver "+8613812345678" becomes
		// to=%2B8613812345678.
		map.forEach((name, value) -> body.append(body.length() == 0 ? "" : "&").append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8)));
		return body.toString();
	}

}
