/*
 * 平台替身：平台的日志工厂，按类名给出 Log。
 */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getName());
    }
}
