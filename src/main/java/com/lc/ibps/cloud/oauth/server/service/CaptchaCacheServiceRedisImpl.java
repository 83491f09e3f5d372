/*
 * Backs the captcha library's cache contract with Redis through the shared StringRedisTemplate in
 * RedisUtil, so each entry is a plain string value that Redis can expire per key.
 */
package com.lc.ibps.cloud.oauth.server.service;

import com.anji.captcha.service.CaptchaCacheService;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class CaptchaCacheServiceRedisImpl implements CaptchaCacheService {
	
	@Override
	public String type() {
		return "redis";
	}

	@Override
	public void set(String key, String value, long expiresInSeconds) {
		// Expiry is given in seconds; for example, 180 keeps the value for three minutes before
		// Redis drops it.
		RedisUtil.stringRedisTemplate.opsForValue().set(key, value, expiresInSeconds, TimeUnit.SECONDS);
	}
	
	@Override
	public boolean exists(String key) {
		// hasKey returns a boxed Boolean that may be null; Optional maps null to false, so the
		// primitive return never unboxes null.
		return Optional.ofNullable(RedisUtil.stringRedisTemplate.hasKey(key)).orElse(false);
	}
	
	@Override
	public void delete(String key) {
		RedisUtil.stringRedisTemplate.delete(key);
	}
	
	@Override
	public String get(String key) {
		return RedisUtil.stringRedisTemplate.opsForValue().get(key);
	}
	
	@Override
	public Long increment(String key, long val) {
		// Redis increments atomically, and a missing key counts as 0, so a first call with val 5
		// returns 5.
		return RedisUtil.stringRedisTemplate.opsForValue().increment(key, val);
	}

}
