/*
 * Declares the main backend's REST calls as a Retrofit interface, grouped into user, circle and
 * place regions. Each method returns an unexecuted Call, which the caller must enqueue or execute.
 * RestClient builds the implementation with a Gson converter, so @Body objects go out as JSON and
 * replies are parsed into the named response types. Signed-in calls pass the session token in an
 * auth header. @Path values replace the braces URL-encoded, so an id containing a slash becomes
 * %2F rather than a new segment, and paths without a leading slash resolve under the base URL's
 * path.
 */
package com.selvodor.carpin.network;

import com.selvodor.carpin.account.model.AuthenticationResponse;
import com.selvodor.carpin.account.model.AuthenticationUser;
import com.selvodor.carpin.account.model.ForgotPassword;
import com.selvodor.carpin.account.model.ForgotPasswordResponse;
import com.selvodor.carpin.account.model.OwnerUserResponse;
import com.selvodor.carpin.account.model.PasswordChange;
import com.selvodor.carpin.account.model.PasswordChangeResponse;
import com.selvodor.carpin.account.model.UserUpdate;
import com.selvodor.carpin.account.model.UserUpdateResponse;
import com.selvodor.carpin.battery.model.BatterySettingsResponse;
import com.selvodor.carpin.battery.model.BatterySettingsUpdateResponse;
import com.selvodor.carpin.circle.model.BatteryLevel;
import com.selvodor.carpin.circle.model.BatterySaveResponse;
import com.selvodor.carpin.circle.model.CircleCode;
import com.selvodor.carpin.circle.model.CircleCreateResponse;
import com.selvodor.carpin.circle.model.CircleCreation;
import com.selvodor.carpin.circle.model.CircleDeleteResponse;
import com.selvodor.carpin.circle.model.CircleDetailResponse;
import com.selvodor.carpin.circle.model.CircleJoinResponse;
import com.selvodor.carpin.circle.model.CircleListResponse;
import com.selvodor.carpin.circle.model.CirclePeopleDeleteResponse;
import com.selvodor.carpin.circle.model.CircleUpdateResponse;
import com.selvodor.carpin.circle.model.CircleUpdating;
import com.selvodor.carpin.circle.model.SettingsUpdating;
import com.selvodor.carpin.circle.model.SosRequestResponse;
import com.selvodor.carpin.circle.model.SosUsers;
import com.selvodor.carpin.drive.model.DriveSettingsResponse;
import com.selvodor.carpin.drive.model.DriveSettingsUpdateResponse;
import com.selvodor.carpin.home.model.CirclePlaceHistory;
import com.selvodor.carpin.home.model.CirclePlaceHistoryListResponse;
import com.selvodor.carpin.home.model.CirclePlaceHistorySaveResponse;
import com.selvodor.carpin.home.model.PlaceListAttributes;
import com.selvodor.carpin.home.model.UserIdDetailResponse;
import com.selvodor.carpin.places.model.CirclePlacesResponse;
import com.selvodor.carpin.places.model.PlaceCreateResponse;
import com.selvodor.carpin.places.model.PlaceCreation;
import com.selvodor.carpin.places.model.PlaceDeleteResponse;
import com.selvodor.carpin.places.model.PlaceDetailAttribute;
import com.selvodor.carpin.places.model.PlaceDetailResponse;
import com.selvodor.carpin.places.model.PlaceSettingUpdateResponse;
import com.selvodor.carpin.places.model.PlaceTypeListResponse;
import com.selvodor.carpin.places.model.PlaceUpdateResponse;
import com.selvodor.carpin.places.model.PlaceUpdateSetting;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Tag;

public interface ApiService {

    //region      User
    @Headers("Content-Type: application/json")
    @POST("v1/user/signup")
    Call<AuthenticationResponse> authenticateUser(@Body AuthenticationUser user);

    /**
     * Partial update by PATCH; the token picks the user, so no id goes in the path.
     */
    @PATCH("v1/user/update")
    Call<UserUpdateResponse> updateUser(@Header("auth") String userToken, @Body UserUpdate userUpdate);

    /**
     * Returns the signed-in user, chosen by the token alone.
     */
    @GET("v1/user/my")
    Call<OwnerUserResponse> getOwnerDetail(@Header("auth") String userToken);

    /**
     * Looks a user up by the id in the path and sends no auth header.
     */
    @GET("v1/user/details/{id}")
    Call<UserIdDetailResponse> getUserIdDetail(@Path("id") String userId);

    /**
     * The body carries the password data, and the token picks the account.
     */
    @POST("v1/user/password_change")
    Call<PasswordChangeResponse> changePassword(@Header("auth") String userToken, @Body PasswordChange updatePasswordCredentials);

    /**
     * Sent without an auth header; only the ForgotPassword body goes out.
     */
    @POST("v1/user/forgot")
    Call<ForgotPasswordResponse> recoverPassword(@Body ForgotPassword forgotPassword);

    /**
     * Deletes the signed-in account; the reply carries the deleted user, in UserUpdateResponse's
     * shape.
     */
    @DELETE("v1/user/delete")
    Call<UserUpdateResponse> deleteUser(@Header("auth") String userToken);
    //endregion

    //region      Circle
    @POST("v1/circle/new")
    Call<CircleCreateResponse> createCircle(@Header("auth") String userToken, @Body CircleCreation circleCreationBody);

    /**
     * Joins by the code in the body rather than by a circle id in the path.
     */
    @POST("v1/circle/join")
    Call<CircleJoinResponse> joinCircle(@Header("auth") String userToken, @Body CircleCode circleCode);

    /**
     * Lists circles for the token's user, with no other parameters.
     */
    @GET("v1/circle/list")
    Call<CircleListResponse> getCircleList(@Header("auth") String userToken);

