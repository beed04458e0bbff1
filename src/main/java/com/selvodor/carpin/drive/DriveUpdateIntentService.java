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
 * The request is enqueued, so onHandleWork returns before the server answers; the result is
 * handled only in the callbacks below.
 */
public class DriveUpdateIntentService extends JobIntentService {

    /**
     * Always sends 0 for setting id "146", authenticated with the token stored under
     * "Authentication".
     */
    @Override
    protected void onHandleWork(Intent intent) {
        // Update Drive Settings on server
        Call<DriveSettingsUpdateResponse> call = new RestClient().getApiService().updateCircleDriveSettings(
                PreferenceStore.getString2(this, "Authentication"),
                "146",
                new SettingsUpdating(0));
        call.enqueue(new Callback<DriveSettingsUpdateResponse>() {
            @Override
            public void onResponse(Call<DriveSettingsUpdateResponse> call, Response<DriveSettingsUpdateResponse> response) {
                if (response.isSuccessful()) {
                    // A successful response is read only when its data payload is non-null.
                    if (response.body().getData() != null) {
                        String relatedUserName = response.body().getData().getSetting().getRelatedUser().getName();
                        String response_text = "onSuccess: " + relatedUserName;
                    }
                } else {
                    // parse error body
                    String errorBody;
                    // Reading the error body can throw IOException; it is printed and not
                    // rethrown.
                    try {
                        errorBody = "fail: " + response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<DriveSettingsUpdateResponse> call, Throwable t) {
                String errorMessage = "onFailure: " + t.getMessage();
            }
        });
    }
}
