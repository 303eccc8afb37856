/*
 * Converts between JSON text and Java objects with Gson, building a default-configured Gson
 * instance on every call. fromJsonNoThrow wraps the throwing parse and returns null on failure.
 * The three-argument fromJson builds on fromJsonNoThrow and substitutes a default value.
 */
package me.galrara.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class JSONUtils {

    private static Gson createGson() {
        return new GsonBuilder().create();
    }

    public static <T> T fromJson(String json, Type typeOfT) throws JsonSyntaxException {
        Gson gson = createGson();
        return gson.fromJson(json, typeOfT);
    }

    /**
     * This method never throws exceptions.
     */
    public static <T> T fromJson(String jsonString, Type typeOfT, T defValue) {
        // The default also replaces a parse that succeeds but yields null, such as for a null
        // string or the JSON literal null.
        T result = JSONUtils.fromJsonNoThrow(jsonString, typeOfT);
        return result != null ? result : defValue;
    }

    /**
     * This method never throws exceptions.
     */
    public static <T> T fromJsonNoThrow(String jsonString, Type typeOfT) {
        T result = null;
        try {
            result = fromJson(jsonString, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> String toJson(T src) {
        Gson gson = createGson();
        return gson.toJson(src);
    }

    /**
     * The explicit type keeps generic parameters, such as a List's element type, that the runtime
     * class of src cannot carry.
     */
    public static <T> String toJson(T src, Type typeOfT) {
        Gson gson = createGson();
        return gson.toJson(src, typeOfT);
    }

}
