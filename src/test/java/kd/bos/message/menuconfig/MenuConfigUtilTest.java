/*
 * Tests how MenuConfigUtil builds the message-center and personal-center menus. Without
 * msg_menuconfig records the menus are the message types except task; once built, an account's
 * menus come from cache, so records saved later show only under another account.
 */
package kd.bos.message.menuconfig;

import static kd.bos.message.Records.locale;
import static kd.bos.message.Records.save;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.message.Records;

public class MenuConfigUtilTest {

    private static List<String> numbers(List<MessageMenuConfigObject> menus) {
        List<String> numbers = new ArrayList<>();
        for (MessageMenuConfigObject menu : menus) {
            numbers.add(menu.getNumber());
        }
        return numbers;
    }

    @Test
    public void menusComeFromMenuConfigOrMessageTypesAndAreCached() {
        // 没有菜单配置时取除 task 以外的消息类型
        Records.login("menu1");
        save("msg_type", "number", "task", "name", locale("任务"));
        save("msg_type", "number", "notice", "name", locale("公告"));
        // The menu name comes from the message type's locale name.
        List<MessageMenuConfigObject> person = MenuConfigUtil.getPersonMenuConfig();
        assertEquals(Arrays.asList("notice"), numbers(person));
        assertEquals("公告", person.get(0).getName().getLocaleValue());

        save("msg_menuconfig", "number", "center", "msgcentershow", Boolean.TRUE, "personalcentershow", Boolean.FALSE,
                "msgtypeid", 7L, "name", locale("消息中心"), "category", "c1");
        // Show flags are accepted both as Booleans and as the strings 0 and 1.
        save("msg_menuconfig", "number", "person", "msgcentershow", "0", "personalcentershow", "1");
        // 第二次从缓存取
        assertEquals(Arrays.asList("notice"), numbers(MenuConfigUtil.getMessageMenuConfig()));

        // The records were saved while logged in as menu1, yet menu2 has no cached menu and reads
        // them: center for the message center, person for the personal center.
        Records.login("menu2");
        List<MessageMenuConfigObject> center = MenuConfigUtil.getMessageMenuConfig();
        assertEquals(Arrays.asList("center"), numbers(center));
        assertEquals(Long.valueOf(7L), center.get(0).getMsgtypeid());
        assertEquals("c1", center.get(0).getCategory());
        assertEquals("消息中心", center.get(0).getName().getLocaleValue());
        assertEquals(Arrays.asList("person"), numbers(MenuConfigUtil.getPersonMenuConfig()));
    }
}
