/*
 * Declares the /cache/system HTTP contract: GET endpoints that count Redis keys and POST endpoints
 * that delete them, all returning APIResult as the response body.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import com.lc.ibps.cloud.entity.APIResult;

import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 缓存系统服务接口
 */
@RequestMapping("/cache/system")
@ResponseBody
public interface ICacheSystemService {

	@GetMapping("/sizeAll")
	APIResult<Map<String, Long>> sizeAll();

	/**
	 * region is mandatory; Spring rejects a request without it with status 400 before the method
	 * runs.
	 */
	@GetMapping("/size")
	APIResult<Long> size(@RequestParam(name = "region", required = true) String region);

	@PostMapping("/flushAll")
	APIResult<Void> flushAll();

	@PostMapping("/flush")
	APIResult<Void> flush(@RequestParam(name = "region", required = true) String region);

}
