/*
 * Wraps fastjson. Two methods parse JSON text into an instance or a list of a given class.
 * toJsonString writes an object back to JSON with a fixed date pattern and the serializer settings
 * below. getJsonStringValue reads one top-level property of a JSON object as a string.
 */
package cn.torsalio.kindergarten.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

/**
 * json工具类
 */
public class JsonUtils {

    private static final Feature[] DEFAULT_PARSER_FEATURES = {
            Feature.AutoCloseSource,
            Feature.InternFieldNames,
            Feature.UseBigDecimal,
            Feature.AllowUnQuotedFieldNames,
            Feature.AllowSingleQuotes,
            Feature.AllowArbitraryCommas,
            Feature.SortFeidFastMatch,
            Feature.IgnoreNotMatch
    };

    /**
     * Every toJsonString call writes fields sorted and with quoted names, and keeps map entries
     * with null values. Null lists are written as [], null numbers as 0, null booleans as false
     * and null strings as "".
     */
    private static final SerializerFeature[] DEFAULT_SERIALIZER_FEATURES = {
            SerializerFeature.QuoteFieldNames,
            SerializerFeature.SkipTransientField,
            SerializerFeature.WriteEnumUsingToString,
            SerializerFeature.SortField,
            SerializerFeature.WriteMapNullValue,
            SerializerFeature.WriteNullListAsEmpty,
            SerializerFeature.WriteNullNumberAsZero,
            SerializerFeature.WriteNullBooleanAsFalse,
            SerializerFeature.WriteNullStringAsEmpty
    };

    /**
     * 将json数据转成对象
     *
     * @param text
     * @return
     */
    public static <T> T parseObject(String text, Class<T> clazz) {
        // An empty feature array is passed, so only fastjson's own default parser features apply.
        return JSON.parseObject(text, clazz, new Feature[0]);
    }


    /**
     * 将json数据转成对象列表
     *
     * @param text
     * @return
     */
    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }

    /**
     * 将对象转成json数据
     * date转成yyyy-MM-dd HH:mm:ss
     *
     * @param object
     * @return
     */
    public static String toJsonString(Object object) {
        // Date values are written with the pattern given here, not as timestamps.
        return JSON.toJSONStringWithDateFormat(
                object, "yyyy-MM-dd HH:mm:ss", DEFAULT_SERIALIZER_FEATURES);
    }

    /**
     * 从json字符串中获取指定属性值
     *
     * @param jsonStr json字符串
     * @param prop    属性
     * @return
     */
    public static String getJsonStringValue(String jsonStr, String prop) {
        // The text must be a JSON object; getString returns the property converted to a string, or
        // null when it is absent.
        JSONObject o = JSON.parseObject(jsonStr);
        return o.getString(prop);
    }

}
