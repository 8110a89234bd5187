/*
 * Checks what SendMessageContext gathers from a batch of messages: enabled senders, entities,
 * message types and channels. Three messages mix an enabled sender, a disabled one and none, plus
 * null, plain and comma-padded notify types, and the message type's channels field holds a channel
 * id.
 */
package kd.bos.message;

import static kd.bos.message.Records.locale;
import static kd.bos.message.Records.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class SendMessageContextTest {

    private static MessageInfo message(Long senderId, String entity, String scene, String type, String notifyType) {
        MessageInfo message = new MessageInfo();
        message.setSenderId(senderId);
        message.setEntityNumber(entity);
        message.setTplScene(scene);
        message.setType(type);
        message.setNotifyType(notifyType);
        return message;
    }

    @Test
    public void gathersSendersEntitiesTypesAndChannels() {
        Records.login("ctx");
        // Only this enabled user is expected in the sender mapping.
        DynamicObject user = save("bos_user", "name", locale("张三"), "enable", Boolean.TRUE);
        DynamicObject disabledUser = save("bos_user", "name", locale("李四"), "enable", Boolean.FALSE);
        // Saves the workflow entities as well, since the entity mapping is expected to hold them
        // although only bill_a appears in a message.
        for (String entity : Arrays.asList("bill_a", "wf_task", "wf_hiprocinst", "wf_hitaskinst")) {
            save(entity);
        }
        DynamicObject sms = save("msg_channel", "number", "sms", "enable", Boolean.TRUE, "modifydate", new Date());
        save("msg_channel", "number", "email", "category", "email", "enable", Boolean.TRUE, "modifydate", new Date(),
                "smtphost", "localhost");
        // channels holds the sms record's id; the type mapping is expected to report the number
        // sms.
        save("msg_type", "number", "message", "channels", sms.getString("id"));

        SendMessageContext context = new SendMessageContext(Arrays.asList(
                message(user.getLong("id"), "bill_a", "taskcreate", "message", null),
                message(disabledUser.getLong("id"), null, "processend", "message", "email"),
                message(null, null, "taskcomplete", null, ",email,")));

        assertEquals(1, context.getSenderMapping().size());
        assertEquals("张三", context.getSenderMapping().get(user.getLong("id")).getLocaleValue());
        assertEquals(new HashSet<>(Arrays.asList("bill_a", "wf_task", "wf_hiprocinst", "wf_hitaskinst")),
                context.getEntityMapping().keySet());
        assertEquals("bill_a", context.getEntityMapping().get("bill_a").getName());
        assertEquals("sms", context.getTypeMapping().get("message").get("channels"));
        // sms comes only from the message type and email only from notify types, so both sources
        // feed the channel mapping; ",email," still yields email once.
        assertEquals(new HashSet<>(Arrays.asList("sms", "email")), context.getChannelMapping().keySet());
        assertNotNull(context.getChannelMapping().get("sms"));
        assertEquals("localhost", context.getChannelMapping().get("email").getSmtphost());
    }
}
