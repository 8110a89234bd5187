/*
 * Static helpers for message channels: a per-account hash tag kept in the distributed
 * "MESSAGE_SERVICE" cache that changes when enabled channels are modified, channel configuration
 * lookups through MsgServiceCache, and checks for email channels. Cache keys start with the
 * current request's account id, so these methods need a RequestContext. Email detection gets a
 * channel's category either from a SendMessageContext's prebuilt map or from a channel cache
 * backed by a msg_channel query, then treats the channel as email if its number or category equals
 * EMAIL's number.
 */
package kd.bos.message.channel;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.message.SendMessageContext;
import kd.bos.message.api.MessageChannels;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.channel.cache.MsgServiceCacheHelper;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.message.utils.MessageUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 消息渠道通用工具类
 */
public class MessageChannelUtils {

    private static final String BS_MESSAGE_SERVICE_REGION = "MESSAGE_SERVICE";
    private static DistributeSessionlessCache messageCache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache(BS_MESSAGE_SERVICE_REGION, new DistributeCacheHAPolicy());

    private static final String MSGCONFIG = "msgConfig";

    /**
     * A blank cached tag triggers a rebuild; update stores under the current account's key, so the
     * rebuilt value lands under this key only when accountId is the current account.
     */
    public static String getMessageChannelHashTag(String accountId) {
        String key = getWholeKey(accountId,MSGCONFIG);
        String hashTag = (String)messageCache.get(key);

        if (StringUtils.isBlank(hashTag)) {
            hashTag = updateMsgChannelTagKeyInCache();
        }
        return hashTag;
    }

    public static void clearMsgChannelTagKeyInCache() {
        // Writes the placeholder instead of removing the key; since it is not blank,
        // getMessageChannelHashTag returns it without rebuilding until update runs.
        String hashTag = "nohashtag";
        String key = getWholeKey(getAccountId(), MSGCONFIG);
        messageCache.put(key, hashTag);
    }

    /**
     * Concatenates the modify time in milliseconds of every enabled channel and hashes the text,
     * e.g. times 1000 and 2000 give "10002000".hashCode(); row order changes the string, and no
     * enabled channels yield "nohashtag".
     */
    public static String updateMsgChannelTagKeyInCache() {
        String selectedFields = "id, enable, number, category, name, createdate, modifydate";
        DynamicObject[] channelObjects = BusinessDataServiceHelper.load("msg_channel",
                selectedFields,
                new QFilter[]{new QFilter("enable", "=", Boolean.TRUE)});

        StringBuilder tag = new StringBuilder();
        if (channelObjects != null && channelObjects.length > 0) {
            for (DynamicObject channel : channelObjects) {
                Date modifyDate = channel.getDate("modifyDate");
                tag.append(modifyDate.getTime());
            }
        }

        String hashTag = "nohashtag";
        if (tag.length() > 0) {
            hashTag = String.valueOf(tag.toString().hashCode());
        }
        String key = getWholeKey(getAccountId(), MSGCONFIG);

        messageCache.put(key, hashTag);
        return hashTag;
    }

