/*
 * Receives geofence broadcasts and hands each intent to GeofenceJobIntentService, keeping
 * onReceive short.
 */
package com.selvodor.carpin.places;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    GeofenceJobIntentService.enqueueGeofenceEvent(context, intent);
  }
}
