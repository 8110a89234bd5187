/*
 * Tests for the template and message-type lookups of MessageUtils, run against records created
 * with Records.save. The first method saves one msg_template and finds it by number and by type,
 * channel, scene and entity, including the fallback from circulate to message and the empty
 * results when nothing matches. It then changes the stored record and expects the lookups to keep
 * returning the text read before the change. The second saves two channels and three msg_type
 * records and checks how the channel ids of a type become a comma-joined list of channel numbers,
 * and that an unknown type gives an empty map and a logged warning.
 */
package kd.bos.message.utils;

import static kd.bos.message.Records.locale;
import static kd.bos.message.Records.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.message.Records;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class MessageUtilsTemplateTest {

    @Test
    public void templatesByNumberAndByTypeChannelSceneEntity() {
        Records.login("tpl");
        // msgscene holds a comma list of scenes ("default,urge"); the scene lookups below are
        // matched against its entries, and commonlang zh_CN is carried into the localized result.
        DynamicObject tpl = save("msg_template", "number", "tpl1", "msgtype", "message", "msgchannel", "email",
                "msgscene", "default,urge", "msgentity", "wf_task", "msgtemplate", locale("您好"), "bizplugin", "p1",
                "commonlang", "zh_CN");

        // The map built from the number carries tplNumber and bizPlugin taken from the saved
        // number and bizplugin fields.
        Map<String, Object> byNumber = MessageUtils.getMessageTemplateLocalByNumber("tpl1");
        assertEquals("tpl1", byNumber.get("tplNumber"));
        assertEquals("p1", byNumber.get("bizPlugin"));
        // With no number, type message and channel email are expected to find tpl1 whether scene
        // and entity are null or given as urge and wf_task.
        assertEquals("tpl1", MessageUtils.getMessageTemplateInfo(null, "message", "email", null, null).get("tplNumber"));
        assertEquals("tpl1", MessageUtils.getMessageTemplateInfo(null, "message", "email", "urge", "wf_task").get("tplNumber"));
        // like 匹配但不在场景列表中
        assertEquals(Collections.emptyMap(), MessageUtils.getMessageTemplateInfo(null, "message", "email", "rge", "wf_task"));
        // 传阅类型没有模板时用消息类型的模板
        assertEquals("tpl1", MessageUtils.getMessageTemplateInfo(null, "circulate", "email", "urge", "wf_task").get("tplNumber"));
        // The localized form returns a list; its first entry holds the zh_CN template text and
        // also the template's commonlang value under the key commonlang.
        List<ILocaleString> locales = MessageUtils.getMessageTemplateLocale(null, "message", "email", "urge", "wf_task");
        assertEquals("您好", locales.get(0).getLocaleValue());
        assertEquals("zh_CN", locales.get(0).get("commonlang"));

        // A null message type, or a number that matches nothing, gives an empty map or empty list
        // rather than null.
        assertEquals(Collections.emptyMap(), MessageUtils.getMessageTemplateInfo(null, null, "email", null, null));
        assertEquals(Collections.emptyMap(), MessageUtils.getMessageTemplateLocalByNumber("nosuch"));
        assertTrue(MessageUtils.getMessageTemplateLocale("nosuch", null, null, null, null).isEmpty());

        // 已缓存的模板不再读库
        tpl.set("msgtemplate", locale("已修改"));
        // The stored record now holds 已修改, yet the number lookup and the circulate lookup with
        // scene default (which falls back to the message template, as default is in its scene
        // list) both still expect 您好.
        SaveServiceHelper.save(new DynamicObject[] { tpl });
        assertEquals("您好", MessageUtils.getMessageTemplateLocale("tpl1", null, null, null, null).get(0).getLocaleValue());
        assertEquals("您好", MessageUtils.getMessageTemplateLocale(null, "circulate", "email", "default", null).get(0)
                .getLocaleValue());
    }

    @Test
    public void messageTypeInfoListsChannelNumbers() {
        Records.login("type");
        DynamicObject mail = save("msg_channel", "number", "mailx", "enable", Boolean.TRUE, "modifydate", new Date());
        DynamicObject sms = save("msg_channel", "number", "smsx", "enable", Boolean.TRUE, "modifydate", new Date());
        // Channel ids are assigned on save, so warn's channels field is built from them with a
        // leading comma, notice holds one id and plain has no channels field at all.
        DynamicObject type = save("msg_type", "number", "warn", "channels", "," + mail.getString("id") + "," + sms.getString("id"));
        save("msg_type", "number", "notice", "channels", mail.getString("id"));
        save("msg_type", "number", "plain");

        Map<String, Object> info = MessageUtils.getMessageTypeInfo("warn");
        // The id is read through Number.longValue so it matches the saved record's long id
        // whatever numeric type the map holds.
        assertEquals(type.getLong("id"), ((Number) info.get("id")).longValue());
        assertEquals("warn", info.get("number"));
        // The ids are expected to map to channel numbers in their stored order, joined by commas,
        // with no empty entry from the leading comma.
        assertEquals("mailx,smsx", info.get("channels"));
        // notice, whose only stored channel is mailx, is expected to give "mailx,sysnotice";
        // plain, with no channels field, gives an empty string.
        assertEquals("mailx,sysnotice", MessageUtils.getMessageTypeInfo("notice").get("channels"));
        assertEquals("", MessageUtils.getMessageTypeInfo("plain").get("channels"));
        // 查不到消息类型时记下告警
        List<String> warnings = new ArrayList<>();
        // The Log stub writes through java.util.logging under the class name, so a handler on the
        // logger named after MessageUtils collects every message it logs.
        Logger.getLogger(MessageUtils.class.getName()).addHandler(new Handler() {
            public void publish(LogRecord record) { warnings.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        assertTrue(MessageUtils.getMessageTypeInfo("nosuch").isEmpty());
        // The failed lookup is expected both to return an empty map and to log a warning
        // containing getTypeData--queryDBHasException.
        assertTrue(warnings.toString().contains("getTypeData--queryDBHasException"));
    }
}