    // 渠道有效信息检查
    public static boolean isEnable(String type) {
        // Only presence in MsgServiceCache counts; the info's own fields are not examined.
        MsgChannelInfo msgChannelInfo = MsgServiceCache.getMsgChannel(type);
        if (msgChannelInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * For current account "A" and args ("A", "msgConfig"), the result is "A.wf.A.msgConfig".
     */
    private static String getWholeKey(String... args) {
        StringBuilder sb = new StringBuilder();
        sb.append(getAccountId()).append(".wf.");
        return strAppend(sb.toString(), ".", args);
    }

    private static String strAppend(String pref, String split, String[] args) {
        StringBuilder sb = new StringBuilder(pref);
        if (args != null && args.length > 0) {
            for (String arg : args) {
                sb.append(arg).append(split);
            }
        }
        // Drops the separator appended after the last arg; with no args it would cut the prefix's
        // last character instead.
        return sb.substring(0, sb.length() - 1);
    }

    private static String getAccountId() {
        return RequestContext.get().getAccountId();
    }

    // 获取渠道的消息重发配置
    public static Map<String, Object> getChannelRetryConfig(String channelNumber) {
        // Returns null when the channel is unknown or its config text is blank; otherwise the
        // config JSON object is parsed into a Map.
        Map<String, Object> m = null;
        MsgChannelInfo channelInfo = getChannelConfig(channelNumber);
        if (null != channelInfo && StringUtils.isNotBlank(channelInfo)) {
            String retryConfig = channelInfo.getConfig();
            if (StringUtils.isNotBlank(retryConfig)) {
                m = JSONObject.parseObject(retryConfig, Map.class);
            }
        }
        return m;
    }

    public static MsgChannelInfo getChannelConfig(String number) {
        MsgChannelInfo channelInfo = null;
        // A blank number returns null without touching the cache.
        if (StringUtils.isNotBlank(number)) {

            channelInfo = MsgServiceCache.getMsgChannel(number);
        }
        return channelInfo;
    }

    /**
     * 校验邮箱渠道
     * 渠道编码为EMAIL或渠道类别为EMAIL时表示邮箱渠道
     */
    public static boolean isEmailChannel(String channelNumber) {
        MsgChannelInfo msgChannelInfo = null;
        // The MC channel skips the lookup, so only its number decides the result.
        if (!MessageChannels.MC.getNumber().equals(channelNumber)) {
            msgChannelInfo = getChannelInfo(channelNumber);
        }
        return isEmailChannel(channelNumber, msgChannelInfo);
    }

    public static boolean isEmailChannel(String channelNumber, SendMessageContext messageContext) {
        MsgChannelInfo msgChannelInfo = null;
        // Uses only the context's prebuilt map with no query; an unmapped channel falls back to
        // the number check alone.
        if (messageContext != null && !MessageChannels.MC.getNumber().equals(channelNumber)) {
            Map<String, MsgChannelInfo> channelMapping = messageContext.getChannelMapping();
            msgChannelInfo = channelMapping.get(channelNumber);
        }
        return isEmailChannel(channelNumber, msgChannelInfo);
    }

    public static boolean isEmailChannel(String channelNumber, MsgChannelInfo msgChannelInfo) {
        // A number match needs no channel info; otherwise the stored category must equal EMAIL's
        // number.
        if(MessageChannels.EMAIL.getNumber().equals(channelNumber)){
            return true;
        }

        if(msgChannelInfo == null){
            return false;
        }

        String category = msgChannelInfo.getCategory();
        if (MessageUtils.isNotEmpty(category)){
            if (MessageChannels.EMAIL.getNumber().equals(category)){
                return true;
            }
        }
        return false;
    }

    // 判断逗号分隔的渠道是否全部为邮箱渠道
    public static boolean isOnlyEmailChannel(String channelsStr){
        if (MessageUtils.isEmpty(channelsStr)){
            return false;
        }

        boolean isEmailChannel = true;
        // Strips one leading and one trailing comma, e.g. ",EMAIL,SMS," becomes "EMAIL,SMS"; the
        // loop then stops at the first non-email channel, here SMS, so the result is false.
        channelsStr = ",".equals(channelsStr.substring(0,1)) ? channelsStr.substring(1,channelsStr.length()): channelsStr;
        channelsStr = channelsStr.lastIndexOf(",") == (channelsStr.length()-1) ? channelsStr.substring(0,channelsStr.length()-1): channelsStr;
        String[] channels = channelsStr.split(",");
        for(String channel:channels){
            if (!isEmailChannel(channel)){
                isEmailChannel = false;
                break;
            }
        }
        return isEmailChannel;
    }

    private static MsgChannelInfo getChannelInfo(String number){
        // A cache hit is a JSON string of MsgChannelInfo; on a miss the first matching msg_channel
        // row is converted and cached, but an unknown number caches nothing, so later calls query
        // again.
        String channel = MsgServiceCacheHelper.getChannelCache(number);
        if(MessageUtils.isNotEmpty(channel)){
            return (MsgChannelInfo)SerializationUtils.fromJsonString(channel,MsgChannelInfo.class);
        }

        QFilter[] filters = new QFilter[]{ new QFilter("number", "=", number)};
        DynamicObject[] msgChannels = BusinessDataServiceHelper.load("msg_channel", "id,number,name,category,enable", filters);
        if(msgChannels == null || msgChannels.length == 0){
            return null;
        }

        DynamicObject msgChannel = msgChannels[0];
        MsgChannelInfo msgChannelInfo = new MsgChannelInfo();
        msgChannelInfo.setNumber(msgChannel.getString("number"));
        // The localized name is kept as its JSON text rather than as a locale string object.
        msgChannelInfo.setName(SerializationUtils.toJsonString(msgChannel.getLocaleString("name")));
        msgChannelInfo.setCategory(msgChannel.getString("category"));
        msgChannelInfo.setEnable(msgChannel.getBoolean("enable"));

        MsgServiceCacheHelper.putChannelCache(number,SerializationUtils.toJsonString(msgChannelInfo));
        return msgChannelInfo;
    }
}
