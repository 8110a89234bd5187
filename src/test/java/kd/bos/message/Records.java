/*
 * Test helpers that log a user in by filling the request context and save records built from
 * property values.
 */
package kd.bos.message;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 测试数据：像平台的调用方一样登录并保存记录
 */
public class Records {

    public static void login(String accountId) {
        RequestContext.get().setAccountId(accountId);
        // The user id is fixed at 42, which the operate-log test expects to find in bos_log.
        RequestContext.get().setUserId("42");
    }

    // 属性名、属性值交替给出
    public static DynamicObject save(String entity, Object... properties) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        // Properties must come as name and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at the last name, and each name must be a String or the
        // cast fails.
        for (int i = 0; i < properties.length; i += 2) {
            record.set((String) properties[i], properties[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] { record });
        // Callers read the saved id from the returned record, as in user.getLong("id").
        return record;
    }

    public static LocaleString locale(String zhCN) {
        LocaleString text = new LocaleString();
        text.setLocaleValue_zh_CN(zhCN);
        return text;
    }
}
