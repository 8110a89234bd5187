/*
 * 平台替身：平台的操作日志服务，每条日志存为内存数据服务中的一条 bos_log 记录。
 */
package kd.bos.servicehelper.log;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class LogServiceHelper {

    public static void addLog(AppLogInfo info) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bos_log");
        log.set("userid", info.getUserID());
        log.set("bizappid", info.getBizAppID());
        log.set("bizobjid", info.getBizObjID());
        log.set("orgid", info.getOrgID());
        log.set("optime", info.getOpTime());
        log.set("clienttype", info.getClientType());
        log.set("clientip", info.getClientIP());
        log.set("opname", info.getOpName());
        log.set("opdescription", info.getOpDescription());
        SaveServiceHelper.save(new DynamicObject[] { log });
    }
}
