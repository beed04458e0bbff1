/*
 * Uploads one location record in the background. It decodes the LocationModel JSON passed as input
 * data under locationUpdate, replaces the model's battery level with the device's current reading,
 * and pushes it as a new child under locations/<UserId> in the Firebase Realtime Database.
 */
package com.selvodor.carpin.home;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.home.model.LocationModel;

public class LocationUpdateWorker extends Worker {
    private LocationModel locationModel;

    public LocationUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Reads the sticky battery-changed broadcast by registering a null receiver, so no listener
     * stays registered; the level comes back as -1 when the extra is absent.
     */
    private int readBatteryLevel() {
        Intent batteryIntent = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    @NonNull
    @Override
    public Result doWork() {

        int batteryLevel = readBatteryLevel();

        final String locationUpdateJson = getInputData().getString("locationUpdate");
        locationModel = new Gson().fromJson(locationUpdateJson, LocationModel.class);
        // Dividing by 100.0 turns a level of 85 into 0.85, and a missing level of -1 into -0.01.
        locationModel.setBatteryLevel(batteryLevel / 100.0);

        // push() creates a new unique key, so each run adds a record instead of overwriting the
        // last one.
        DatabaseReference databaseRef = FirebaseDatabase.getInstance()
                .getReference("locations")
                .child(PreferenceStore.getString(getApplicationContext(), "UserId"))
                .push();

        databaseRef.setValue(locationModel, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // Nothing to do once the write completes.
            }
        });

        // Success is reported once the write is handed to Firebase; the completion result is not
        // waited for.
        return Result.success();
    }
}
