/*
 * Converts a Retrofit response body into T with Gson by first parsing the whole body into a JSON
 * tree. If the root is an object whose "error_code" is a JSON number, it throws a RequestException
 * built from that code and the "error" and "request" strings instead of mapping the body.
 * Otherwise the tree is mapped through the TypeAdapter, and a null result is swapped for the
 * adapter's reading of an empty object. The body is closed on every path, including when parsing
 * or mapping throws.
 */
package me.galrara.httpservice;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class GsonResponseBodyConverterCompat<T> implements Converter<ResponseBody, T> {

    private static final String TAG = "GsonResponseBodyConverterCompat";

    public static final String EMPTY_STRING = "";

    private final Gson gson;

    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverterCompat(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            JsonElement rootNode = new JsonParser().parse(jsonReader);
            // 只需判断 error_code 字段的值不为null，且为数字，则判为异常。
            // 此时，根节点一定是 JsonObject。
            if (rootNode instanceof JsonObject) {
                final JsonElement errorCodeNode = ((JsonObject)rootNode).get("error_code");
                // Only a numeric primitive counts: {"error_code": 17} throws, while {"error_code":
                // "17"} or {"error_code": null} fall through to normal mapping.
                if (errorCodeNode instanceof JsonPrimitive && ((JsonPrimitive)errorCodeNode).isNumber()) {
                    int errorCode = errorCodeNode.getAsInt();
                    String error = getStringFromJson((JsonObject)rootNode, "error", EMPTY_STRING);
                    String request = getStringFromJson((JsonObject)rootNode, "request", EMPTY_STRING);
                    throw new RequestException(errorCode, error, request);
                }
            }
            T nonNullResult = adapter.fromJsonTree(rootNode);
            // A body of literal null parses to JsonNull, the adapter yields null, and the caller
            // gets the object read from "{}" instead.
            return nonNullResult != null ? nonNullResult : createDefault();
        } finally {
            value.close();
        }
    }

    private T createDefault() throws IOException {
        return adapter.fromJson("{}");
    }

    private String getStringFromJson(JsonObject rootNode, String name, String defValue) {
        final JsonElement requestNode = rootNode.get(name);
        // A missing key, a JSON null or a non-string value such as a number all give defValue.
        if (requestNode instanceof JsonPrimitive && ((JsonPrimitive)requestNode).isString()) {
            return requestNode.getAsString();
        }
        return defValue;
    }

}
