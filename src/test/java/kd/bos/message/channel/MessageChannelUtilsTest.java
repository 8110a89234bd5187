/*
 * Tests channel lookups in MessageChannelUtils, each test under its own account: the hash tag,
 * cached channel config, retry settings and email-channel checks. The hash tag changes only when
 * updateMsgChannelTagKeyInCache recomputes it, and cached configs stay stale until then. Channels
 * saved through MessageUtils.updateChannelData are visible at once.
 */
package kd.bos.message.channel;

import static kd.bos.message.Records.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.message.Records;
import kd.bos.message.SendMessageContext;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.message.utils.MessageUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageChannelUtilsTest {

    /**
     * Builds the smallest map updateChannelData accepts; number, name and modifydate are required,
     * as MessageUtilsChannelTest shows.
     */
    private static Map<String, Object> channelParam(String number, String category) {
        Map<String, Object> param = new HashMap<>();
        param.put("number", number);
        param.put("name", number);
        param.put("category", category);
        param.put("enable", Boolean.TRUE);
        param.put("createDate", new Date());
        param.put("modifydate", new Date());
        return param;
    }

    @Test
    public void hashTagFollowsEnabledChannelsAndCanBeCleared() {
        Records.login("tag");
        String before = MessageChannelUtils.updateMsgChannelTagKeyInCache();
        // A disabled channel, even with a new modify date, leaves the recomputed tag unchanged.
        save("msg_channel", "number", "tagoff", "enable", Boolean.FALSE, "modifydate", new Date(1000L));
        assertEquals(before, MessageChannelUtils.updateMsgChannelTagKeyInCache());

        save("msg_channel", "number", "tagon", "enable", Boolean.TRUE, "modifydate", new Date(2000L));
        // Saving an enabled channel does not move the cached tag by itself; only the next update
        // call recomputes it.
        assertEquals(before, MessageChannelUtils.getMessageChannelHashTag("tag"));
        String after = MessageChannelUtils.updateMsgChannelTagKeyInCache();
        assertNotEquals(before, after);
        assertNotEquals("nohashtag", after);
        assertEquals(after, MessageChannelUtils.getMessageChannelHashTag("tag"));

        MessageChannelUtils.clearMsgChannelTagKeyInCache();
        // After clearing, the tag reads as the literal nohashtag, which the computed tag above was
        // checked not to equal.
        assertEquals("nohashtag", MessageChannelUtils.getMessageChannelHashTag("tag"));
    }

    @Test
    public void channelConfigServesEnabledChannelsUntilHashTagChanges() {
        Records.login("cfg");
        DynamicObject channel = save("msg_channel", "number", "cfgon", "enable", Boolean.TRUE,
                "modifydate", new Date(1000L), "smtphost", "h1");
        save("msg_channel", "number", "cfgoff", "enable", Boolean.FALSE, "modifydate", new Date(1000L));
        // The first lookup loads from the database and caches under the current tag.
        assertEquals("h1", MessageChannelUtils.getChannelConfig("cfgon").getSmtphost());
        assertTrue(MessageChannelUtils.isEnable("cfgon"));
        assertNull(MessageChannelUtils.getChannelConfig("cfgoff"));
        assertFalse(MessageChannelUtils.isEnable("cfgoff"));
        assertFalse(MessageChannelUtils.isEnable("cfgnone"));
        // An empty number gives null, like an unknown one.
        assertNull(MessageChannelUtils.getChannelConfig(""));

        DynamicObject saved = BusinessDataServiceHelper.loadSingle(channel.get("id"), "msg_channel");
        saved.set("smtphost", "h2");
        saved.set("modifydate", new Date(3000L));
        SaveServiceHelper.save(new DynamicObject[] { saved });
        // The database now holds h2, but the cached copy still matches the tag, so h1 is served.
        assertEquals("h1", MessageChannelUtils.getChannelConfig("cfgon").getSmtphost());
        MessageChannelUtils.updateMsgChannelTagKeyInCache();
        // The new tag no longer matches the cached copy, so the lookup reloads and returns h2.
        assertEquals("h2", MessageChannelUtils.getChannelConfig("cfgon").getSmtphost());
    }

    @Test
    public void retryConfigComesFromSavedChannel() {
        Records.login("retry");
        Map<String, Object> param = channelParam("retry1", "sms");
        param.put("timeStep", 5);
        param.put("retries", 3);
        MessageUtils.updateChannelData(param);
        Map<String, Object> retry = MessageChannelUtils.getChannelRetryConfig("retry1");
        // Keys come back lower-case: timeStep is returned as timestep.
        assertEquals(5, retry.get("timestep"));
        assertEquals(3, retry.get("retries"));
        // A channel with no record gives null, not an empty map.
        assertNull(MessageChannelUtils.getChannelRetryConfig("retrynone"));
    }

    @Test
    public void emailChannelsByNumberCategoryContextAndInfo() {
        Records.login("mail");
        // email counts as an email channel by number alone, with no record saved in this account.
        assertTrue(MessageChannelUtils.isEmailChannel("email"));
        save("msg_channel", "number", "mail2", "category", "email", "enable", Boolean.TRUE, "modifydate", new Date());
        save("msg_channel", "number", "sms2", "category", "sms", "enable", Boolean.TRUE, "modifydate", new Date());
        save("msg_channel", "number", "mcenter", "category", "email", "enable", Boolean.TRUE, "modifydate", new Date());
        assertTrue(MessageChannelUtils.isEmailChannel("mail2"));
        assertFalse(MessageChannelUtils.isEmailChannel("sms2"));
        // mcenter is not an email channel even with category email, so its number outweighs the
        // category.
        assertFalse(MessageChannelUtils.isEmailChannel("mcenter"));

        MessageInfo message = new MessageInfo();
        message.setNotifyType("mail2,mcenter");
        SendMessageContext context = new SendMessageContext(Collections.singletonList(message));
        assertTrue(MessageChannelUtils.isEmailChannel("mail2", context));
        assertFalse(MessageChannelUtils.isEmailChannel("mcenter", context));
        // With a null context the answer is false even for a channel saved with category email.
        assertFalse(MessageChannelUtils.isEmailChannel("mail2", (SendMessageContext) null));
        MsgChannelInfo info = new MsgChannelInfo();
        info.setCategory("email");
        // Given the info, only its category is checked, so any number passes.
        assertTrue(MessageChannelUtils.isEmailChannel("other", info));

        // Empty parts from leading or trailing commas are skipped, while an empty string names no
        // channel and gives false.
        assertTrue(MessageChannelUtils.isOnlyEmailChannel(",email,mail2,"));
        assertFalse(MessageChannelUtils.isOnlyEmailChannel("email,sms2"));
        assertFalse(MessageChannelUtils.isOnlyEmailChannel(""));

        // 保存后立即按新类别判断
        MessageUtils.updateChannelData(channelParam("mail4", "sms"));
        assertFalse(MessageChannelUtils.isEmailChannel("mail4"));
        // Saving the same number again switches the category, and the next check sees email
        // without a tag update.
        MessageUtils.updateChannelData(channelParam("mail4", "email"));
        assertTrue(MessageChannelUtils.isEmailChannel("mail4"));
    }
}
