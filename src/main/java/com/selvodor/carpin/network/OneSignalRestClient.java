/*
 * Builds one Retrofit instance with Gson conversion for each client object and exposes the
 * generated service. The base URL comes from the carpin.onesignal.url system property when it is
 * set, and otherwise from the built-in default host.
 */
package com.selvodor.carpin.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The base URL stops at the host, so OneSignalRestApiService's path carries "api/v1/" itself.
 */
public class OneSignalRestClient {
    private OneSignalRestApiService apiService;

    public OneSignalRestClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("carpin.onesignal.url", "https://onesignal.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(OneSignalRestApiService.class);
    }

    public OneSignalRestApiService getApiService() {
        return apiService;
    }
}
