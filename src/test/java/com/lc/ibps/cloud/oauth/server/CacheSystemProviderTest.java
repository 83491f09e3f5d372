/*
 * Calls the /cache/system endpoints over HTTP against Redis. Before each test, Redis is seeded
 * with three keys of this application in two regions and one key of another application; the tests
 * then check the counts and what each flush leaves.
 */
package com.lc.ibps.cloud.oauth.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.cloud.redis.config.AppConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpStatus;

/**
 * 缓存系统接口，经 HTTP 调用已启动的程序
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
class CacheSystemProviderTest {

	@Autowired
	private TestRestTemplate rest;
	@Autowired
	private AppConfig appConfig;

	private final StringRedisTemplate redis = RedisUtil.stringRedisTemplate;

	@BeforeEach
	void keys() {
		// Empties the whole Redis database so that the counts depend only on the seed below; this
		// also removes other applications' keys.
		redis.delete(redis.keys("*"));
		redis.opsForValue().set(appConfig.getRedisKey("register.mobile", "13800000001"), "111111");
		redis.opsForValue().set(appConfig.getRedisKey("register.mobile", "13800000002"), "222222");
		redis.opsForValue().set(appConfig.getRedisKey("login.captcha", "request-1"), "captcha");
		// A key under a different application prefix, which must never be counted or flushed.
		redis.opsForValue().set("other-app:register.mobile:13800000003", "333333");
	}

	private Object data(String url) {
		return rest.getForObject(url, Map.class).get("data");
	}

	@Test
	void sizes() {
		// JSON numbers arrive as Integers, so the expected map uses int counts; TreeMap ordering
		// does not affect map equality.
		assertEquals(Map.of("register.mobile", 2, "login.captcha", 1), data("/cache/system/sizeAll"));
		assertEquals(2, data("/cache/system/size?region=register.mobile"));
		// A region with no keys yields 0 rather than an error.
		assertEquals(0, data("/cache/system/size?region=captcha.mobile"));
		assertEquals(HttpStatus.BAD_REQUEST, rest.getForEntity("/cache/system/size", Map.class).getStatusCode());
	}

	@Test
	void flushes() {
		rest.postForObject("/cache/system/flush?region=login.captcha", null, Map.class);
		assertEquals(Map.of("register.mobile", 2), data("/cache/system/sizeAll"));
		rest.postForObject("/cache/system/flushAll", null, Map.class);
		assertEquals(Set.of("other-app:register.mobile:13800000003"), redis.keys("*"));
	}

}
