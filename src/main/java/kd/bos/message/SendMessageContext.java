/*
 * Builds lookup tables once from a batch of MessageInfo objects so that later sending code can
 * reuse them: sender display names, entity metadata, message type settings and channel
 * configurations. The constructor first walks all messages to collect distinct keys, then resolves
 * each kind in turn. Type settings are resolved before channels, because a type's "channels" value
 * adds more channel numbers to resolve. Each lookup has its own try/catch that only logs a
 * warning, so a failed lookup leaves that key out of its map instead of aborting construction.
 */
package kd.bos.message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.channel.MessageChannelUtils;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.message.utils.MessageUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.msg.MessageTypeEnum;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class SendMessageContext {

    private static Log logger = LogFactory.getLog(SendMessageContext.class);

    /**
     * Sender user id to localized user name; only users found enabled in bos_user get an entry, so
     * callers must handle a missing sender.
     */
    private Map<Long, ILocaleString> senderMapping = new HashMap<>();

    private Map<String, MainEntityType> entityMapping = new HashMap<>();

    /**
     * Raw map values are whatever MessageUtils.getMessageTypeInfo returns for the type key,
     * including its optional "channels" entry.
     */
    private Map<String, Map> typeMapping = new HashMap<>();

    /**
     * Channel number to configuration; a key can map to null when
     * MessageChannelUtils.getChannelConfig finds nothing, since HashMap accepts null values.
     */
    private Map<String, MsgChannelInfo> channelMapping = new HashMap<>();

    public Map<Long, ILocaleString> getSenderMapping() {
        return senderMapping;
    }

    public void setSenderMapping(Map<Long, ILocaleString> senderMapping) {
        this.senderMapping = senderMapping;
    }

    public Map<String, MainEntityType> getEntityMapping() {
        return entityMapping;
    }

    public void setEntityMapping(Map<String, MainEntityType> entityMapping) {
        this.entityMapping = entityMapping;
    }

    public Map<String, Map> getTypeMapping() {
        return typeMapping;
    }

    public void setTypeMapping(Map<String, Map> typeMapping) {
        this.typeMapping = typeMapping;
    }

    public Map<String, MsgChannelInfo> getChannelMapping() {
        return channelMapping;
    }

    public void setChannelMapping(Map<String, MsgChannelInfo> channelMapping) {
        this.channelMapping = channelMapping;
    }

    /**
     * messageInfos must not be null because it is iterated directly; the sets are sized by the
     * message count and collapse duplicate keys across messages.
     */
    public SendMessageContext(List<MessageInfo> messageInfos){
        // 获取发送者对应的用户名称
        Set<Long> senderIds = new HashSet<>(messageInfos.size());

        // 获取实体元数据
        Set<String> entitys = new HashSet<>(messageInfos.size());

        // 获取消息类型信息
        Set<String> types = new HashSet<>(messageInfos.size());

        // 渠道信息
        Set<String> channels = new HashSet<>(messageInfos.size());

        for(MessageInfo messageInfo : messageInfos){
            if (!MessageUtils.isEmpty(messageInfo.getSenderId())) {
                senderIds.add(messageInfo.getSenderId());
            }

            // 消息类型与渠道是互斥
            String notifyType = messageInfo.getNotifyType();
            // Notify type and message type are exclusive: a message with a notify type contributes
            // its channels directly and its type is never looked up, e.g. "EMAIL,SMS" adds two
            // channel numbers.
            if (MessageUtils.isEmpty(notifyType)){
                types.add(messageInfo.getType());
            }else {
                // 通知渠道 分割 ","
                channels.addAll(MessageUtils.split(notifyType,","));
            }

            if (MessageUtils.isNotEmpty(messageInfo.getEntityNumber())) {
                entitys.add(messageInfo.getEntityNumber());
            }

            // 按消息场景补充任务、流程实例、历史任务实体
            String scene = messageInfo.getTplScene();
            // The three checks are independent, so one scene can add several workflow entities to
            // the metadata lookup.
            if (MessageTypeEnum.isTaskMessageType(scene)) {
                entitys.add("wf_task");
            }
            if (MessageTypeEnum.isExecutionMessageType(scene)) {
                entitys.add("wf_hiprocinst");
            }
            if (MessageTypeEnum.isHisTaskMessageType(scene)) {
                entitys.add("wf_hitaskinst");
            }
        }

        // 1、获取发送者对应的用户名称
        if (!senderIds.isEmpty()) {
            try {
                // The '1' filter keeps disabled users out, and one query covers all distinct
                // sender ids.
                QFilter[] filters = new QFilter[] { new QFilter("id", "in", senderIds),
                        new QFilter("enable", "=", '1') };
                DynamicObject[] users = BusinessDataServiceHelper.load("bos_user", "id, name", filters);
                if (users != null && users.length > 0) {
                    for (DynamicObject user : users) {
                        senderMapping.put(user.getLong("id"), user.getLocaleString("name"));
                    }
                }
            } catch (Exception e) {
                logger.warn(String.format("SendMessagesApi-MessageContext-sender: %s", MessageUtils.getExceptionStacktrace(e)));
            }
        }

        // 2、获取实体元数据
        if (!entitys.isEmpty()) {
            // Each entity is loaded in its own try so a bad entity number skips only that entry.
            for(String entity : entitys){
                try {
                    MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entity);
                    entityMapping.put(entity, mainEntityType);
                } catch (Exception e) {
                    logger.warn(String.format("SendMessagesApi-MessageContext-entity: %s", MessageUtils.getExceptionStacktrace(e)));
                }
            }
        }

        // 3、获取消息类型信息
        if (!types.isEmpty()) {
            for(String type : types){
                try {
                    Map<String, Object> typeInfos = MessageUtils.getMessageTypeInfo(type);
                    typeMapping.put(type, typeInfos);

                    // A type's comma-separated channels are merged in here, which is why this step
                    // must run before the channel loop below.
                    Object channelInfo = typeInfos.get("channels");
                    if(channelInfo != null){
                        channels.addAll(MessageUtils.split((String)channelInfo,","));
                    }
                } catch (Exception e) {
                    logger.warn(String.format("SendMessagesApi-MessageContext-type: %s", MessageUtils.getExceptionStacktrace(e)));
                }
            }
        }

        if (!channels.isEmpty()) {
            for(String channel : channels){
                if (channelMapping.containsKey(channel)){
                    continue;
                }

                try {
                    // The result is stored even when null, recording that the number was looked
                    // up.
                    MsgChannelInfo config = MessageChannelUtils.getChannelConfig(channel);
                    channelMapping.put(channel, config);
                } catch (Exception e) {
                    logger.warn(String.format("SendMessagesApi-MessageContext-channel: %s", MessageUtils.getExceptionStacktrace(e)));
                }
            }
        }
    }
}
