/*
 * 平台替身：平台的保存服务，存入内存数据服务。
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        BusinessDataServiceHelper.store(dataEntities);
    }
}
