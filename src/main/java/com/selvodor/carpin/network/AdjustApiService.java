/*
 * Declares one form-encoded POST that sends a device identifier, package name, platform and
 * advertising id as form fields, and parses the reply as InitResponse.
 */
package com.selvodor.carpin.network;

import com.selvodor.carpin.adjust.InitResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AdjustApiService {

    @FormUrlEncoded
    @POST("user/init")
    Call<InitResponse> init(@Field("user_id") String deviceIdentifier, @Field("bundle_id") String packageName,
                            @Field("platform") String platform, @Field("gps_adid") String advertisingIdentifier);
}
