/*
 * Parses JSON text into plain Java maps with one shared ObjectMapper, which Jackson allows
 * concurrent readers to reuse.
 */
package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/**
 * JSON 工具
 */
public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** JSON 对象转为嵌套的 Map，非法 JSON 抛出异常 */
	public static Map<String, Object> toMapRecursion(String json) throws JsonProcessingException {
		// Nested objects become maps and arrays become lists; a top-level JSON array fails with a
		// JsonProcessingException subtype.
		return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {});
	}

}
