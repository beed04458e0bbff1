/*
 * Renames one circle in the background through WorkManager, reading the token, circle id and new
 * name from the work input under "auth", "circleId" and "updatedCircleName". The request runs
 * synchronously, and its outcome becomes success, retry or failure for WorkManager.
 */
package com.selvodor.carpin.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.selvodor.carpin.circle.model.CircleUpdateResponse;
import com.selvodor.carpin.circle.model.CircleUpdating;
import com.selvodor.carpin.network.RestClient;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class CircleUpdateWorker extends Worker {
    public CircleUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {

        String auth = getInputData().getString("auth");
        String circleId = getInputData().getString("circleId");
        String newCircleName = getInputData().getString("updatedCircleName");

        // The new name is wrapped in CircleUpdating as the request body; the execute() below
        // blocks, which doWork's background thread allows.
        Call<CircleUpdateResponse> updateResponseCall = new RestClient().getApiService().updateCircle(auth, circleId, new CircleUpdating(newCircleName));
        try {
            Response<CircleUpdateResponse> response = updateResponseCall.execute();
            // A server error is retried later; a refused request (4xx) would be refused again.
            if (!response.isSuccessful()) {
                return response.code() >= 500 ? Result.retry() : Result.failure();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // No answer reached the app: WorkManager runs the rename again later.
            return Result.retry();
        }

        return Result.success();
    }
}
