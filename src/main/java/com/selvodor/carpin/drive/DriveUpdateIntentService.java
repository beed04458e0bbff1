/*
 * Sends one fixed drive-setting update in the background: notify off, given as 0, for the setting
 * id written in the code, using the auth token stored in PreferenceStore. The intent's contents
 * are not read. The Retrofit call runs with execute, and its outcome goes to a callback object
 * that is called directly. That callback only builds local strings from the reply and prints IO
 * errors, so the job has no effect on screens or stored preferences.
 */
package com.selvodor.carpin.drive;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.selvodor.carpin.circle.model.SettingsUpdating;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.drive.model.DriveSettingsUpdateResponse;
import com.selvodor.carpin.network.RestClient;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The request runs on the job's own thread, so onHandleWork returns only once the callbacks below
 * have handled the server's answer or the failure.
 */
public class DriveUpdateIntentService extends JobIntentService {

    /**
     * Each job run sends a new request; nothing here checks whether the setting is already off.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        // Update Drive Settings on server
        Call<DriveSettingsUpdateResponse> call = new RestClient().getApiService().updateCircleDriveSettings(
                PreferenceStore.getString(this, "Authentication"),
                "146",
                new SettingsUpdating(0));
        Callback<DriveSettingsUpdateResponse> callback = new Callback<DriveSettingsUpdateResponse>() {
            @Override
            public void onResponse(Call<DriveSettingsUpdateResponse> call, Response<DriveSettingsUpdateResponse> response) {
                if (response.isSuccessful()) {
                    // A successful reply without data is skipped; with data, the related user's
                    // name is read from the returned setting.
                    if (response.body().getData() != null) {
                        String relatedUserName = response.body().getData().getSetting().getRelatedUser().getName();
                        String response_text = "onSuccess: " + relatedUserName;
                    }
                } else {
                    // parse error body
                    String errorBody;
                    try {
                        errorBody = "fail: " + response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<DriveSettingsUpdateResponse> call, Throwable t) {
            }
        };
        try {
            // execute blocks this worker thread until the reply arrives; an IOException from the
            // network goes to onFailure, as enqueue would report it.
            callback.onResponse(call, call.execute());
        } catch (IOException e) {
            callback.onFailure(call, e);
        }
    }
}
