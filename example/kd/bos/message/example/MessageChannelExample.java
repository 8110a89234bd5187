/*
 * Walks through saving an email channel and preparing a send context, playing the platform's part
 * by filling the request context and base data itself. The channel map goes through
 * MessageUtils.updateChannelData twice, first with a blank SMTP host and then with one set, and
 * the saved channel is read back through MessageChannelUtils. A user and a message type named
 * message are then saved, and two messages from that user build a SendMessageContext whose sender,
 * type and channel mappings are printed.
 */
package kd.bos.message.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.message.SendMessageContext;
import kd.bos.message.channel.MessageChannelUtils;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.message.utils.MessageUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * 示例：扮演平台填写请求上下文和基础数据，保存邮件渠道并为两条消息准备发送上下文
 */
public class MessageChannelExample {

    public static void main(String[] args) {
        // 平台登录时填写的请求上下文
        RequestContext.get().setAccountId("demo");
        RequestContext.get().setUserId("1001");

        Map<String, Object> channel = new HashMap<>();
        channel.put("number", "email");
        channel.put("name", "邮件");
        channel.put("category", "email");
        channel.put("enable", Boolean.TRUE);
        channel.put("createDate", new Date());
        channel.put("modifydate", new Date());
        // The blank host makes the first save fail; the printed result carries result false and
        // code 400, as the channel tests expect for a blank smtpHost.
        channel.put("smtpHost", "");
        channel.put("smtpPort", "25");
        channel.put("userName", "sender");
        channel.put("password", "secret");
        channel.put("fromAccount", "sender@localhost");
        channel.put("fromUserName", "通知");
        // timeStep and retries are read back by getChannelRetryConfig under the lower-case keys
        // timestep and retries.
        channel.put("timeStep", 5);
        channel.put("retries", 3);
        System.out.println("empty smtpHost: " + MessageUtils.updateChannelData(channel));
        channel.put("smtpHost", "localhost");
        // The second submit has a host, so the channel is saved and getChannelConfig below sees it
        // without a tag update.
        System.out.println("saved: " + MessageUtils.updateChannelData(channel));

        MsgChannelInfo info = MessageChannelUtils.getChannelConfig("email");
        System.out.println("channel: " + info.getNumber() + " " + info.getName() + " host=" + info.getSmtphost()
                + " password=" + info.getPassword() + " retry=" + MessageChannelUtils.getChannelRetryConfig("email"));
        System.out.println("isEmailChannel(email): " + MessageChannelUtils.isEmailChannel("email"));

        // 发送者与消息类型
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        LocaleString userName = new LocaleString();
        userName.setLocaleValue_zh_CN("张三");
        user.set("name", userName);
        user.set("enable", "1");
        SaveServiceHelper.save(new DynamicObject[] { user });
        DynamicObject type = BusinessDataServiceHelper.newDynamicObject("msg_type");
        type.set("number", "message");
        // Links the type to the first msg_channel record loaded; the context tests show the type
        // mapping then reports that channel's number, not this id.
        type.set("channels", BusinessDataServiceHelper.load("msg_channel", "id", null)[0].getString("id"));
        SaveServiceHelper.save(new DynamicObject[] { type });

        List<MessageInfo> messages = new ArrayList<>();
        // One message has no notify type and one names email and mcenter, so channels can come
        // from both the type and the notify type.
        for (String notifyType : Arrays.asList(null, "email,mcenter")) {
            MessageInfo message = new MessageInfo();
            message.setSenderId(user.getLong("id"));
            message.setType("message");
            message.setNotifyType(notifyType);
            messages.add(message);
        }
        SendMessageContext context = new SendMessageContext(messages);
        System.out.println("senders: " + context.getSenderMapping());
        System.out.println("types: " + context.getTypeMapping());
        Map<String, String> channels = new HashMap<>();
        // A config can be null for a channel, so only the SMTP host is kept, and a null config
        // stays a null entry, which HashMap allows.
        context.getChannelMapping().forEach((number, config) -> channels.put(number, config == null ? null : config.getSmtphost()));
        System.out.println("channels (smtp host): " + channels);
    }
}
