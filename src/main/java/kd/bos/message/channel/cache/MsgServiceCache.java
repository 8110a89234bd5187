/*
 * Keeps a per-process copy of enabled message channels for each account, loaded from msg_channel
 * records and checked against the account's channel hash tag from MessageChannelUtils.
 * getMsgChannel serves a cached channel while its stored tag matches the current one and reloads
 * it otherwise, so a new tag makes every cached channel of that account stale.
 * refreshMsgChannelCacheInfo drops and reloads one channel after it changes and also writes its
 * JSON into the distributed cache through MsgServiceCacheHelper. Disabled or missing channels are
 * never kept in the local map.
 */
package kd.bos.message.channel.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.message.channel.MessageChannelUtils;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 消息渠道本地缓存，按账套存放渠道信息，以渠道哈希标签判断是否过期
 */
public class MsgServiceCache {

    private static final String MSG_CHANNEL = "msg_channel";

    /**
     * Lists every property loadChannel copies, plus id.
     */
    private static final String CHANNEL_FIELDS = "id,number,name,category,mobileapp,serviceclass,enable,smtphost,smtpport,username,"
            + "password,fromaccount,fromusername,tls,domain,smsapiurl,smscode,clientid,clientsecret,mobileappconfig,config";

    // 账套 -> 渠道编码 -> 渠道信息
    private static Map<String, Map<String, MsgChannelInfo>> channelCache = new ConcurrentHashMap<>();

    /**
     * 获取启用的渠道信息，渠道不存在或已禁用时返回null
     */
    public static MsgChannelInfo getMsgChannel(String number) {
        // Example: email is cached with tag T1; once the account's tag becomes T2 the mismatch
        // forces loadChannel, and the fresh copy is stored with T2.
        String accountId = RequestContext.get().getAccountId();
        String hashTag = MessageChannelUtils.getMessageChannelHashTag(accountId);
        Map<String, MsgChannelInfo> channels = getAccountChannels(accountId);
        MsgChannelInfo channelInfo = channels.get(number);
        // 哈希标签不一致时重新从数据库加载
        if (channelInfo == null || !hashTag.equals(channelInfo.getHashtag())) {
            channelInfo = loadChannel(number);
            // A disabled or missing channel is removed instead of cached, so each later call for
            // it goes back to the database.
            if (channelInfo == null || !channelInfo.isEnable()) {
                channels.remove(number);
                return null;
            }
            channelInfo.setHashtag(hashTag);
            channels.put(number, channelInfo);
        }
        return channelInfo;
    }

    /**
     * 刷新渠道缓存：禁用时移除，启用时重新加载；同时改写分布式缓存中的渠道信息
     */
    public static void refreshMsgChannelCacheInfo(String number, boolean disable) {
        String accountId = RequestContext.get().getAccountId();
        Map<String, MsgChannelInfo> channels = getAccountChannels(accountId);
        // Removing first means a disabled or deleted channel leaves the local map even when
        // nothing is put back.
        channels.remove(number);
        MsgChannelInfo channelInfo = loadChannel(number);
        if (!disable && channelInfo != null && channelInfo.isEnable()) {
            channelInfo.setHashtag(MessageChannelUtils.getMessageChannelHashTag(accountId));
            channels.put(number, channelInfo);
        }
        // The distributed entry is written even when disable is true and then holds the loaded
        // channel's JSON; an empty string marks a channel not found.
        MsgServiceCacheHelper.putChannelCache(number, channelInfo == null ? "" : SerializationUtils.toJsonString(channelInfo));
    }

    private static Map<String, MsgChannelInfo> getAccountChannels(String accountId) {
        // Creates the account's inner map on first use; computeIfAbsent keeps concurrent first
        // calls on the same map.
        return channelCache.computeIfAbsent(accountId, k -> new ConcurrentHashMap<>());
    }

    private static MsgChannelInfo loadChannel(String number) {
        DynamicObject channel = BusinessDataServiceHelper.loadSingle(MSG_CHANNEL, CHANNEL_FIELDS,
                new QFilter[] { new QFilter("number", "=", number) });
        if (channel == null) {
            return null;
        }
        MsgChannelInfo channelInfo = new MsgChannelInfo();
        channelInfo.setNumber(channel.getString("number"));
        // name and fromusername go through getLocaleText, so they hold the JSON of the locale
        // string rather than plain text.
        channelInfo.setName(getLocaleText(channel, "name"));
        channelInfo.setCategory(channel.getString("category"));
        channelInfo.setMobileapp(channel.getString("mobileapp"));
        channelInfo.setServiceclass(channel.getString("serviceclass"));
        channelInfo.setEnable(channel.getBoolean("enable"));
        channelInfo.setSmtphost(channel.getString("smtphost"));
        channelInfo.setSmtpport(channel.getString("smtpport"));
        channelInfo.setUsername(channel.getString("username"));
        channelInfo.setPassword(channel.getString("password"));
        channelInfo.setFromaccount(channel.getString("fromaccount"));
        channelInfo.setFromusername(getLocaleText(channel, "fromusername"));
        channelInfo.setTls(channel.getBoolean("tls"));
        channelInfo.setDomain(channel.getString("domain"));
        channelInfo.setSmsapiurl(channel.getString("smsapiurl"));
        channelInfo.setSmscode(channel.getString("smscode"));
        channelInfo.setClientid(channel.getString("clientid"));
        channelInfo.setClientsecret(channel.getString("clientsecret"));
        channelInfo.setMobileappconfig(channel.getString("mobileappconfig"));
        channelInfo.setConfig(channel.getString("config"));
        return channelInfo;
    }

    // 多语言文本以JSON文本存放，为空时仍为null
    private static String getLocaleText(DynamicObject channel, String property) {
        // Example: a name with only a zh_CN value becomes that LocaleString's JSON text, not the
        // Chinese text itself.
        return channel.get(property) == null ? null : SerializationUtils.toJsonString(channel.getLocaleString(property));
    }
}
