/*
 * 平台替身：平台的多语言文本，语言编码到文本的映射。
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    String getItem(String lang);

    void setItem(String lang, String value);

    /** 当前语言（此处为简体中文）的文本 */
    String getLocaleValue();

    void setLocaleValue_zh_CN(String value);

    void setLocaleValue_zh_TW(String value);
}
