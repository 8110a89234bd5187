/*
 * Stores message-service JSON text for channels, templates, message types and the menu config in
 * one distributed cache region, under keys that start with the current account id. Each public get
 * and put passes a category name and its arguments to the private get and put, and getWholeKey
 * joins them, so equal arguments reach the same entry within an account while different accounts
 * use different keys.
 */
package kd.bos.message.channel.cache;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;

/**
 * 消息服务分布式缓存工具类，按账套存取渠道、模板、消息类型、菜单的JSON文本
 */
public class MsgServiceCacheHelper {

    private static final String BS_MESSAGE_SERVICE_REGION = "MESSAGE_SERVICE";
    /**
     * Created once when the class loads, in the MESSAGE_SERVICE region, and shared by all callers.
     */
    private static DistributeSessionlessCache messageCache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache(BS_MESSAGE_SERVICE_REGION, new DistributeCacheHAPolicy());

    private static final String CHANNEL = "channel";
    private static final String TEMPLATE = "template";
    private static final String TEMPLATE_SCENE = "templatescene";
    private static final String MSGTYPE = "msgtype";
    private static final String MENUCONFIG = "menuconfig";

    // 渠道（按渠道编码）
    public static String getChannelCache(String number) {
        return get(CHANNEL, number);
    }

    public static void putChannelCache(String number, String channel) {
        // put takes the value first and the key parts after it.
        put(channel, CHANNEL, number);
    }

    // 模板（按模板编码）
    public static String getTemplateCache(String number) {
        return get(TEMPLATE, number);
    }

    public static void putTemplateCache(String number, String template) {
        put(template, TEMPLATE, number);
    }

    // 模板（按消息类型、渠道、场景、实体）
    public static String getTemplateCache(String type, String channel, String scene, String entityNumber) {
        return get(TEMPLATE_SCENE, type, channel, scene, entityNumber);
    }

    public static void putTemplateCache(String type, String channel, String scene, String entityNumber, String template) {
        put(template, TEMPLATE_SCENE, type, channel, scene, entityNumber);
    }

    // 消息类型（按类型编码）
    public static String getMessageTypeCache(String number) {
        return get(MSGTYPE, number);
    }

    public static void putMessageTypeCache(String number, String type) {
        put(type, MSGTYPE, number);
    }

    // 消息分类菜单
    public static String getMenuConfigCache() {
        return get(MENUCONFIG);
    }

    public static void putMenuConfigCache(String menuConfig) {
        put(menuConfig, MENUCONFIG);
    }

    private static String get(String... args) {
        // put only ever stores strings, so the cast holds for entries written through this class.
        return (String) messageCache.get(getWholeKey(args));
    }

    private static void put(String value, String... args) {
        messageCache.put(getWholeKey(args), value);
    }

    // 键：账套.msgservice.类别.参数...
    private static String getWholeKey(String... args) {
        // Example: account demo with getTemplateCache("message", "email", "taskcreate", "bill_a")
        // gives demo.msgservice.templatescene.message.email.taskcreate.bill_a; a null argument is
        // appended as the text null.
        StringBuilder sb = new StringBuilder(RequestContext.get().getAccountId()).append(".msgservice");
        for (String arg : args) {
            sb.append('.').append(arg);
        }
        return sb.toString();
    }
}
