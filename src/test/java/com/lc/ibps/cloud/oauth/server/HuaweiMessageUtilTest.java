/*
 * Checks HuaweiMessageUtil against the same gateway and outbox as the Aliyun test. It verifies
 * that sends are signed, that codes validate once and that a wrong guess voids a code. It also
 * checks that a refused number, a blank passageway or an unreachable gateway comes back as an
 * ERROR_SYSTEM_AUTH result rather than an exception.
 */
package com.lc.ibps.cloud.oauth.server;

import static com.lc.ibps.cloud.oauth.server.AliyunMessageUtilTest.assertState;
import static com.lc.ibps.cloud.oauth.server.AliyunMessageUtilTest.lastSms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.server.util.HuaweiMessageUtil;
import com.lc.ibps.cloud.redis.config.AppConfig;
import com.lc.ibps.components.sms.SmsConfigUtil;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;

/**
 * 华为短信验证码，经签名 SDK 替身发往短信网关替身
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
class HuaweiMessageUtilTest {

	private static final String MOBILE = "13812345678";

	@Autowired
	private AppConfig appConfig;

	/** 发送成功且请求已签名，返回短信中的验证码 */
	private String sent(APIResult<Void> result, String templateId) {
		// The cause is passed as the failure message, so a refused send shows why it failed.
		assertEquals(StateEnum.SUCCESS.getCode(), result.getState(), result.getCause());
		Map<String, String> sms = lastSms();
		assertEquals("+86" + MOBILE, sms.get("to"));
		assertEquals(templateId, sms.get("template"));
		// The Authorization header must carry the configured app key huawei-appkey, the two signed
		// headers and a 64-hex-digit HMAC-SHA256 signature.
		assertTrue(sms.get("authorization").matches("SDK-HMAC-SHA256 Access=huawei-appkey, SignedHeaders=content-type;x-sdk-date, Signature=[0-9a-f]{64}"));
		return ReUtil.get("\\d{6}", sms.get("params"), 0);
	}

	@Test
	void register() {
		String code = sent(HuaweiMessageUtil.register(appConfig, MOBILE), "register-template");
		// Register codes pass the generic validate and then fail validateRegister, so a successful
		// validate consumes the code.
		HuaweiMessageUtil.validate(appConfig, MOBILE, code);
		assertState(StateEnum.ILLEGAL_VALID_CODE, () -> HuaweiMessageUtil.validateRegister(appConfig, MOBILE, code));
	}

	@Test
	void captcha() {
		String code = sent(HuaweiMessageUtil.captcha(appConfig, MOBILE), "captcha-template");
		HuaweiMessageUtil.validateCaptcha(appConfig, MOBILE, code);
		assertState(StateEnum.ILLEGAL_VALID_CODE, () -> HuaweiMessageUtil.validateCaptcha(appConfig, MOBILE, code));
	}

	@Test
	void refusals() {
		APIResult<Void> refused = HuaweiMessageUtil.register(appConfig, "1234");
		assertEquals(StateEnum.ERROR_SYSTEM_AUTH.getCode(), refused.getState());
		// The gateway's error code and text are expected verbatim in the cause.
		assertEquals("华为短信异常编码：E000510，华为短信异常信息：短信接收号码不合法", refused.getCause());

		// 猜错一次，验证码即作废
		String code = sent(HuaweiMessageUtil.register(appConfig, MOBILE), "register-template");
		// validate is used here on a register code, and the guess always differs from the real
		// one.
		assertState(StateEnum.ILLEGAL_VALID_CODE, () -> HuaweiMessageUtil.validate(appConfig, MOBILE, "000000".equals(code) ? "111111" : "000000"));
		assertState(StateEnum.ILLEGAL_VALID_CODE, () -> HuaweiMessageUtil.validate(appConfig, MOBILE, code));

		// 未配置通道号：不发送，返回错误
		String passageway = SmsConfigUtil.getHuaweiSmsConfig().getCaptcha().getPassageway();
		// The Config objects are static and shared, so the passageway is changed in place and
		// restored in finally for the other tests.
		SmsConfigUtil.getHuaweiSmsConfig().getCaptcha().setPassageway("");
		try {
			APIResult<Void> unsent = HuaweiMessageUtil.captcha(appConfig, MOBILE);
			assertEquals(StateEnum.ERROR_SYSTEM_AUTH.getCode(), unsent.getState());
			// A blank passageway is expected to leave no request body, which is reported as the
			// cause "body is null".
			assertEquals("body is null", unsent.getCause());
		} finally {
			SmsConfigUtil.getHuaweiSmsConfig().getCaptcha().setPassageway(passageway);
		}

		// 网关不可达：返回原因，不抛出异常
		String url = SmsConfigUtil.getHuaweiSmsConfig().getUrl();
		// Points at a port that nothing is expected to listen on, so the send fails when
		// connecting.
		SmsConfigUtil.getHuaweiSmsConfig().setUrl("http://127.0.0.1:1");
		try {
			APIResult<Void> down = HuaweiMessageUtil.captcha(appConfig, MOBILE);
			assertEquals(StateEnum.ERROR_SYSTEM_AUTH.getCode(), down.getState());
			// Only checks that the cause mentions the connection failure, since its exact wording
			// comes from the HTTP client.
			assertTrue(down.getCause().contains("Connect"), down.getCause());
		} finally {
			SmsConfigUtil.getHuaweiSmsConfig().setUrl(url);
		}
	}

}
