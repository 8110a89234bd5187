/*
 * 平台替身：平台的多语言资源管理；没有资源包，给出原文。
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project) {
        return text;
    }
}
