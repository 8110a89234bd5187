/*
 * 平台替身：平台的 JSON 序列化工具，交给 fastjson 按字段读写，空值照写。
 */
package kd.bos.dataentity.serialization;

import java.lang.reflect.Type;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;

public class SerializationUtils {

    private static final SerializeConfig SERIALIZE_CONFIG = new SerializeConfig(true);

    private static final ParserConfig PARSER_CONFIG = new ParserConfig(true);

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj, SERIALIZE_CONFIG, SerializerFeature.WriteMapNullValue);
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz, PARSER_CONFIG);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> clazz) {
        return JSON.parseObject(json, new ParameterizedTypeImpl(new Type[] { clazz }, null, List.class),
                PARSER_CONFIG);
    }
}
