/*
 * Builds namespaced Redis keys from spring.application.name: under app "oauth", region
 * "login.captcha" and key "r1" give "oauth:login.captcha:r1".
 */
package com.lc.ibps.cloud.redis.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 应用配置，Redis 键形如 应用名:分区:键
 */
@Component
public class AppConfig {

	@Value("${spring.application.name}")
	private String applicationName;

	public String getRedisKey(String region, String key) {
		return applicationName + ":" + region + ":" + key;
	}

}
