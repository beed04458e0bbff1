/*
 * Builds a Retrofit client for the tracking service and exposes its AdjustApiService. The base URL
 * comes from the carpin.adjust.url system property or a default, and Retrofit rejects any base URL
 * that does not end in a slash.
 */
package com.selvodor.carpin.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdjustRestClient {
    private AdjustApiService apiService;
    public AdjustRestClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("carpin.adjust.url", "https://s2s.tracking-service.example:443/v1/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(AdjustApiService.class);
    }

    public AdjustApiService getApiService() {
        return apiService;
    }
}
