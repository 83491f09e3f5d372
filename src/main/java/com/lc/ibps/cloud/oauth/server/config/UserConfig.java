/*
 * Connects login to AJ-Captcha. It chooses between the server-side picture captcha and
 * AJ-Captcha's puzzle types, and it runs AJ-Captcha's second verification through the injected
 * CaptchaService.
 */
package com.lc.ibps.cloud.oauth.server.config;

import com.anji.captcha.model.common.CaptchaTypeEnum;
import com.anji.captcha.model.vo.CaptchaVO;
import com.anji.captcha.service.CaptchaService;
import com.lc.ibps.cloud.oauth.exception.NonMatchCaptchaException;

import org.springframework.stereotype.Component;

/**
 * 用户配置：验证码方式及 AJ-Captcha 二次校验
 */
@Component
public class UserConfig {

	private final Captcha captcha = new Captcha();
	private final CaptchaService captchaService;

	public UserConfig(CaptchaService captchaService) {
		this.captchaService = captchaService;
	}

	public Captcha getCaptcha() {
		return captcha;
	}

	/** 交由 AJ-Captcha 校验 captchaVerification */
	public void verificationCaptcha(String captcha, String requestId) {
		CaptchaVO captchaVO = new CaptchaVO();
		// Only the captchaVerification string is passed. Any unsuccessful response from the
		// service becomes a NonMatchCaptchaException.
		captchaVO.setCaptchaVerification(captcha);
		if (!captchaService.verification(captchaVO).isSuccess())
			throw new NonMatchCaptchaException("验证码不正确！");
	}

	public static class Captcha {

		/** true：服务端图片验证码（Redis 中的 login.captcha）；false：AJ-Captcha 的滑块、点选 */
		public boolean getCaptchaMode(String type) {
			// Any type other than the two AJ-Captcha codes counts as picture mode, null included:
			// "blockPuzzle" gives false, and null gives true.
			return !CaptchaTypeEnum.BLOCKPUZZLE.getCodeValue().equals(type) && !CaptchaTypeEnum.CLICKWORD.getCodeValue().equals(type);
		}

	}

}
