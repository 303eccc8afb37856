package me.galrara.httpservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converters for Retrofit: response bodies are read by {@link GsonResponseBodyConverterCompat},
 * so a body with a numeric error_code fails the call with a {@link RequestException}.
 */
public final class GsonConverterFactoryCompat extends Converter.Factory {

    private final Gson gson;

    public static GsonConverterFactoryCompat create() {
        return new GsonConverterFactoryCompat(new Gson());
    }

    private GsonConverterFactoryCompat(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
            Retrofit retrofit) {
        return new GsonResponseBodyConverterCompat<>(gson, gson.getAdapter(TypeToken.get(type)));
    }
}
