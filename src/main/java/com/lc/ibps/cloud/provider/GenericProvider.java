package com.lc.ibps.cloud.provider;

/**
 * 服务提供者基类
 */
public abstract class GenericProvider {
}
