/*
 * 平台替身：平台的业务数据服务，此处是按实体存放记录的内存库。
 * 读出和存入的都是副本；字段列表不做裁剪，返回整条记录。
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, List<DynamicObject>> STORE = new ConcurrentHashMap<>();

    private static final AtomicLong IDS = new AtomicLong(100000L);

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.register(entity));
    }

    public static synchronized DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : STORE.getOrDefault(entity, new ArrayList<>())) {
            boolean matched = true;
            for (int i = 0; filters != null && i < filters.length && matched; i++) {
                matched = filters[i].matches(record);
            }
            if (matched) {
                result.add(record.copy());
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        DynamicObject[] records = load(entity, fields, filters);
        return records.length == 0 ? null : records[0];
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(entity, "id", new QFilter[] { new QFilter("id", "=", pk) });
    }

    /** 存入记录的副本：没有 id 的记录取新 id，同 id 的记录被替换（SaveServiceHelper 调用） */
    public static synchronized void store(DynamicObject[] records) {
        for (DynamicObject record : records) {
            if (record.getLong("id") == 0L) {
                record.set("id", IDS.incrementAndGet());
            }
            List<DynamicObject> list = STORE.computeIfAbsent(record.getDataEntityType().getName(), k -> new ArrayList<>());
            int index = 0;
            while (index < list.size() && !Objects.equals(list.get(index).getString("id"), record.getString("id"))) {
                index++;
            }
            if (index < list.size()) {
                list.set(index, record.copy());
            } else {
                list.add(record.copy());
            }
        }
    }
}
