/*
 * Contract for an object that builds an OkHttpClient when asked.
 */
package me.galrara.httpservice;

import okhttp3.OkHttpClient;

public interface OkHttpClientFactory {

    OkHttpClient create();

}
