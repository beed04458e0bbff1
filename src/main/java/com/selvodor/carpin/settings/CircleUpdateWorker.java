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

public class CircleUpdateWorker extends Worker {
    public CircleUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {

        String auth = getInputData().getString("auth");
        String circleId = getInputData().getString("circleId");
        // Input keys must match the ones the enqueuing code writes: "auth", "circleId",
        // "updatedCircleName".
        String newCircleName = getInputData().getString("updatedCircleName");

        Call<CircleUpdateResponse> updateResponseCall = new RestClient().getApiService().updateCircle(auth, circleId, new CircleUpdating(newCircleName));
        try {
            // Synchronous call on the worker thread; an HTTP error status does not throw here,
            // only I/O failures do.
            updateResponseCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Always success, so a failed update is not retried by WorkManager.
        return Result.success();
    }
}
