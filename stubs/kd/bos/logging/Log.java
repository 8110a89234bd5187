/*
 * 平台替身：平台的日志接口，此处经 java.util.logging 按类名写出。
 */
package kd.bos.logging;

import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void debug(String msg) {
        logger.fine(msg);
    }

    public void warn(String msg) {
        logger.warning(msg);
    }

    public void warn(String format, Object... args) {
        logger.warning(String.format(format, args));
    }
}
