/*
 * Exposes cache administration for the OAuth server as a Spring service. It offers counts for all
 * regions or for one region, and flushes all regions or one region. Every method hands its work to
 * the matching static helper in CacheSystemGenericProvider and returns that helper's APIResult as
 * it comes back. The class holds no state of its own. The bean is registered when
 * cache.oauth.system.enabled is true, and also when the property is absent.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.provider.CacheSystemGenericProvider;
import com.lc.ibps.cloud.provider.GenericProvider;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Map;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 缓存实现
 *
 */
@Api(tags = {"缓存系统"}, value = "缓存系统")
@Service("oauthCacheSystemProvider")
@ConditionalOnProperty(prefix = "cache.oauth.system", name = "enabled", havingValue = "true", matchIfMissing = true)
public class CacheSystemProvider extends GenericProvider implements ICacheSystemService {
	
	@Override
	@ApiOperation(value = "查询缓存数量", notes = "查询缓存数量")
	public APIResult<Map<String, Long>> sizeAll() {
		return CacheSystemGenericProvider.sizeAll0();
	}
	
	// region is a required request parameter, so a call without it is rejected by Spring MVC
	// before size0 runs; the value is passed on unchanged.
	@Override
	@ApiOperation(value = "查询分区缓存数量", notes = "查询分区缓存数量")
	public APIResult<Long> size(
			@ApiParam(name = "region", value = "分区名", required = true) @RequestParam(name = "region", required = true) String region) {
		return CacheSystemGenericProvider.size0(region);
	}
	
	@Override
	@ApiOperation(value = "刷新缓存", notes = "刷新缓存")
	public APIResult<Void> flushAll() {
		return CacheSystemGenericProvider.flushAll0();
	}
	
	@Override
	@ApiOperation(value = "刷新缓存", notes = "刷新缓存")
	public APIResult<Void> flush(
			@ApiParam(name = "region", value = "分区名", required = true) @RequestParam(name = "region", required = true) String region) {
		return CacheSystemGenericProvider.flush0(region);
	}
	
}
