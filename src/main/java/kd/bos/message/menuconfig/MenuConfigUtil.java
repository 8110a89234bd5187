/*
 * Builds the message-type menu lists shown in the message center and the personal center. Both
 * public methods read a serialized list from the message service cache. When the cache is empty
 * they rebuild it from the msg_menuconfig records or, failing those, from msg_type records. Each
 * then keeps only the entries whose flag matches its view, so both views share one cached list and
 * differ only in the filter.
 */
package kd.bos.message.menuconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.message.channel.cache.MsgServiceCacheHelper;
import kd.bos.message.utils.MessageUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MenuConfigUtil {
    /**
     * 获取个人中心显示的消息分类菜单
     */
    public static List<MessageMenuConfigObject> getPersonMenuConfig() {
        // The cache holds the complete list as JSON; filtering happens after reading, never before
        // storing.
        String msgTypes = MsgServiceCacheHelper.getMenuConfigCache();
        List<MessageMenuConfigObject> object = new ArrayList<MessageMenuConfigObject>();
        if (MessageUtils.isNotEmpty(msgTypes)) {
            object = SerializationUtils.fromJsonStringToList(msgTypes, MessageMenuConfigObject.class);
        } else {
            // Loading from the database also writes the cache, so the next call takes the
            // deserialize branch.
            object = getEnableMsgMenu();
        }
        List<MessageMenuConfigObject> re = new ArrayList<MessageMenuConfigObject>();
        // Keeps entries flagged for the personal center; an empty source list gives an empty
        // result.
        for (MessageMenuConfigObject ob : object) {
            if (ob.isPersonalcentershow()) {
                re.add(ob);
            }
        }
        return re;
    }


    /**
     * Same cache-then-load path as getPersonMenuConfig, but the filter uses the message-center
     * flag.
     */
    public static List<MessageMenuConfigObject> getMessageMenuConfig() {
        String msgTypes = MsgServiceCacheHelper.getMenuConfigCache();
        List<MessageMenuConfigObject> object = new ArrayList<MessageMenuConfigObject>();
        if (MessageUtils.isNotEmpty(msgTypes)) {
            object = SerializationUtils.fromJsonStringToList(msgTypes, MessageMenuConfigObject.class);
        } else {
            object = getEnableMsgMenu();
        }
        List<MessageMenuConfigObject> re = new ArrayList<MessageMenuConfigObject>();
        for (MessageMenuConfigObject ob : object) {
            if (ob.isMsgcentershow()) {
                re.add(ob);
            }
        }
        return re;
    }

    /**
     * Loads every msg_menuconfig record, with no filter, and converts each one to a
     * MessageMenuConfigObject. Only when there are none does it fall back to message types.
     */
    private static List<MessageMenuConfigObject> getEnableMsgMenu() {
        DynamicObject[] msgConfig = BusinessDataServiceHelper.load("msg_menuconfig",
                "msgtypeid,number,msgcentershow,personalcentershow,name,category", null);

        List<MessageMenuConfigObject> objects = new ArrayList<MessageMenuConfigObject>(msgConfig.length);
        if (msgConfig != null && msgConfig.length > 0) {

            for (int i = 0; i < msgConfig.length; i++) {
                MessageMenuConfigObject messageMenuConfigObject = new MessageMenuConfigObject();
                // The name is copied entry by entry into a concrete LocaleString because the
                // setter takes that type; a null name becomes an empty LocaleString.
                ILocaleString localeStrings=msgConfig[i].getLocaleString("name");
                LocaleString localeString=new LocaleString();
                if (localeStrings!=null) {
                    for(Map.Entry<String, String> entry :localeStrings.entrySet()){
                        localeString.put(entry.getKey(), entry.getValue());
                    }
                }
                messageMenuConfigObject.setName(localeString);
                messageMenuConfigObject.setNumber(msgConfig[i].getString("number"));
                messageMenuConfigObject.setMsgtypeid(msgConfig[i].getLong("msgtypeid"));
                messageMenuConfigObject.setMsgcentershow(msgConfig[i].getBoolean("msgcentershow"));
                messageMenuConfigObject.setPersonalcentershow(msgConfig[i].getBoolean("personalcentershow"));
                messageMenuConfigObject.setCategory(msgConfig[i].getString("category"));
                objects.add(messageMenuConfigObject);
            }

        } else {
            // Fallback: every message type except number "task" becomes a menu entry shown in both
            // centers. Category is never set here, so it stays null.
            DynamicObject[] msgTypeConfig = BusinessDataServiceHelper.load("msg_type", "id,number,name",
                    new QFilter[] {new QFilter("number", "!=", "task")});
            for (int i = 0; i < msgTypeConfig.length; i++) {
                MessageMenuConfigObject messageMenuConfigObject = new MessageMenuConfigObject();
                ILocaleString localeStrings=msgTypeConfig[i].getLocaleString("name");
                LocaleString localeString=new LocaleString();
                if (localeStrings!=null) {
                    for(Map.Entry<String, String> entry :localeStrings.entrySet()){
                        localeString.put(entry.getKey(), entry.getValue());
                    }
                }
                messageMenuConfigObject.setName(localeString);
                messageMenuConfigObject.setNumber(msgTypeConfig[i].getString("number"));
                messageMenuConfigObject.setMsgtypeid(msgTypeConfig[i].getLong("id"));
                messageMenuConfigObject.setMsgcentershow(true);
                messageMenuConfigObject.setPersonalcentershow(true);
                objects.add(messageMenuConfigObject);
            }
        }
         // Stores whichever list was built, from either branch, as the shared cache value for both
         // public methods.
         MsgServiceCacheHelper.putMenuConfigCache(SerializationUtils.toJsonString(objects));
        return objects;
    }

}
