/*
 * Holds the Aliyun and Huawei SMS settings in static Config objects that Spring binds through the
 * instance getters, so static callers read whatever the binding put there.
 */
package com.lc.ibps.components.sms;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 短信配置，绑定自 sms.aliyun.* 与 sms.huawei.*
 */
@Component
@ConfigurationProperties(prefix = "sms")
public class SmsConfigUtil {

	/**
	 * Static and shared: every caller sees the same object, and a runtime change, such as the one
	 * the Huawei test makes, affects all later sends until it is reset.
	 */
	private static final Config ALIYUN = new Config();
	private static final Config HUAWEI = new Config();

	/**
	 * These return objects with null fields if they are read before Spring binds the
	 * configuration.
	 */
	public static Config getAliyunSmsConfig() { return ALIYUN; }
	public static Config getHuaweiSmsConfig() { return HUAWEI; }

	/**
	 * With no setters, Spring Boot binds sms.aliyun.* and sms.huawei.* into the objects these
	 * getters return instead of replacing them.
	 */
	public Config getAliyun() { return ALIYUN; }
	public Config getHuawei() { return HUAWEI; }

	/** 服务商配置；url、method 仅华为使用 */
	public static class Config {
		private String appkey;
		private String secret;
		private String url;
		private String method;
		/**
		 * The final templates are bound the same way, for example sms.huawei.captcha.passageway
		 * through getCaptcha().
		 */
		private final Template register = new Template();
		private final Template captcha = new Template();

		public String getAppkey() { return appkey; }
		public void setAppkey(String appkey) { this.appkey = appkey; }
		public String getSecret() { return secret; }
		public void setSecret(String secret) { this.secret = secret; }
		public String getUrl() { return url; }
		public void setUrl(String url) { this.url = url; }
		public String getMethod() { return method; }
		public void setMethod(String method) { this.method = method; }
		public Template getRegister() { return register; }
		public Template getCaptcha() { return captcha; }
	}

	/** 短信模板；templateCode 为阿里云，passageway、templateId 为华为 */
	public static class Template {
		private String signName;
		private String templateCode;
		private String passageway;
		private String templateId;

		public String getSignName() { return signName; }
		public void setSignName(String signName) { this.signName = signName; }
		public String getTemplateCode() { return templateCode; }
		public void setTemplateCode(String templateCode) { this.templateCode = templateCode; }
		public String getPassageway() { return passageway; }
		public void setPassageway(String passageway) { this.passageway = passageway; }
		public String getTemplateId() { return templateId; }
		public void setTemplateId(String templateId) { this.templateId = templateId; }
	}

}
