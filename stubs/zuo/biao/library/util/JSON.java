// Stand-in for ZBLibrary's JSON: fastjson calls that return null instead of throwing.
package zuo.biao.library.util;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class JSON {

    /** @return the parsed object, or null for null, empty or bad input */
    public static JSONObject parseObject(String json) {
        try {
            return com.alibaba.fastjson.JSON.parseObject(json);
        } catch (Exception e) {
            android.util.Log.w("JSON", "parseObject: " + e.getMessage());
            return null;
        }
    }

    public static <T> T parseObject(JSONObject object, Class<T> clazz) {
        try {
            return object == null ? null : com.alibaba.fastjson.JSON.toJavaObject(object, clazz);
        } catch (Exception e) {
            android.util.Log.w("JSON", "parseObject: " + e.getMessage());
            return null;
        }
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return com.alibaba.fastjson.JSON.parseObject(json, clazz);
        } catch (Exception e) {
            android.util.Log.w("JSON", "parseObject: " + e.getMessage());
            return null;
        }
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        try {
            return com.alibaba.fastjson.JSON.parseArray(json, clazz);
        } catch (Exception e) {
            android.util.Log.w("JSON", "parseArray: " + e.getMessage());
            return null;
        }
    }

    public static String toJSONString(Object object) {
        try {
            return com.alibaba.fastjson.JSON.toJSONString(object);
        } catch (Exception e) {
            android.util.Log.w("JSON", "toJSONString: " + e.getMessage());
            return null;
        }
    }
}
