/*
 * Drives CaptchaUtil.captcha in a running application for both modes: an AJ-Captcha block puzzle
 * and a Hutool picture captcha stored under login.captcha. It also covers the errors for blank,
 * missing and wrong input.
 */
package com.lc.ibps.cloud.oauth.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.hutool.captcha.LineCaptcha;

import com.anji.captcha.util.AESUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.oauth.exception.ExpiredCaptchaException;
import com.lc.ibps.cloud.oauth.exception.NonCaptchaException;
import com.lc.ibps.cloud.oauth.exception.NonMatchCaptchaException;
import com.lc.ibps.cloud.oauth.exception.NonRequestIdException;
import com.lc.ibps.cloud.oauth.server.config.UserConfig;
import com.lc.ibps.cloud.oauth.server.util.CaptchaUtil;
import com.lc.ibps.cloud.redis.config.AppConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * 登录验证码：AJ-Captcha 的 Redis 存储与二次校验，以及 Redis 中的图片验证码
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
class CaptchaUtilTest {

	@Autowired
	private TestRestTemplate rest;
	@Autowired
	private UserConfig userConfig;
	@Autowired
	private AppConfig appConfig;

	private void captcha(String requestId, String captcha, String captchaType) {
		// Uses a fixed account, 13800000001. The captcha type selects the mode, and null means the
		// picture captcha (see UserConfig.Captcha).
		CaptchaUtil.captcha(userConfig, appConfig, requestId, "13800000001", captcha, captchaType);
	}

	private String storePicture(String requestId) {
		LineCaptcha picture = cn.hutool.captcha.CaptchaUtil.createLineCaptcha(120, 40);
		String code = picture.getCode();
		// Stored with the JDK-serializing template, so the whole LineCaptcha object goes under
		// app:login.captcha:requestId.
		RedisUtil.redisTemplate.opsForValue().set(appConfig.getRedisKey("login.captcha", requestId), picture);
		return code;
	}

	private boolean stored(String requestId) {
		// Only checks existence, so the string template can see a key written by the object
		// template; both templates use plain string keys.
		return RedisUtil.stringRedisTemplate.hasKey(appConfig.getRedisKey("login.captcha", requestId));
	}

	@Test
	@SuppressWarnings("unchecked")
	void blockPuzzle() throws Exception {
		// Asks AJ-Captcha for a block puzzle; repData carries the image, the token and the AES key
		// used below.
		Map<String, Object> got = (Map<String, Object>) rest.postForObject("/captcha/get", Map.of("captchaType", "blockPuzzle"), Map.class).get("repData");
		assertNotNull(got.get("originalImageBase64"));
		String token = (String) got.get("token");
		String secretKey = (String) got.get("secretKey");
		// 滑块位置保存在 Redis 中，按它拼出正确答案
		Map<String, Object> point = JacksonUtil.toMapRecursion(RedisUtil.stringRedisTemplate.opsForValue().get("RUNNING:CAPTCHA:" + token));
		String pointJson = "{\"x\":" + point.get("x") + ",\"y\":" + point.get("y") + "}";
		Map<?, ?> checked = rest.postForObject("/captcha/check", Map.of("captchaType", "blockPuzzle", "token", token, "pointJson", AESUtil.aesEncrypt(pointJson, secretKey)), Map.class);
		assertEquals("0000", checked.get("repCode"));

		// The second-check value is the AES encryption of the token, "---" and the point JSON,
		// using the same key.
		String captchaVerification = AESUtil.aesEncrypt(token + "---" + pointJson, secretKey);
		captcha(token, captchaVerification, "blockPuzzle");
		// A verification is single-use: repeating it is expected to fail as a mismatch.
		assertThrows(NonMatchCaptchaException.class, () -> captcha(token, captchaVerification, "blockPuzzle"));
	}

	@Test
	void picture() {
		captcha("request-right", storePicture("request-right"), null);
		// A correct picture answer also removes the stored captcha.
		assertFalse(stored("request-right"));
	}

	@Test
	void refusals() {
		// A blank request id, an empty captcha, and an id with nothing stored each fail with their
		// own exception type.
		assertThrows(NonRequestIdException.class, () -> captcha(" ", "1234", null));
		assertThrows(NonCaptchaException.class, () -> captcha("request-blank", "", null));
		assertThrows(ExpiredCaptchaException.class, () -> captcha("request-missing", "1234", null));
		String code = storePicture("request-wrong");
		assertThrows(NonMatchCaptchaException.class, () -> captcha("request-wrong", code + "x", null));
		// A wrong answer removes the stored captcha too, so a retry cannot reuse it.
		assertFalse(stored("request-wrong"));
	}

}
