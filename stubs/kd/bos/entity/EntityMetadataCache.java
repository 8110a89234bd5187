/*
 * 平台替身：平台的元数据缓存；只知道内存数据服务建过记录的实体。
 */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            throw new IllegalArgumentException("entity not found: " + name);
        }
        return type;
    }

    /** 登记一个实体（内存数据服务建记录时调用） */
    public static MainEntityType register(String name) {
        return TYPES.computeIfAbsent(name, MainEntityType::new);
    }
}
