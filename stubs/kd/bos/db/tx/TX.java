/*
 * 平台替身：平台的事务入口。内存数据服务没有事务，只给出记录回滚标记的句柄。
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
