/*
 * 平台替身：平台的查询条件，此处在内存记录上判断。支持 =、!=、in（值为集合）、like（% 通配）；
 * 值按文本比较，布尔值为 "1"/"0"。
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** 记录是否满足条件 */
    public boolean matches(DynamicObject record) {
        String actual = text(record.get(property));
        switch (cp) {
            case "=":
                return Objects.equals(actual, text(value));
            case "!=":
                return !Objects.equals(actual, text(value));
            case "in":
                for (Object item : (Collection<?>) value) {
                    if (Objects.equals(actual, text(item))) {
                        return true;
                    }
                }
                return false;
            case "like":
                String regex = ("\\Q" + text(value) + "\\E").replace("%", "\\E.*\\Q");
                return actual != null && Pattern.compile(regex, Pattern.DOTALL).matcher(actual).matches();
            default:
                throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
    }

    private static String text(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value == null ? null : String.valueOf(value);
    }
}
