/*
 * 平台替身：平台的时间服务，给出本机当前时间。
 */
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {

    public static Date now() {
        return new Date();
    }
}
