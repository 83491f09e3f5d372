/*
 * Creates three Redis templates when Spring constructs the bean and publishes them in static
 * fields, which stay null until then.
 */
package com.lc.ibps.cloud.redis.utils;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;

/**
 * Redis 模板，启动时设置一次；键一律为普通字符串
 */
@Component
public class RedisUtil {

	/** 值为 JDK 序列化的对象 */
	public static RedisTemplate<String, Object> redisTemplate;
	public static RedisTemplate<String, String> redisTemplateString;
	public static StringRedisTemplate stringRedisTemplate;

	public RedisUtil(RedisConnectionFactory factory) {
		RedisTemplate<String, Object> template = new RedisTemplate<>();
		template.setConnectionFactory(factory);
		template.setKeySerializer(RedisSerializer.string());
		// Needed because this template is built outside Spring's lifecycle. It installs the
		// default serializers, and RedisTemplate refuses to run uninitialized.
		template.afterPropertiesSet();
		redisTemplate = template;
		// Both string fields share one StringRedisTemplate instance.
		redisTemplateString = stringRedisTemplate = new StringRedisTemplate(factory);
	}

}
