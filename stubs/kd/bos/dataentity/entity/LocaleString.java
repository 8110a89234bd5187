/*
 * 平台替身：平台的多语言文本实现，语言编码 zh_CN、zh_TW。
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    private static final String ZH_CN = "zh_CN";
    private static final String ZH_TW = "zh_TW";

    @Override
    public String getItem(String lang) {
        return get(lang);
    }

    @Override
    public void setItem(String lang, String value) {
        put(lang, value);
    }

    @Override
    public String getLocaleValue() {
        return get(ZH_CN);
    }

    @Override
    public void setLocaleValue_zh_CN(String value) {
        put(ZH_CN, value);
    }

    @Override
    public void setLocaleValue_zh_TW(String value) {
        put(ZH_TW, value);
    }
}
