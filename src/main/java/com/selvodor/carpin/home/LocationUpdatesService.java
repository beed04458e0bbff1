/*
 * Keeps fused location updates running, bound by in-process clients through LocalBinder and
 * promoted to a foreground service with an ongoing notification when the last client unbinds while
 * updates are still requested. Each fix goes through onNewLocation, which builds a LocationModel,
 * hands it as JSON to a one-time WorkManager job for upload, broadcasts the raw Location locally
 * and refreshes the notification. The requested flag lives in PreferenceStore so onUnbind can
 * decide whether to go foreground, and changingConfiguration keeps an unbind caused by a
 * configuration change from triggering that. requestLocationUpdates also starts the service so it
 * outlives unbinding, and removeLocationUpdates stops it.
 */
package com.selvodor.carpin.home;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.selvodor.carpin.HomeActivity;
import com.selvodor.carpin.R;
import com.selvodor.carpin.common.NotificationHelper;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.home.model.LocationModel;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LocationUpdatesService extends Service {

    /**
     * LocalBinder returns this very instance, so binding works only for clients in the same
     * process.
     */
    private final IBinder binder = new LocalBinder();

    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;

    private Handler handler;
    private Location currentLocation;
    private NotificationManager notificationManager;

    private LocationCallback locationCallback;

    /**
     * True from a configuration change until the next bind or rebind, so an activity that unbinds
     * only to be recreated does not push the service into the foreground.
     */
    private boolean changingConfiguration = false;


    public LocationUpdatesService() {

    }

    /**
     * Asks for high-accuracy fixes about every 60 s, accepting them as often as every 30 s; the
     * 180 s max wait lets the provider batch up to three intervals of fixes into one callback.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(60000L);
        locationRequest.setFastestInterval(30000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setMaxWaitTime(180000L);
    }

    /**
     * Seeds currentLocation with the cached last fix so an early notification can show a location;
     * a failed or empty task leaves it unchanged.
     */
    private void getLastLocation() {
        try {
            fusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                currentLocation = task.getResult();
                            }
                        }
                    });
        } catch (SecurityException unlikely) {
        }
    }

    private Notification getNotification() {
        Intent intent = new Intent(this, LocationUpdatesService.class);
        String text = NotificationHelper.getLocationText(currentLocation);

        intent.putExtra("com.selvodor.carpin.started_from_notification", true);

        // Tapping the notification opens HomeActivity; FLAG_IMMUTABLE stops the wrapped intent
        // from being altered when it is sent.
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, HomeActivity.class), PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "channel_location_update")

                        .setContentIntent(activityPendingIntent)

                        .setContentText(text)

                        .setContentTitle(NotificationHelper.getLocationTitle(this))

                        .setOngoing(true)

                        .setPriority(Notification.PRIORITY_HIGH)

                        .setSmallIcon(R.drawable.ic_notification)

                        .setColor(ContextCompat.getColor(this, R.color.colorAccent))

                        .setTicker(text)

                        .setWhen(System.currentTimeMillis());


        return builder.build();
    }

    private void onNewLocation(Location location) {

        // Kept so the next getNotification call shows this fix. The timestamp below is whole
        // seconds, because toSeconds truncates: 5,999 ms becomes 5.
        currentLocation = location;

        /**
         * LocationModel class will provide locationdata for firabase realtidme
         * database update.
         * Location update will proceed with new location as often as per
         * setted location request time.
         */

        double timeStamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        double altitude = location.getAltitude();
        double bearing = location.getBearing();
        double accuracy = location.getAccuracy();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        double speed = location.getSpeed();
        // A fresh random id for every fix, made on the device rather than by the database.
        String id = UUID.randomUUID().toString();
        // Stays -1 below Android O, where getVerticalAccuracyMeters is not available.
        double verticalAccuracyMeters = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            verticalAccuracyMeters = location.getVerticalAccuracyMeters();
        }

        /**
         * Following data provided as hardcoded now.
         */

        double altitudeChange = -1;
        // LocationUpdateWorker replaces this battery level with the real reading before the
        // upload.
        double batteryLevel = 10;
        int reportingFlow = 50;
        int touchingState = -1;

        LocationModel locationModel = new LocationModel(timeStamp,
                altitude,
                altitudeChange,
                bearing,
                batteryLevel,
                reportingFlow,
                touchingState,
                accuracy,
                latitude,
                longitude,
                speed,
                id,
                verticalAccuracyMeters);

        // Sent as a JSON string because WorkManager input Data holds only simple values; the
        // worker decodes it with Gson.
        String locationModelJson = new Gson().toJson(locationModel);

        OneTimeWorkRequest locationUpdateWorkRequest = new OneTimeWorkRequest.Builder(LocationUpdateWorker.class)
                .setInputData(new Data.Builder().putString("locationUpdate", locationModelJson).build())
                .build();

        // Every fix becomes its own one-time job, so the upload runs outside this callback.
        WorkManager.getInstance().enqueue(locationUpdateWorkRequest);

        // In-process receivers get the raw Location under the location extra.
        Intent intent = new Intent("com.selvodor.carpin.broadcast");
        intent.putExtra("com.selvodor.carpin.location", location);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        // Updated only while in the foreground; reusing id 908007, the id given to
        // startForeground, replaces the notification in place.
        if (isServiceRunningInForeground(this)) {
            notificationManager.notify(908007, getNotification());
        }
    }

    /**
     * Clears the requested flag so onUnbind will not go foreground, and stopSelf ends the started
     * state; if removal throws SecurityException, the flag stays true.
     */
    public void removeLocationUpdates() {
        try {
            fusedLocationClient.removeLocationUpdates(locationCallback);
            PreferenceStore.setLocationUpdatesRequested(this, false);
            stopSelf();
        } catch (SecurityException exception) {
            PreferenceStore.setLocationUpdatesRequested(this, true);
        }
    }

    /**
     * The flag is set first so onUnbind sees it, and startService puts the service in the started
     * state so it survives unbinding. Fixes arrive on the calling thread's Looper, and a
     * SecurityException rolls the flag back to false.
     */
    public void requestLocationUpdates() {
        PreferenceStore.setLocationUpdatesRequested(this, true);

        startService(new Intent(getApplicationContext(), LocationUpdatesService.class));

        try {
            fusedLocationClient.requestLocationUpdates(locationRequest,
                    locationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
            PreferenceStore.setLocationUpdatesRequested(this, false);
        }
    }

    /**
     * Scans the running services for this class and returns its foreground flag, or false when it
     * is not listed.
     */
    public boolean isServiceRunningInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (LocationUpdatesService.class.getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A new bind drops the foreground state and removes its notification, and ends any
     * configuration change in progress.
     */
    @Override
    public IBinder onBind(Intent intent) {
        stopForeground(true);
        changingConfiguration = false;
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks the coming unbind as part of a configuration change, so onUnbind skips going
        // foreground.
        changingConfiguration = true;
    }

    @Override
    public void onCreate() {

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Only the newest fix of a batch is handled: a callback carrying three batched fixes
        // passes just the last one to onNewLocation.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onNewLocation(locationResult.getLastLocation());
            }
        };

        // Has to run before any requestLocationUpdates call, which passes locationRequest.
        createLocationRequest();
        getLastLocation();

        // Background thread whose looper backs handler; onDestroy clears that handler and quits
        // the looper.
        HandlerThread handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // Android O requires a Notification Channel.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String name = getString(R.string.app_name);
            // The id must match the one the notification builder uses; on Android O and later this
            // channel's low importance, not the builder's high priority, decides how the
            // notification is shown.
            NotificationChannel locationUpdateChannel = new NotificationChannel("channel_location_update",
                    name,
                    NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(locationUpdateChannel);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
    }

    @Override
    public void onRebind(Intent intent) {
        stopForeground(true);
        changingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start carrying this extra stops the service; START_NOT_STICKY keeps the system from
        // recreating it after killing it when no start is pending.
        boolean startedFromNotification = intent.getBooleanExtra("com.selvodor.carpin.started_from_notification",
                false);

        if (startedFromNotification) {
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Goes foreground only when the last client leaves for real and tracking is still
        // requested; returning true makes a later bind call onRebind instead of onBind.
        if (!changingConfiguration && PreferenceStore.isLocationUpdatesRequested(this)) {
            startForeground(908007, getNotification());
        }

        return true;
    }

    /**
     * Gives clients a direct reference to the service so they can call requestLocationUpdates and
     * removeLocationUpdates.
     */
    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }
}
