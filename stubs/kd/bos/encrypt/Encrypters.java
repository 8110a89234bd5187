/*
 * 平台替身：平台的加密工具，此处把文本写成 "d@f*g:" 前缀加 Base64。
 */
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Encrypters {

    public static String encode(String text) {
        return "d@f*g:" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
