package com.selvodor.carpin.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.selvodor.carpin.circle.model.CircleDeleteResponse;
import com.selvodor.carpin.network.RestClient;

import java.io.IOException;

import retrofit2.Call;

public class CircleDeleteWorker extends Worker {
    public CircleDeleteWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {

        String auth = getInputData().getString("auth");
        String circleId = getInputData().getString("circleId");

        // Retrofit's execute() blocks, which is acceptable here because doWork() runs on a
        // WorkManager background thread.
        Call<CircleDeleteResponse> deleteResponseCall = new RestClient().getApiService().deleteCircle(auth, circleId);
        try {
            deleteResponseCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Success is returned on every path, so WorkManager never retries, even after an
        // IOException or an HTTP error status.
        return Result.success();
    }
}
