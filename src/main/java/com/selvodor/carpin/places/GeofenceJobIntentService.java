/*
 * Turns geofence enter and exit events into place-history records and posts each one to the
 * server. The broadcast receiver calls enqueueGeofenceEvent, and the job framework later runs
 * onHandleWork on a background thread. onHandleWork builds one record per triggering geofence and
 * passes it to sendPlaceHistory, which sends it asynchronously with the stored Authentication
 * token. Errored events and transitions other than enter or exit produce nothing.
 */
package com.selvodor.carpin.places;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.home.model.CirclePlaceHistory;
import com.selvodor.carpin.home.model.CirclePlaceHistorySaveResponse;
import com.selvodor.carpin.network.RestClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeofenceJobIntentService extends JobIntentService {

  public static void enqueueGeofenceEvent(Context context, Intent intent) {
    // Every enqueue for this service must use the same job id, here 573.
    JobIntentService.enqueueWork(context, GeofenceJobIntentService.class,
        573, intent);
  }

  private String getTransitionDetails(int geofenceTransition,
      List<Geofence> triggeringGeofences) {
    // Formats the transition label, a colon and the comma-joined request ids; for example, an
    // enter on geofences home and gym gives GEOFENCE TRANSITION ENTER: home, gym.
    String geofenceTransitionString = transitionName(geofenceTransition);
    ArrayList triggeringGeofencesIdsList = new ArrayList();
    for (Geofence geofence : triggeringGeofences) {
      triggeringGeofencesIdsList.add(geofence.getRequestId());
    }
    String triggeringGeofencesIdsString =
        TextUtils.join(", ", triggeringGeofencesIdsList);
    return (geofenceTransitionString + ": " + triggeringGeofencesIdsString);
  }

  private void sendPlaceHistory(CirclePlaceHistory placeHistory) {
    // A new client is built for each record. enqueue returns at once, so onHandleWork does not
    // wait for the request, and the response arrives later on the callback.
    RestClient restClient = new RestClient();
    Call<CirclePlaceHistorySaveResponse> call = restClient.getApiService()
        .savePlaceHistory(PreferenceStore.getString(this, "Authentication"), placeHistory);
    call.enqueue(new Callback<CirclePlaceHistorySaveResponse>() {
      @Override
      public void onResponse(Call<CirclePlaceHistorySaveResponse> call,
          Response<CirclePlaceHistorySaveResponse> response) {
        if (!response.isSuccessful()) {
          try {
            String s = "error: " + response.errorBody().string();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onFailure(Call<CirclePlaceHistorySaveResponse> call, Throwable t) {

      }
    });
  }

  @Override
  protected void onHandleWork(Intent intent) {
    GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
    // An errored event is dropped without a record.
    if (geofencingEvent.hasError()) {
      return;
    }
    int geofenceTransition = geofencingEvent.getGeofenceTransition();
    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
        || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
      List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
      for (Geofence geofence : triggeringGeofences) {
        // The same triggering location is used for every geofence in this event.
        Location location = geofencingEvent.getTriggeringLocation();
        CirclePlaceHistory placeHistory = new CirclePlaceHistory();
        // Enter records only a start time and exit records only a finish time, both as the current
        // local time in yyyy-MM-dd HH:mm:ss, so a visit and its leave are sent as separate
        // records.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
          placeHistory.setType("place_visit");
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
              Locale.getDefault());
          String startTime = simpleDateFormat.format(new Date());
          placeHistory.setStartedAt(startTime);
        } else {
          placeHistory.setType("leave_place");
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
              Locale.getDefault());
          String finishTime = simpleDateFormat.format(new Date());
          placeHistory.setFinishedAt(finishTime);
        }
        placeHistory.setLatitude(location.getLatitude());
        placeHistory.setLongitude(location.getLongitude());
        // Speed is sent as text, in meters per second as Location reports it; it is 0.0 when the
        // location has no speed.
        placeHistory.setHighestSpeed(String.valueOf(location.getSpeed()));
        sendPlaceHistory(placeHistory);
      }
      String geofenceTransitionDetails = getTransitionDetails(
          geofenceTransition,
          triggeringGeofences
      );
    }
  }

  private String transitionName(int transitionCode) {
    switch (transitionCode) {
      case Geofence.GEOFENCE_TRANSITION_ENTER:
        return "GEOFENCE TRANSITION ENTER";
      case Geofence.GEOFENCE_TRANSITION_EXIT:
        return "GEOFENCE TRANSITION EXIT";
      default:
        return "UNKNOWN GEOFENCE TRANSITION";
    }
  }
}
