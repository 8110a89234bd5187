/*
 * 平台替身：平台分布式缓存的高可用策略；内存缓存只有一个节点，策略不起作用。
 */
package kd.bos.cache;

public class DistributeCacheHAPolicy {
}
