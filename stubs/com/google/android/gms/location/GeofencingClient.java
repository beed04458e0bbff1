// Stand-in for Play services location: GeofencingClient. The fences are kept per application,
// grouped by the PendingIntent they report to; a fence added again under the same request id
// replaces the old one. Nothing watches the device's position: a test delivers a transition by
// sending the intent GeofencingEvent reads (see GeofencingEvent's EXTRA_ constants).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GeofencingClient {

    private static final Map<Context, Map<PendingIntent, List<Geofence>>> FENCES_BY_APP =
            new WeakHashMap<>();

    private final Map<PendingIntent, List<Geofence>> fences;

    public GeofencingClient(Context context) {
        synchronized (FENCES_BY_APP) {
            fences = FENCES_BY_APP.computeIfAbsent(context.getApplicationContext(),
                    app -> new LinkedHashMap<>());
        }
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (fences) {
            for (Geofence geofence : request.getGeofences()) {
                removeById(geofence.getRequestId());
                fences.computeIfAbsent(pendingIntent, intent -> new ArrayList<>()).add(geofence);
            }
        }
        return done();
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (fences) {
            for (String requestId : requestIds) {
                removeById(requestId);
            }
        }
        return done();
    }

    /** Not in the real API: the fences this app has registered, by the PendingIntent they report to. */
    public Map<PendingIntent, List<Geofence>> getRegisteredGeofences() {
        synchronized (fences) {
            Map<PendingIntent, List<Geofence>> copy = new LinkedHashMap<>();
            for (Map.Entry<PendingIntent, List<Geofence>> entry : fences.entrySet()) {
                copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            return copy;
        }
    }

    private void removeById(String requestId) {
        Iterator<List<Geofence>> groups = fences.values().iterator();
        while (groups.hasNext()) {
            List<Geofence> group = groups.next();
            group.removeIf(geofence -> geofence.getRequestId().equals(requestId));
            if (group.isEmpty()) {
                groups.remove();
            }
        }
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
