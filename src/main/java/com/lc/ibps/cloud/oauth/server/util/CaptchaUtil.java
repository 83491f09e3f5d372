/*
 * Checks a login captcha that belongs to a requestId. A blank requestId or captcha is rejected
 * first, each with its own exception. Then the mode configured for captchaType picks the check. In
 * Redis mode the captcha object cached under login.captcha plus requestId verifies the answer.
 * Otherwise UserConfig verifies it. A cached captcha that is found is deleted after one attempt,
 * right or wrong.
 */
package com.lc.ibps.cloud.oauth.server.util;

import cn.hutool.captcha.AbstractCaptcha;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.oauth.exception.ExpiredCaptchaException;
import com.lc.ibps.cloud.oauth.exception.NonCaptchaException;
import com.lc.ibps.cloud.oauth.exception.NonMatchCaptchaException;
import com.lc.ibps.cloud.oauth.exception.NonRequestIdException;
import com.lc.ibps.cloud.oauth.server.config.UserConfig;
import com.lc.ibps.cloud.redis.config.AppConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

public class CaptchaUtil {

	/**
	 * 验证验证码
	 * @param userConfig
	 * @param appConfig
	 * @param requestId
	 * @param account
	 * @param captcha
	 * @param captchaType
	 */
	public static void captcha(UserConfig userConfig, AppConfig appConfig, String requestId, String account, String captcha, String captchaType) {
		if (StringUtil.isBlank(requestId)) 
			throw new NonRequestIdException("请求ID为空，请传入请求验证码响应数据中requestId变量值！");
		
		if (StringUtil.isBlank(captcha)) 
			throw new NonCaptchaException("验证码为空，请填写验证码！");
		
		// A true mode selects the captcha component cached in Redis; false hands the check to
		// userConfig with the same captcha and requestId.
		if (userConfig.getCaptcha().getCaptchaMode(captchaType)) {
			// 验证码组件缓存于Redis
			String key = appConfig.getRedisKey("login.captcha", requestId);

			// The entry is read through redisTemplate as a serialized AbstractCaptcha but deleted
			// through redisTemplateString under the same key; a missing or expired entry leads to
			// ExpiredCaptchaException.
			AbstractCaptcha captchaTool = (AbstractCaptcha) RedisUtil.redisTemplate.opsForValue().get(key);
			//验证码过期
			if (BeanUtils.isEmpty(captchaTool)) 
				throw new ExpiredCaptchaException("验证码过期，请刷新验证码！");
			
			//验证码不正确
			if (!captchaTool.verify(captcha)) {
				//删除缓存
				RedisUtil.redisTemplateString.delete(key);
				throw new NonMatchCaptchaException("验证码不正确！");
			}
			
			//删除缓存
			RedisUtil.redisTemplateString.delete(key);
		} else {
			// 交由用户配置校验
			userConfig.verificationCaptcha(captcha, requestId);
		}
	}

}
