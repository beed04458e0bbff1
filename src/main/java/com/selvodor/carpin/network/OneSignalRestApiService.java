/*
 * Declares a single JSON POST that serializes a notification body and parses the reply; the base
 * URL and converter come from the Retrofit instance that creates it.
 */
package com.selvodor.carpin.network;

import com.selvodor.carpin.home.model.OneSignalNotificationBody;
import com.selvodor.carpin.home.model.OneSignalNotificationResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface OneSignalRestApiService {

    @Headers("Content-Type: application/json")
    @POST("api/v1/notifications")
    Call<OneSignalNotificationResponse> sendNotification(@Body OneSignalNotificationBody notificationBody);
}
