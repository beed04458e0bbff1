/*
 * Deletes one circle in the background through WorkManager, reading the token and circle id from
 * the work input under "auth" and "circleId". The request runs synchronously on the worker's
 * thread, and its outcome becomes success, retry or failure for WorkManager.
 */
package com.selvodor.carpin.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.selvodor.carpin.circle.model.CircleDeleteResponse;
import com.selvodor.carpin.network.RestClient;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class CircleDeleteWorker extends Worker {
    public CircleDeleteWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {

        String auth = getInputData().getString("auth");
        String circleId = getInputData().getString("circleId");

        // execute() blocks, which is allowed because doWork runs off the main thread.
        Call<CircleDeleteResponse> deleteResponseCall = new RestClient().getApiService().deleteCircle(auth, circleId);
        try {
            Response<CircleDeleteResponse> response = deleteResponseCall.execute();
            // A server error is retried later; a refused request (4xx) would be refused again.
            if (!response.isSuccessful()) {
                return response.code() >= 500 ? Result.retry() : Result.failure();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // No answer reached the app: WorkManager runs the delete again later.
            return Result.retry();
        }

        return Result.success();
    }
}
