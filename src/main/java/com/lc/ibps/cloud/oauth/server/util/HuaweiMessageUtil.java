/*
 * register and captcha each generate a six-digit code and turn it into a one-element JSON array of
 * template parameters. They pass it, with that purpose's Huawei channel, sign name and template
 * id, to send. send builds the body, signs it with SDK-HMAC-SHA256 and posts it through one HTTP
 * client shared by the whole class. Only an HTTP 200 reply whose code is 000000 stores the code in
 * Redis for three minutes under the purpose key and mobile; validateRegister and validateCaptcha
 * later read and delete that key. In send, every failure, including exceptions, ends as an error
 * state and cause on the returned APIResult.
 */
package com.lc.ibps.cloud.oauth.server.util;

import cn.hutool.core.util.StrUtil;

import com.cloud.apigateway.sdk.utils.Client;
import com.cloud.apigateway.sdk.utils.Request;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.web.util.CaptchaUtils;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.redis.config.AppConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.components.sms.SmsConfigUtil;
import com.lc.ibps.components.sms.huawei.HuaweiMessageBaseUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HuaweiMessageUtil {

	private final static Logger LOGGER = LoggerFactory.getLogger(HuaweiMessageUtil.class);
	/**
	 * Created once when the class loads and reused by every send; HttpClients.createDefault builds
	 * a pooled client that several threads can share.
	 */
	private static CloseableHttpClient client = null;

	static {
		try {
			client = createHttpClient();
		} catch (Exception e) {
			LOGGER.error("httpclient create failure", e);
			// If the client cannot be built, the error is logged and the whole JVM exits with
			// status -1, so no send can run with a null client.
			System.exit(-1);
		}
	}

	private static CloseableHttpClient createHttpClient() throws Exception {
		return HttpClients.createDefault();
	}

	/**
	 * 注册手机验证
	 * 
	 * @param appConfig
	 * @param mobile
	 * @return
	 */
	public static APIResult<Void> register(AppConfig appConfig, String mobile) {
		APIResult<Void> result = new APIResult<Void>();
		String smsApiAppkey = SmsConfigUtil.getHuaweiSmsConfig().getAppkey();
		String smsApiSecret = SmsConfigUtil.getHuaweiSmsConfig().getSecret();
		String smsApiSignName = SmsConfigUtil.getHuaweiSmsConfig().getRegister().getSignName();
		// Huawei needs a sender channel in addition to the sign name and template id, all read
		// from the register section of the config.
		String smsApiPassageway = SmsConfigUtil.getHuaweiSmsConfig().getRegister().getPassageway();
		String smsApiTemplateId = SmsConfigUtil.getHuaweiSmsConfig().getRegister().getTemplateId();

		//长度为6的验证码
		String captcha = CaptchaUtils.generateNum(6);
		// The parameters form a JSON array, so code 123456 becomes ["123456"], unlike the named
		// object the Aliyun sender uses.
		String data = StringUtil.build("[\"", captcha, "\"]");
		send(result, appConfig, mobile, "register.mobile", smsApiAppkey, smsApiSecret, smsApiSignName, smsApiPassageway, smsApiTemplateId, captcha, data);
		return result;
	}

	/**
	 * 验证短信
	 * 
	 * @param appConfig
	 * @param mobile
	 * @param phoneCaptcha
	 */
	public static void validate(AppConfig appConfig, String mobile, String phoneCaptcha) {
		// validate checks against the register.mobile key, not captcha.mobile.
		validateRegister(appConfig, mobile, phoneCaptcha);
	}

	/**
	 * 验证短信
	 * 
	 * @param appConfig
	 * @param mobile
	 * @param phoneCaptcha
	 */
	public static void validateRegister(AppConfig appConfig, String mobile, String phoneCaptcha) {
		if (!StringValidator.isMobile(mobile)) {
			throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_NOT_PHONE_NUMBER.getCode(), StateEnum.ILLEGAL_ACCOUNT_NOT_PHONE_NUMBER.getText());
		}

		// 检查验证码是否相等，并清除缓存 开始
		String key = appConfig.getRedisKey("register.mobile", mobile);
		// This is null when no register code was sent for this number or the three minutes have
		// passed, and the equals test below then fails.
		String captcha = RedisUtil.redisTemplateString.opsForValue().get(key);

		// The stored code is deleted before the exception, so one wrong answer ends that code and
		// a new SMS is needed.
		if (!phoneCaptcha.equals(captcha)) {
			RedisUtil.redisTemplateString.delete(key);
			throw new BaseException(StateEnum.ILLEGAL_VALID_CODE.getCode(), StateEnum.ILLEGAL_VALID_CODE.getText());
		}

		// 删除缓存
		RedisUtil.redisTemplateString.delete(key);
		// 检查验证码是否相等，并清除缓存 结束
	}

	/**
	 * 验证码手机验证
	 * 
	 * @param appConfig
	 * @param mobile
	 * @return
	 */
	public static APIResult<Void> captcha(AppConfig appConfig, String mobile) {
		APIResult<Void> result = new APIResult<Void>();
		String smsApiAppkey = SmsConfigUtil.getHuaweiSmsConfig().getAppkey();
		String smsApiSecret = SmsConfigUtil.getHuaweiSmsConfig().getSecret();
		String smsApiSignName = SmsConfigUtil.getHuaweiSmsConfig().getCaptcha().getSignName();
		// Reads the captcha section of the Huawei config, so this purpose can use its own channel,
		// sign and template.
		String smsApiPassageway = SmsConfigUtil.getHuaweiSmsConfig().getCaptcha().getPassageway();
		String smsApiTemplateId = SmsConfigUtil.getHuaweiSmsConfig().getCaptcha().getTemplateId();
		//长度为6的验证码
		String captcha = CaptchaUtils.generateNum(6);
		String data = StringUtil.build("[\"", captcha, "\"]");
		send(result, appConfig, mobile, "captcha.mobile", smsApiAppkey, smsApiSecret, smsApiSignName, smsApiPassageway, smsApiTemplateId, captcha, data);
		return result;
	}

	/**
	 * 验证短信
	 *
	 * @param mobile
	 * @param phoneCaptcha
	 */
	public static void validateCaptcha(AppConfig appConfig, String mobile, String phoneCaptcha) {
		if (!StringValidator.isMobile(mobile)) {
			throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_NOT_PHONE_NUMBER.getCode(), StateEnum.ILLEGAL_ACCOUNT_NOT_PHONE_NUMBER.getText());
		}

		// 检查验证码是否相等，并清除缓存 开始
		String key = appConfig.getRedisKey("captcha.mobile", mobile);
		String captcha = RedisUtil.redisTemplateString.opsForValue().get(key);

		// The key is deleted on a wrong guess as on a match, so each code can be tried once.
		if (!phoneCaptcha.equals(captcha)) {
			RedisUtil.redisTemplateString.delete(key);
			throw new BaseException(StateEnum.ILLEGAL_VALID_CODE.getCode(), StateEnum.ILLEGAL_VALID_CODE.getText());
		}

		// 删除缓存
		RedisUtil.redisTemplateString.delete(key);
		// 检查验证码是否相等，并清除缓存 结束
	}

	/**
	 * 发送短信
	 * 
	 * @param mobile
	 * @param smsApiAppkey
	 * @param smsApiSecret
	 * @param smsApiSignName
	 * @param smsApiPassageway
	 * @param smsApiTemplateId
	 * @param data
	 */
	private static void send(APIResult<Void> result, AppConfig appConfig, String mobile, String redisKey, String smsApiAppkey, String smsApiSecret, String smsApiSignName, String smsApiPassageway, String smsApiTemplateId, String captcha, String data) {
		// 从短信配置读取接口地址
		String url = SmsConfigUtil.getHuaweiSmsConfig().getUrl();
		// The request URL is url with method appended as plain text, so url A and method B give
		// AB; any slash between them must come from the configuration.
		String method = SmsConfigUtil.getHuaweiSmsConfig().getMethod();

		// 短信发送通道号
		String sender = smsApiPassageway;
		// 模板ID
		String templateId = smsApiTemplateId;
		// 签名名称 如果模板ID所对应的模板没有绑定签名，则此字段必填
		String signature = smsApiSignName;
		// 短信接收人号码
		String receiver = StringUtil.build("+86", mobile);
		// 短信模板变量参数
		String templateParas = data;
		// 签名算法
		String signType = "SDK-HMAC-SHA256";

		try {
			// The receiver is the mobile with +86 prepended, so 13812345678 goes out as
			// +8613812345678; the body is built from channel, receiver, template id, parameters
			// and signature.
			String body = HuaweiMessageBaseUtil.buildRequestBody(sender, receiver, templateId, templateParas, signature);
			// With an empty body nothing is sent and result carries the error state and cause.
			if (null == body || body.isEmpty()) {
				if (LOGGER.isWarnEnabled()) LOGGER.warn("body is null.");
				result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
				result.setCause("body is null");
				return;
			}

			Request request = new Request();
			request.setKey(smsApiAppkey);
			request.setSecret(smsApiSecret);
			// The HTTP method is fixed to POST; the configured method value only serves as the URL
			// suffix.
			request.setMethod("POST");
			request.setUrl(StringUtil.build(url, method));
			request.addHeader("Content-Type", "application/x-www-form-urlencoded");
			request.setBody(body);

			// 打印body
			if (LOGGER.isDebugEnabled()) LOGGER.debug("Print the body: {}", body);

			// 签名
			HttpRequestBase signedRequest = Client.sign(request, signType);
			// 打印签名头域
			if (LOGGER.isDebugEnabled()) LOGGER.debug("Print the authorization: {}", Arrays.toString(signedRequest.getHeaders("Authorization")));

			// 打印请求头
			Header[] requestAllHeaders = signedRequest.getAllHeaders();
			// Header values, including the signed Authorization header, are logged only at debug
			// level.
			for (Header h : requestAllHeaders) {
				if (LOGGER.isDebugEnabled()) LOGGER.debug("req Header with name: {} and value: {}", h.getName(), h.getValue());
			}

			// 请求
			HttpResponse response = client.execute(signedRequest);
			// The status is kept for the combined test below; a non-200 reply that has a body is
			// still parsed, so its code can be reported.
			int httpStatusCode = response.getStatusLine().getStatusCode();

			// 结果处理
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				// UTF-8 is used when the response declares no charset of its own.
				String respStr = EntityUtils.toString(resEntity, "UTF-8");
				if (LOGGER.isDebugEnabled()) LOGGER.debug("Processing Body with name: {} and value: {}",  System.getProperty("line.separator"),  respStr);

				// Parses the JSON reply and reads its top-level code; comparing from the literal
				// side below means a missing code cannot throw.
				Map<String, Object> respMap = JacksonUtil.toMapRecursion(respStr);
				String code = MapUtil.getString(respMap, "code");
				
				// Both conditions are required: a 200 reply with any code other than 000000, or a
				// 000000 code with another status, is a failure.
				if (httpStatusCode == HttpStatus.SC_OK && "000000".equals(code)) {

					// Written only after a confirmed send; a later send for the same purpose and
					// number overwrites the code and restarts the three-minute window.
					RedisUtil.redisTemplateString.opsForValue().set(appConfig.getRedisKey(redisKey, mobile), captcha, 3L, TimeUnit.MINUTES);
					if (LOGGER.isInfoEnabled()) {
						LOGGER.info(StringUtil.build(StrUtil.hide(mobile, 3, 7), I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.RegisterProvider.personal.captcha")));
					}
					// 请求成功
					result.setMessage(I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.RegisterProvider.personal"));
				} else {
					result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
					// The cause combines the Huawei code with the I18nUtil message that uses that
					// code as its lookup key.
					result.setCause(StringUtil.build("华为短信异常编码：", code , "，华为短信异常信息：", I18nUtil.getMessage(code)));
				}
			} else {
				// A reply without an entity gives no code to check, so it is treated as a failure.
				result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
				result.setCause("response is null");
			}
		} catch (Exception e) {
			// Exceptions from building, signing, sending, parsing or writing to Redis all land
			// here and become an error result; for example, a Redis failure after a sent SMS is
			// reported as an error.
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setCause(ExceptionUtil.analysisCause(e));
		}
	}
}
