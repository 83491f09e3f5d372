/*
 * Two public pairs cover two purposes. register and captcha each read the Aliyun key, secret and
 * that purpose's sign name and template code, generate a six-digit code and pass them to send.
 * send calls SendSms and stores the code in Redis only when the reply code is OK. validateRegister
 * and validateCaptcha read the key built from "register.mobile" or "captcha.mobile" plus the
 * number, so a send must come first and a code issued for one purpose never passes the other
 * check. Either validation removes the key, whether it succeeds or fails.
 */
package com.lc.ibps.cloud.oauth.server.util;

import cn.hutool.core.util.StrUtil;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.profile.IClientProfile;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.web.util.CaptchaUtils;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.redis.config.AppConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.components.sms.SmsConfigUtil;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 阿里云短信发送工具类
 * <p>
 * Sends six-digit SMS codes through the Aliyun service and checks them against Redis, one key
 * space per purpose.
 */
public class AliyunMessageUtil {
    private final static Logger LOGGER = LoggerFactory.getLogger(AliyunMessageUtil.class);

    /**
     * 发送注册短信验证码
     *
     * @param mobile
     * @throws ClientException
     */
    public static APIResult<Void> register(AppConfig appConfig, String mobile) throws ClientException {
        // The result keeps its default state unless send changes it: a message on success, an
        // error state and cause on a rejected reply. A ClientException from the SDK propagates to
        // the caller instead.
        APIResult<Void> result = new APIResult<Void>();
        String smsApiAppkey = SmsConfigUtil.getAliyunSmsConfig().getAppkey();
        String smsApiSecret = SmsConfigUtil.getAliyunSmsConfig().getSecret();
        String smsApiSignName = SmsConfigUtil.getAliyunSmsConfig().getRegister().getSignName();
        String smsApiTemplateCode = SmsConfigUtil.getAliyunSmsConfig().getRegister().getTemplateCode();
        //长度为6的验证码
        String captcha = CaptchaUtils.generateNum(6);
        // The register template variable is number, unlike code in captcha, so code 123456 becomes
        // {"number":"123456"}; the key must match the variable name in the configured template.
        String data = StringUtil.build("{\"number\":\"", captcha, "\"}");
        send(result, appConfig, mobile, "register.mobile", smsApiAppkey, smsApiSecret, smsApiSignName, smsApiTemplateCode, captcha, data);
        return result;
    }


    /**
     * A malformed number fails with ILLEGAL_ACCOUNT_NOT_PHONE_NUMBER before Redis is read.
     */
    public static void validateRegister(AppConfig appConfig, String mobile, String phoneCaptcha) {
        if (!StringValidator.isMobile(mobile)) {
            throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_NOT_PHONE_NUMBER.getCode(), StateEnum.ILLEGAL_ACCOUNT_NOT_PHONE_NUMBER.getText());
        }

        // 检查验证码是否相等，并清除缓存 开始
        String key = appConfig.getRedisKey("register.mobile", mobile);
        // This is null when no register code was sent for this number or its three minutes have
        // passed, and then the equals test below fails.
        String captcha = RedisUtil.redisTemplateString.opsForValue().get(key);

        // As in validateCaptcha, the stored code is removed before the exception, so after one
        // wrong answer a new SMS is needed.
        if (!phoneCaptcha.equals(captcha)) {
            RedisUtil.redisTemplateString.delete(key);
            throw new BaseException(StateEnum.ILLEGAL_VALID_CODE.getCode(), StateEnum.ILLEGAL_VALID_CODE.getText());
        }

