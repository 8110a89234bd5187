/*
 * Tests MessageUtils channel maintenance: operate logs, saving channels from a parameter map,
 * required fields, enabling one of three related channels, and removing a channel from message
 * types. Each test logs in under its own account, and the cache checks show which calls refresh
 * the channel and message-type caches and which leave them stale.
 */
package kd.bos.message.utils;

import static kd.bos.message.Records.locale;
import static kd.bos.message.Records.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.message.Records;
import kd.bos.message.channel.MessageChannelUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MessageUtilsChannelTest {

    /**
     * Fixed ids for the three related channel records, used to save them and load them again by
     * id.
     */
    private static final long YUNZHIJIA = 475756772099906560L;
    private static final long YUNZHIJIA_ECO = 788906877554546688L;
    private static final long YUNZHIJIA_UP = 1010798510410329088L;

    /**
     * Keys use camel case such as smtpHost and fromUserName, while the saved record uses
     * lower-case fields such as fromusername.
     */
    private static Map<String, Object> emailParam() {
        Map<String, Object> param = new HashMap<>();
        param.put("number", "email");
        param.put("name", "邮件");
        param.put("category", "email");
        param.put("enable", Boolean.TRUE);
        param.put("createDate", new Date());
        param.put("modifydate", new Date());
        param.put("smtpHost", "localhost");
        param.put("smtpPort", "25");
        param.put("userName", "sender");
        param.put("password", "secret");
        param.put("fromAccount", "sender@localhost");
        param.put("fromUserName", "通知");
        return param;
    }

    private static DynamicObject loadChannel(String number) {
        return BusinessDataServiceHelper.loadSingle("msg_channel", "id", new QFilter[] { new QFilter("number", "=", number) });
    }

    @Test
    public void operateLogKeepsContextUserAndForm() {
        Records.login("log");
        RequestContext.get().setOrgId(7L);
        // The log row takes user 42 from login and org 7 from the context, not from the arguments.
        MessageUtils.addOperateLog("form_x", "op", "desc");
        DynamicObject[] logs = BusinessDataServiceHelper.load("bos_log", "id",
                new QFilter[] { new QFilter("bizobjid", "=", "form_x") });
        assertEquals(1, logs.length);
        assertEquals(42L, logs[0].getLong("userid"));
        assertEquals(7L, logs[0].getLong("orgid"));
        assertEquals("op", logs[0].getString("opname"));
        assertEquals("desc", logs[0].getString("opdescription"));
    }

    @Test
    public void updateChannelDataSavesEmailChannelAndEncodesPasswordOnce() {
        Records.login("save");
        Map<String, Object> result = MessageUtils.updateChannelData(emailParam());
        assertEquals(Boolean.TRUE, result.get("result"));
        assertEquals("0", result.get("code"));
        DynamicObject channel = loadChannel("email");
        String encoded = channel.getString("password");
        // The stored password is this fixed encoded form, not the plain text that was submitted.
        assertEquals("d@f*g:c2VjcmV0", encoded);
        assertEquals("通知", channel.getLocaleString("fromusername").getLocaleValue());
        assertEquals("邮件", channel.getLocaleString("name").getLocaleValue());
        assertEquals("localhost", MessageChannelUtils.getChannelConfig("email").getSmtphost());

        Map<String, Object> again = emailParam();
        // Resubmitting the already encoded value must leave it as is rather than encode it a
        // second time.
        again.put("password", encoded);
        again.put("enable", Boolean.FALSE);
        // The same number updates the existing record, so one row remains, and disabling removes
        // it from the channel cache at once.
        MessageUtils.updateChannelData(again);
        assertEquals(encoded, loadChannel("email").getString("password"));
        assertEquals(1, BusinessDataServiceHelper.load("msg_channel", "id",
                new QFilter[] { new QFilter("number", "=", "email") }).length);
        assertNull(MessageChannelUtils.getChannelConfig("email"));
    }

    @Test
    public void updateChannelDataRejectsMissingFields() {
        Records.login("check");
        for (String field : new String[] { "number", "name", "modifydate" }) {
            Map<String, Object> param = emailParam();
            param.remove(field);
            Map<String, Object> result = MessageUtils.updateChannelData(param);
            assertEquals(Boolean.FALSE, result.get("result"));
            assertEquals("400", result.get("code"));
            // Example: removing name gives result false, code 400 and a description ending in
            // name.
            assertTrue(((String) result.get("description")).endsWith(field));
        }
        Map<String, Object> param = emailParam();
        // A blank host fails the same way as a missing field.
        param.put("smtpHost", " ");
        Map<String, Object> result = MessageUtils.updateChannelData(param);
        assertEquals(Boolean.FALSE, result.get("result"));
        assertEquals("400", result.get("code"));
    }

    @Test
    public void enablingOneYunzhijiaChannelDisablesTheOthers() {
        Records.login("yzj");
        String[] numbers = { "yunzhijia", "yunzhijiaeco", "yunzhijiaup" };
        long[] ids = { YUNZHIJIA, YUNZHIJIA_ECO, YUNZHIJIA_UP };
        for (int i = 0; i < ids.length; i++) {
            save("msg_channel", "id", ids[i], "number", numbers[i], "name", locale(numbers[i]),
                    "enable", Boolean.TRUE, "modifydate", new Date());
        }
        // Enabling one of the three disables the other two, and a disabled one then reads as null
        // from the cache.
        MessageUtils.wrapYunzhijiaChannel(null, "yunzhijiaeco");
        assertFalse(BusinessDataServiceHelper.loadSingle(YUNZHIJIA, "msg_channel").getBoolean("enable"));
        assertFalse(BusinessDataServiceHelper.loadSingle(YUNZHIJIA_UP, "msg_channel").getBoolean("enable"));
        assertTrue(BusinessDataServiceHelper.loadSingle(YUNZHIJIA_ECO, "msg_channel").getBoolean("enable"));
        assertNull(MessageChannelUtils.getChannelConfig("yunzhijia"));

        // setEnable returns false for the channel already enabled above and true for one it
        // switches on; an unknown id throws RuntimeException.
        assertFalse(MessageUtils.setEnable(YUNZHIJIA_ECO, true));
        assertTrue(MessageUtils.setEnable(YUNZHIJIA, true));
        assertNotNull(MessageChannelUtils.getChannelConfig("yunzhijia"));
        assertThrows(RuntimeException.class, () -> MessageUtils.setEnable(1L, true));
    }

    @Test
    public void removedChannelLeavesMessageTypesAndTheirCache() {
        Records.login("remove");
        DynamicObject kept = save("msg_channel", "number", "rc1", "name", locale("渠道一"), "enable", Boolean.TRUE,
                "modifydate", new Date());
        DynamicObject removed = save("msg_channel", "number", "rc2", "name", locale("渠道二"), "enable", Boolean.TRUE,
                "modifydate", new Date());
        DynamicObject type = save("msg_type", "number", "rtype", "channels",
                kept.getString("id") + "," + removed.getString("id"), "channelname", locale("渠道一,渠道二"));
        // Type info reports the channel numbers rc1,rc2 although the record stores ids.
        assertEquals("rc1,rc2", MessageUtils.getMessageTypeInfo("rtype").get("channels"));

        MessageUtils.setEnable(removed.get("id"), false);
        // Returns the ids of the message types it changed, and the stored channels and channelname
        // lose the removed entry.
        assertEquals(Collections.singletonList(type.get("id")),
                MessageUtils.removeChannelInMsgType(removed.get("id"), "渠道二"));
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(type.get("id"), "msg_type");
        assertEquals(kept.getString("id"), saved.getString("channels"));
        assertEquals("渠道一", saved.getLocaleString("channelname").getLocaleValue());
        // The cached type info still lists rc2 until updateChannelsOfTypeInCache rewrites it.
        assertEquals("rc1,rc2", MessageUtils.getMessageTypeInfo("rtype").get("channels"));

        MessageUtils.updateChannelsOfTypeInCache(type.get("id"));
        assertEquals("rc1", MessageUtils.getMessageTypeInfo("rtype").get("channels"));
    }
}
