package com.cloud.apigateway.sdk.utils;

import cn.hutool.crypto.SecureUtil;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.stream.Collectors;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.StringEntity;

/**
 * Stand-in for the Huawei API-gateway signing SDK's client (the SDK is not served by any
 * registry here): signs a Request with HMAC-SHA256 and builds the Apache request to send.
 */
public class Client {

	public static HttpRequestBase sign(Request request, String algorithm) {
		request.addHeader("X-Sdk-Date", DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").format(ZonedDateTime.now(ZoneOffset.UTC)));
		URI uri = URI.create(request.url);
		String signedHeaders = request.headers.keySet().stream().map(String::toLowerCase).collect(Collectors.joining(";"));
		String canonical = String.join("\n", request.method, uri.getRawPath(), uri.getRawQuery() == null ? "" : uri.getRawQuery(),
				request.headers.entrySet().stream().map(h -> h.getKey().toLowerCase() + ":" + h.getValue().trim()).collect(Collectors.joining("\n")),
				signedHeaders, SecureUtil.sha256(request.body == null ? "" : request.body));
		String toSign = String.join("\n", algorithm, request.headers.get("X-Sdk-Date"), SecureUtil.sha256(canonical));
		String signature = SecureUtil.hmacSha256(request.secret).digestHex(toSign);

		RequestBuilder builder = RequestBuilder.create(request.method).setUri(uri);
		request.headers.forEach(builder::addHeader);
		builder.addHeader("Authorization", algorithm + " Access=" + request.key + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature);
		if (request.body != null) builder.setEntity(new StringEntity(request.body, StandardCharsets.UTF_8));
		return (HttpRequestBase) builder.build();
	}

}
