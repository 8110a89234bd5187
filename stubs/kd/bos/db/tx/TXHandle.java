/*
 * 平台替身：平台的事务句柄。内存数据服务没有事务，句柄只记下回滚标记，关闭时不做任何回滚。
 */
package kd.bos.db.tx;

public class TXHandle {

    private boolean rollback;

    TXHandle() {
    }

    public void markRollback() {
        rollback = true;
    }

    public void close() {
        // 内存数据服务没有可提交或回滚的事务
    }
}
