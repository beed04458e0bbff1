/*
 * Builds the main API client per instance: Retrofit with a Gson converter over a base URL from the
 * carpin.api.url system property or its default, which must end in a slash.
 */
package com.selvodor.carpin.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    private ApiService apiService;

    public RestClient(){

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("carpin.api.url", "https://apidev.locator-app.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public ApiService getApiService(){
        return apiService;
    }
}
