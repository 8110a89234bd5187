/*
 * Tests that MsgChannelInfo keeps SMS provider settings as keys inside its mobileappconfig JSON
 * and keeps config only when it is JSON.
 */
package kd.bos.message.channel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

public class MsgChannelInfoTest {

    @Test
    public void smsSettingsLiveInsideMobileAppConfig() {
        MsgChannelInfo info = new MsgChannelInfo();
        info.setMobileappconfig("{\"appid\":\"a1\"}");
        info.setSmsProvider("weigoutong");
        info.setWeiGouTongSmsApiUrl("http://localhost/sms");
        info.setWeiGouTongClientId("c1");
        info.setWeiGouTongClientSecret("s1");
        info.setWeiGouTongExtNo("01");
        assertEquals("weigoutong", info.getSmsProvider());
        assertEquals("http://localhost/sms", info.getWeiGouTongSmsApiUrl());
        assertEquals("c1", info.getWeiGouTongClientId());
        assertEquals("s1", info.getWeiGouTongClientSecret());
        assertEquals("01", info.getWeiGouTongExtNo());
        JSONObject config = JSONObject.parseObject(info.getMobileappconfig());
        assertEquals("a1", config.getString("appid"));
        // Existing keys such as appid survive, and the provider goes under the lower-case key
        // smsprovider.
        assertEquals("weigoutong", config.getString("smsprovider"));

        // 没有应用配置时从空配置写入；配置无法解析时保持原样
        MsgChannelInfo empty = new MsgChannelInfo();
        empty.setSmsProvider("weigoutong");
        assertEquals("weigoutong", empty.getSmsProvider());
        info.setMobileappconfig("not json");
        info.setSmsProvider("other");
        // The write into unparsable config neither throws nor changes the text.
        assertEquals("not json", info.getMobileappconfig());
    }

    @Test
    public void configMustBeJson() {
        MsgChannelInfo info = new MsgChannelInfo();
        info.setConfig("{\"retries\":1}");
        assertEquals("{\"retries\":1}", info.getConfig());
        info.setConfig("not json");
        // After non-JSON is set, getConfig returns null, so the earlier valid value is gone too.
        assertNull(info.getConfig());
    }
}
