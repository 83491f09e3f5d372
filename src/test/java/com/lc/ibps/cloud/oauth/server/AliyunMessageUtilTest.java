/*
 * Runs AliyunMessageUtil end to end in a full Spring context, with the Aliyun SDK pointed at an
 * SMS gateway on the local machine whose outbox the test reads back. It checks that each code
 * validates once, that register and captcha codes stay separate, that a wrong guess voids a code,
 * and that a refused number leaves no cache entry.
 */
package com.lc.ibps.cloud.oauth.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.util.ReUtil;

import com.aliyuncs.profile.DefaultProfile;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.server.util.AliyunMessageUtil;
import com.lc.ibps.cloud.redis.config.AppConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.web.client.RestTemplate;

/**
 * 阿里云短信验证码，经阿里云 SDK 发往短信网关替身
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
class AliyunMessageUtilTest {

	private static final String MOBILE = "13812345678";

	@Autowired
	private AppConfig appConfig;

	@BeforeAll
	static void endpoint() {
		// Maps the Dysmsapi product in region cn-hangzhou to that gateway for the Aliyun SDK; as
		// @BeforeAll, it runs once before any send.
		DefaultProfile.addEndpoint("cn-hangzhou", "Dysmsapi", "127.0.0.1:18090");
	}

	/** 短信网关替身发件箱中最新的短信 */
	@SuppressWarnings("unchecked")
	static Map<String, String> lastSms() {
		List<Map<String, String>> outbox = new RestTemplate().getForObject("http://127.0.0.1:18090/outbox", List.class);
		// Takes the last entry as the newest; an empty outbox makes get(-1) throw.
		return outbox.get(outbox.size() - 1);
	}

	/** 发送成功，返回短信中的验证码 */
	static String sent(APIResult<Void> result, String template) {
		assertEquals(StateEnum.SUCCESS.getCode(), result.getState());
		assertEquals("短信验证码已发送，请注意查收", result.getMessage());
		Map<String, String> sms = lastSms();
		assertTrue(sms.get("to").endsWith(MOBILE));
		assertEquals(template, sms.get("template"));
		// Pulls the first six-digit run from the message parameters, which is the code that
		// validation must accept.
		return ReUtil.get("\\d{6}", sms.get("params"), 0);
	}

	static void assertState(StateEnum state, Executable executable) {
		// assertThrows returns the BaseException, whose code must equal the expected StateEnum
		// code.
		assertEquals(state.getCode(), assertThrows(BaseException.class, executable).getCode());
	}

	@Test
	void register() throws Exception {
		String code = sent(AliyunMessageUtil.register(appConfig, MOBILE), "SMS_REGISTER");
		AliyunMessageUtil.validateRegister(appConfig, MOBILE, code);
		// The same code is rejected the second time, so a successful validation consumes it.
		assertState(StateEnum.ILLEGAL_VALID_CODE, () -> AliyunMessageUtil.validateRegister(appConfig, MOBILE, code));
	}

	@Test
	void captcha() throws Exception {
		String code = sent(AliyunMessageUtil.captcha(appConfig, MOBILE), "SMS_CAPTCHA");
		AliyunMessageUtil.validateCaptcha(appConfig, MOBILE, code);
		assertState(StateEnum.ILLEGAL_VALID_CODE, () -> AliyunMessageUtil.validateCaptcha(appConfig, MOBILE, code));
	}

	@Test
	void refusals() throws Exception {
		// "12345678901" fails the mobile pattern on its second digit, and "1381234567" fails it on
		// length.
		assertState(StateEnum.ILLEGAL_ACCOUNT_NOT_PHONE_NUMBER, () -> AliyunMessageUtil.validateRegister(appConfig, "12345678901", "123456"));
		assertState(StateEnum.ILLEGAL_ACCOUNT_NOT_PHONE_NUMBER, () -> AliyunMessageUtil.validateCaptcha(appConfig, "1381234567", "123456"));

		// 注册验证码不能用于验证码校验
		String code = sent(AliyunMessageUtil.register(appConfig, MOBILE), "SMS_REGISTER");
		assertState(StateEnum.ILLEGAL_VALID_CODE, () -> AliyunMessageUtil.validateCaptcha(appConfig, MOBILE, code));

		// 猜错一次，验证码即作废
		String captcha = sent(AliyunMessageUtil.captcha(appConfig, MOBILE), "SMS_CAPTCHA");
		// Chooses a guess that always differs from the real code, so the test never hits the right
		// code by chance.
		assertState(StateEnum.ILLEGAL_VALID_CODE, () -> AliyunMessageUtil.validateCaptcha(appConfig, MOBILE, "000000".equals(captcha) ? "111111" : "000000"));
		assertState(StateEnum.ILLEGAL_VALID_CODE, () -> AliyunMessageUtil.validateCaptcha(appConfig, MOBILE, captcha));

		// 网关拒绝的号码：返回错误，不写缓存
		APIResult<Void> result = AliyunMessageUtil.captcha(appConfig, "1381234");
		assertEquals(StateEnum.ERROR_SYSTEM_AUTH.getCode(), result.getState());
		// The expected cause format is code=<gateway error code>,message=<text>.
		assertTrue(result.getCause().startsWith("code=isv.MOBILE_NUMBER_ILLEGAL,message="), result.getCause());
		// The key is looked up in region captcha.mobile, where this test expects captcha codes to
		// be stored.
		assertFalse(RedisUtil.stringRedisTemplate.hasKey(appConfig.getRedisKey("captcha.mobile", "1381234")));
	}

}
