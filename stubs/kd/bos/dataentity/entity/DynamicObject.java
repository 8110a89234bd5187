/*
 * 平台替身：平台的数据包，一个实体的一条记录。属性名不区分大小写，
 * 取值方法按平台的习惯转换类型（空长整数为 0，'1'/"1"/"true" 为真，毫秒数为日期）。
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.entity.MainEntityType;

public class DynamicObject {

    private final MainEntityType dataEntityType;

    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DynamicObject(MainEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public MainEntityType getDataEntityType() {
        return dataEntityType;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || String.valueOf(value).trim().isEmpty() ? 0L : Long.parseLong(String.valueOf(value).trim());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(String.valueOf(value)) || "true".equalsIgnoreCase(String.valueOf(value)));
    }

    public Date getDate(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return (Date) value;
    }

    public ILocaleString getLocaleString(String name) {
        return (ILocaleString) get(name);
    }

    /** 复制一条记录（多语言文本另行复制），存取数据时不共用对象 */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(dataEntityType);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof ILocaleString) {
                LocaleString locale = new LocaleString();
                locale.putAll((ILocaleString) value);
                value = locale;
            }
            copy.set(entry.getKey(), value);
        }
        return copy;
    }
}