        //删除缓存
        RedisUtil.redisTemplateString.delete(key);
        // 检查验证码是否相等，并清除缓存 结束
    }

    /**
     * 发送验证码短信<br/>
     *
     * @param mobile
     * @throws ClientException
     */
    public static APIResult<Void> captcha(AppConfig appConfig, String mobile) throws ClientException {
        APIResult<Void> result = new APIResult<Void>();

        // The captcha section of the Aliyun config is read here instead of register, so the two
        // purposes can use different signs and templates with the same key and secret.
        String smsApiAppkey = SmsConfigUtil.getAliyunSmsConfig().getAppkey();
        String smsApiSecret = SmsConfigUtil.getAliyunSmsConfig().getSecret();
        String smsApiSignName = SmsConfigUtil.getAliyunSmsConfig().getCaptcha().getSignName();
        String smsApiTemplateCode = SmsConfigUtil.getAliyunSmsConfig().getCaptcha().getTemplateCode();

        //长度为6的验证码
        String captcha = CaptchaUtils.generateNum(6);
        String data = StringUtil.build("{\"code\":\"", captcha, "\"}");
        send(result, appConfig, mobile, "captcha.mobile", smsApiAppkey, smsApiSecret, smsApiSignName, smsApiTemplateCode, captcha, data);
        return result;
    }

    /**
     * 验证短信
     *
     * @param mobile
     * @param phoneCaptcha
     */
    public static void validateCaptcha(AppConfig appConfig, String mobile, String phoneCaptcha) {
        // Same flow as validateRegister, but against the captcha.mobile key written by captcha.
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

        //删除缓存
        RedisUtil.redisTemplateString.delete(key);
        // 检查验证码是否相等，并清除缓存 结束
    }

    /**
     * 发送短信
     *
     * @param mobile            手机号码
     * @param smsApiAppkey      发送App Key
     * @param smsApiSecret      发送Secret
     * @param smsApiSignName    签署名称
     * @param smsApiTemplateCode 短信模板 ID
     * @param data              手机验证码json，例如{"code":"123456"}
     * @throws ClientException
     */
    private static void send(APIResult<Void> result, AppConfig appConfig, String mobile, String redisKey, String smsApiAppkey, String smsApiSecret, String smsApiSignName, String smsApiTemplateCode, String captcha, String data) throws ClientException {
        // 可自助调整超时时间
        System.setProperty("sun.net.client.defaultConnectTimeout", "10000");
        // These are JVM-wide system properties, so the 10000 ms connect and read timeouts also
        // reach other code that uses the JDK's default URL connections, not only this request.
        System.setProperty("sun.net.client.defaultReadTimeout", "10000");

        // 初始化acsClient,暂不支持region化
        final String product = "Dysmsapi";
        // A new profile and client are built on every send from the configured key and secret; the
        // region is fixed to cn-hangzhou.
        IClientProfile profile = DefaultProfile.getProfile("cn-hangzhou", smsApiAppkey, smsApiSecret);
        // Registers the Dysmsapi product endpoint for cn-hangzhou before the client is created
        // from the profile.
        DefaultProfile.addEndpoint("cn-hangzhou", "cn-hangzhou", product);
        IAcsClient acsClient = new DefaultAcsClient(profile);

        // 组装请求对象
        SendSmsRequest request = new SendSmsRequest();
        request.setSysMethod(MethodType.POST);
        // 必填:待发送手机号
        request.setPhoneNumbers(mobile);
        // 必填:短信签名
        request.setSignName(smsApiSignName);
        // 必填:短信模板
        request.setTemplateCode(smsApiTemplateCode);
        // 模板中的变量替换JSON串
        request.setTemplateParam(data);

        // 此处可能会抛出异常
        SendSmsResponse sendSmsResponse = acsClient.getAcsResponse(request);
        // Only the reply code OK counts as success; the null check keeps a reply without a code
        // from throwing and sends it to the error branch.
        if (sendSmsResponse.getCode() != null && sendSmsResponse.getCode().equals("OK")) {
            // The code is written only after a successful send and lives three minutes; a new send
            // for the same purpose and number overwrites it and restarts that window.
            RedisUtil.redisTemplateString.opsForValue().set(appConfig.getRedisKey(redisKey, mobile), captcha, 3L, TimeUnit.MINUTES);
            if (LOGGER.isInfoEnabled()) {
                // StrUtil.hide masks characters 3 to 6, so 13812345678 is logged as 138****5678.
                LOGGER.info(StringUtil.build(StrUtil.hide(mobile, 3, 7), I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.RegisterProvider.personal.captcha")));
            }
            // 请求成功
            result.setMessage(I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.RegisterProvider.personal"));
        } else {
            // A rejected send is reported in result, not thrown: state ERROR_SYSTEM_AUTH and a
            // cause carrying the provider's code and message, for example code=X,message=Y.
            result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
            result.setCause(StringUtil.build("code=", sendSmsResponse.getCode(), ",message=", sendSmsResponse.getMessage()));
        }
    }
}
