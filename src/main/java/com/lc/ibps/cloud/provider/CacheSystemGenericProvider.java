/*
 * Counts and deletes this application's Redis keys by region. The static methods use the AppConfig
 * saved by the constructor, so Spring must build this bean before they are called.
 */
package com.lc.ibps.cloud.provider;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.redis.config.AppConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.springframework.stereotype.Component;

/**
 * 缓存系统的通用实现：按分区统计、清除本应用的 Redis 键
 */
@Component
public class CacheSystemGenericProvider {

	private static AppConfig appConfig;

	public CacheSystemGenericProvider(AppConfig appConfig) {
		CacheSystemGenericProvider.appConfig = appConfig;
	}

	private static Set<String> keys(String region) {
		// Region "*" gives the glob app:*:*, which covers every region of this application and no
		// other prefix.
		return RedisUtil.redisTemplateString.keys(appConfig.getRedisKey(region, "*"));
	}

	/** 各分区的键数量 */
	public static APIResult<Map<String, Long>> sizeAll0() {
		// 键形如 应用名:分区:键，前缀之后到下一个冒号为分区
		int start = appConfig.getRedisKey("", "").length() - 1;
		Map<String, Long> sizes = new TreeMap<>();
		for (String key : keys("*")) {
			sizes.merge(key.substring(start, key.indexOf(':', start)), 1L, Long::sum);
		}
		APIResult<Map<String, Long>> result = new APIResult<>();
		result.setData(sizes);
		return result;
	}

	public static APIResult<Long> size0(String region) {
		APIResult<Long> result = new APIResult<>();
		result.setData((long) keys(region).size());
		return result;
	}

	/** 清除本应用的全部键，不动其他应用的键 */
	public static APIResult<Void> flushAll0() {
		return flush0("*");
	}

	public static APIResult<Void> flush0(String region) {
		RedisUtil.redisTemplateString.delete(keys(region));
		return new APIResult<>();
	}

}
