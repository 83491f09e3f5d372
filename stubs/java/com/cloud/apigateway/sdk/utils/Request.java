package com.cloud.apigateway.sdk.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Huawei API-gateway signing SDK's request (the SDK is not served by any
 * registry here): what is to be signed and sent.
 */
public class Request {

	String key;
	String secret;
	String method;
	String url;
	String body;
	final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public void setKey(String key) { this.key = key; }
	public void setSecret(String secret) { this.secret = secret; }
	public void setMethod(String method) { this.method = method; }
	public void setUrl(String url) { this.url = url; }
	public void setBody(String body) { this.body = body; }
	public void addHeader(String name, String value) { headers.put(name, value); }

}