    /**
     * {id} is filled from the id argument.
     */
    @GET("v1/circle/detail/{id}")
    Call<CircleDetailResponse> getCircleDetail(@Header("auth") String userToken, @Path("id") String id);

    /**
     * DELETE with no body; the circle is picked only by its path id.
     */
    @DELETE("v1/circle/delete/{circleId}")
    Call<CircleDeleteResponse> deleteCircle(@Header("auth") String userToken, @Path("circleId") String circleId);

    /**
     * Updates by POST, not PATCH, with the changes in the CircleUpdating body.
     */
    @POST("v1/circle/update/{circleId}")
    Call<CircleUpdateResponse> updateCircle(@Header("auth") String userToken, @Path("circleId") String circleId,
                                            @Body CircleUpdating circleUpdating);

    /**
     * Takes the id of a circle-people entry, not a circle id.
     */
    @DELETE("v1/circle/people/delete/{circlePeopleId}")
    Call<CirclePeopleDeleteResponse> deleteCirclePeople(@Header("auth") String userToken, @Path("circlePeopleId") String circlePeopleId);

    /**
     * The SosUsers body goes out together with the circle id in the path.
     */
    @POST("v1/circle/sos_request/{circleId}")
    Call<SosRequestResponse> requestSos(@Header("auth") String userToken, @Path("circleId") String circleId, @Body SosUsers ids);
    //endregion

    //region      Place
    @GET("v1/circle/drive_settings/{circleId}")
    Call<DriveSettingsResponse> getCircleDriveSettings(@Header("auth") String userToken,
                                                       @Path("circleId") String circleId);

    /**
     * Same shape as the drive settings call, but the reply is parsed into BatterySettingsResponse.
     */
    @GET("v1/circle/battery_settings/{circleId}")
    Call<BatterySettingsResponse> getCircleBatterySettings(@Header("auth") String userToken,
                                                           @Path("circleId") String circleId);

    /**
     * {settingId} is the settings record's id, not the circle id; the drive and battery updates
     * share the SettingsUpdating body type.
     */
    @POST("v1/circle/drive_settings/update/{settingId}")
    Call<DriveSettingsUpdateResponse> updateCircleDriveSettings(@Header("auth") String userToken,
                                                                @Path("settingId") String settingId,
                                                                @Body SettingsUpdating settingsUpdating);

    /**
     * Same body type as the drive update; only the path and the response type differ.
     */
    @POST("v1/circle/battery_settings/update/{settingId}")
    Call<BatterySettingsUpdateResponse> updateCircleBatterySettings(@Header("auth") String userToken,
                                                                    @Path("settingId") String settingId,
                                                                    @Body SettingsUpdating settingsUpdating);

    /**
     * The battery level travels in the body, and no circle id is in the path.
     */
    @POST("v1/circle/save_battery")
    Call<BatterySaveResponse> saveBattery(@Header("auth") String userToken,
                                          @Body BatteryLevel batteryLevel);

    /**
     * The circle id sits in the middle of the path, before places.
     */
    @GET("v1/place/{circleId}/places")
    Call<CirclePlacesResponse> getCirclePlaces(@Header("auth") String userToken,
                                               @Path("circleId") String circleId);

    @GET("v1/place/{placeId}/detail")
    Call<PlaceDetailResponse> getPlaceDetail(@Header("auth") String userToken,
                                             @Path("placeId") String placeId);

    /**
     * Only the token is sent, so the list does not depend on a circle.
     */
    @GET("v1/place/type_list")
    Call<PlaceTypeListResponse> getPlaceTypeList(@Header("auth") String userToken);

    /**
     * The new place's data goes entirely in the body.
     */
    @POST("v1/place/create")
    Call<PlaceCreateResponse> createPlace(@Header("auth") String userToken,
                                          @Body PlaceCreation placeCreationBody);

    /**
     * Targets a place setting record by its own id, which is separate from the place id used by
     * the other place calls.
     */
    @POST("v1/place/update_setting/{placeSettingId}")
    Call<PlaceSettingUpdateResponse> updatePlaceSettings(@Header("auth") String userToken,
                                                         @Path("placeSettingId") String placeSettingId,
                                                         @Body PlaceUpdateSetting placeUpdateSetting);

    /**
     * Uses PATCH, unlike the POST used for place settings.
     */
    @PATCH("v1/place/{placeId}/update")
    Call<PlaceUpdateResponse> updatePlaceDetail(@Header("auth") String userToken,
                                                @Path("placeId") String placeId,
                                                @Body PlaceDetailAttribute placeDetailAttribute);

    /**
     * DELETE carrying only the path id and the token.
     */
    @DELETE("v1/place/delete/{placeId}")
    Call<PlaceDeleteResponse> deletePlace(@Header("auth") String userToken, @Path("placeId") String placeId);

    /**
     * Saves the one history entry given in the body.
     */
    @POST("v1/circle_place_history/save")
    Call<CirclePlaceHistorySaveResponse> savePlaceHistory(@Header("auth") String userToken, @Body CirclePlaceHistory placeHistoryBody);

    /**
     * Plain form of the history list; both overloads send the same HTTP request.
     */
    @GET("v1/circle_place_history/list/{userId}")
    Call<CirclePlaceHistoryListResponse> getCirclePlaceHistory(@Header("auth") String userToken,
                                                               @Path("userId") String userId);

    @GET("v1/circle_place_history/list/{userId}")
    Call<CirclePlaceHistoryListResponse> getCirclePlaceHistory(@Header("auth") String userToken,
                                                               @Path("userId") String userId,
                                                               @Tag PlaceListAttributes attributes);
    //endregion
}
