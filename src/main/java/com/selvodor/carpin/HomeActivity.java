/*
 * Once the map is ready, it fetches the last joined circle from the REST API and attaches one
 * Firebase child listener under locations/<user id> for each member not marked deleted, adding a
 * cluster item for a member when its first location arrives. Marker taps go through the cluster
 * manager to showMember, which joins the members and users maps. lastLocation is fed both by the
 * service's local broadcast and by this user's own Firebase entries, and it seeds the check-in
 * picker. sendCheckInNotification reuses the loaded circle to address the push. The service
 * binding and receiver live from onStart to onStop, and the Firebase listeners until onDestroy.
 */
package com.selvodor.carpin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterManager;
import com.selvodor.carpin.checkin.CheckInMapFragment;
import com.selvodor.carpin.circle.CircleActivity;
import com.selvodor.carpin.circle.model.CircleDetailResponse;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.drive.DriveActivity;
import com.selvodor.carpin.home.LocationAlertDialogFragment;
import com.selvodor.carpin.home.LocationUpdatesService;
import com.selvodor.carpin.home.model.LocationModel;
import com.selvodor.carpin.home.model.OneSignalNotificationBody;
import com.selvodor.carpin.home.model.OneSignalNotificationResponse;
import com.selvodor.carpin.network.OneSignalRestClient;
import com.selvodor.carpin.network.RestClient;
import com.selvodor.carpin.places.PlacesActivity;
import com.selvodor.carpin.settings.SettingsActivity;
import com.selvodor.carpin.sos.SosActivity;
import com.selvodor.carpin.userLocationDetail.TripDetailBottomSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's main screen: the members of the last joined circle on a map, each at the
 * last location it shared, and a menu to the other screens. It binds LocationUpdatesService so
 * this user's own location is shared too.
 */
public class HomeActivity extends AppCompatActivity implements OnMapReadyCallback {

    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * Created in onMapReady, so it is null until then; every location listener is attached after
     * it exists.
     */
    private ClusterManager<ClusterMarker> clusterManager;
    /**
     * Set only by a successful loadCircleDetail; while it is null, the SOS item and the check-in
     * push do nothing.
     */
    private CircleDetailResponse circleDetail;
    /** The members placed on the map, by marker item, and their circle details by user id. */
    private final Map<ClusterMarker, MapUser> members = new HashMap<>();
    /**
     * Filled by listenForLocation before any marker exists, so showMember's lookup by the tapped
     * item's uuid finds an entry.
     */
    private final Map<String, CircleDetailResponse.User> users = new HashMap<>();
    /**
     * Each Firebase listener with the reference it is attached to, so onDestroy can detach every
     * one.
     */
    private final Map<ChildEventListener, DatabaseReference> locationListeners = new HashMap<>();
    /** This user's newest known location: from the service's broadcast or the database. */
    private LatLng lastLocation;
    /**
     * Becomes true after the first location from any member centers the camera; later locations
     * leave the camera alone.
     */
    private boolean cameraMoved;
    /**
     * True only when bindService succeeded, so onStop never unbinds a connection that was not
     * bound, which would throw.
     */
    private boolean bound;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only this service's LocalBinder can start updates; any other binder is ignored.
            if (service instanceof LocationUpdatesService.LocalBinder) {
                ((LocationUpdatesService.LocalBinder) service).getService().requestLocationUpdates();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("com.selvodor.carpin.location");
            // Intents without the location extra leave lastLocation unchanged.
            if (location != null) {
                lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mapView = findViewById(R.id.map_home);
        // MapView needs its own onCreate with the saved state before the map is requested;
        // onMapReady runs later, asynchronously.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
        // BIND_AUTO_CREATE starts the service if it is not already running; the result is kept in
        // bound for onStop.
        bound = bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
                new IntentFilter("com.selvodor.carpin.broadcast"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Applied on each resume so that a map type chosen on another screen takes effect on
        // return; before onMapReady it does nothing.
        showMapType();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Undoes onStart's registration, so no broadcast updates lastLocation while the activity
        // is stopped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        // Unbinding lets the service go foreground and keep sharing the location.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Detaching every listener keeps Firebase from calling onChildAdded, which uses the map
        // and cluster manager, after the map view is destroyed.
        for (Map.Entry<ChildEventListener, DatabaseReference> entry : locationListeners.entrySet()) {
            entry.getValue().removeEventListener(entry.getKey());
        }
        locationListeners.clear();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView must be given each of the activity's lifecycle calls, this one included.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        showMapType();
        clusterManager = new ClusterManager<>(this, googleMap);
        // Marker taps go to the cluster manager, which tells clusters from items and calls the
        // item listener below.
        googleMap.setOnMarkerClickListener(clusterManager);
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ClusterMarker>() {
            @Override
            public boolean onClusterItemClick(ClusterMarker item) {
                showMember(members.get(item));
                // Returning true consumes the tap, so the map's default marker handling does not
                // run.
                return true;
            }
        });
        // Loaded only now because the location listeners it starts need googleMap and
        // clusterManager.
        loadCircleDetail();
    }

    /**
     * The map type MapTypeDialogFragment stores under "mapType"; 0 (none chosen) keeps the map's own.
     */
    private void showMapType() {
        int mapType = PreferenceStore.getInt(this, "mapType");
        if (googleMap != null && mapType != 0) {
            googleMap.setMapType(mapType);
        }
    }

    /**
     * An error reply leaves the map empty.
     */
    private void loadCircleDetail() {
        new RestClient().getApiService().getCircleDetail(
                PreferenceStore.getString(this, "Authentication"),
                PreferenceStore.getString(this, "LastJoinedCircle")).enqueue(new Callback<CircleDetailResponse>() {
            @Override
            public void onResponse(Call<CircleDetailResponse> call, Response<CircleDetailResponse> response) {
                // The isDestroyed check stops listeners from being attached after onDestroy has
                // run, when nothing would detach them.
                if (response.isSuccessful() && response.body().getData() != null && !isDestroyed()) {
                    circleDetail = response.body();
                    for (CircleDetailResponse.Circleperson person : circleDetail.getData().getCircle().getCirclePeople()) {
                        // Boolean.TRUE.equals treats a null isDeleted as an active member.
                        if (!Boolean.TRUE.equals(person.getIsDeleted())) {
                            listenForLocation(person.getUser());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CircleDetailResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Each location LocationUpdateWorker writes under locations/<user id> moves the member there;
     * the newest one is where the member is now. A member with none stays off the map.
     */
    private void listenForLocation(final CircleDetailResponse.User user) {
        // Recorded before any location arrives so that showMember can find the user as soon as its
        // marker appears.
        users.put(user.getId(), user);
        // The MapUser starts without a location; the first snapshot fills it in before the item is
        // added.
        final MapUser mapUser = new MapUser(user.getId(), user.getName(), null, user.getAvatarUrl());
        final ClusterMarker clusterMarker = new ClusterMarker(mapUser);
        // Compared with the id stored at sign-in, so only this user's own entries update
        // lastLocation.
        final boolean isMe = user.getId().equals(PreferenceStore.getString(this, "UserId"));
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("locations").child(user.getId());
        ChildEventListener listener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                // Firebase calls this for each entry already stored, in key order, and then for
                // each new one.
                LocationModel location = snapshot.getValue(LocationModel.class);
                mapUser.setLat(location.getLatitude());
                mapUser.setLng(location.getLongitude());
                mapUser.setBatteryLevel(location.getBatteryLevel());
                mapUser.setAddedAt(location.getTimeStamp());
                // Only the first location adds the item; later ones change the shared MapUser in
                // place, so the item is never added twice.
                if (!members.containsKey(clusterMarker)) {
                    members.put(clusterMarker, mapUser);
                    clusterManager.addItem(clusterMarker);
                }
                if (isMe) {
                    lastLocation = clusterMarker.getPosition();
                }
                // Example: if two members each have stored locations, the camera centers at zoom
                // 14 on whichever snapshot arrives first and then stays there.
                if (!cameraMoved) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(clusterMarker.getPosition(), 14));
                    cameraMoved = true;
                }
                // Re-running clustering lets the map pick up the changed position.
                clusterManager.cluster();
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        reference.addChildEventListener(listener);
        // Kept so that onDestroy can remove this listener from this reference.
        locationListeners.put(listener, reference);
    }

    /**
     * The member card, or, for a member whose location is off, the request to turn it on.
     */
    private void showMember(MapUser mapUser) {
        // The tapped item's uuid is the circle user id that listenForLocation put in users.
        CircleDetailResponse.User user = users.get(mapUser.getUuid());
        CircleDetailResponse.UserDetail detail = user.getUserDetail();
        // Only an explicit false counts as off; a null detail or a null flag opens the card.
        if (detail != null && Boolean.FALSE.equals(detail.getLocationEnabled())) {
            LocationAlertDialogFragment.newInstance(detail.getOnesignalId(), user.getName())
                    .show(getSupportFragmentManager(), "locationAlert");
        } else {
            // The card gets the token and the MapUser's latest battery level, position and time.
            TripDetailBottomSheet.newInstance(PreferenceStore.getString(this, "Authentication"),
                    mapUser.getUuid(), mapUser.getAvatarUrl(), mapUser.getBatteryLevel(),
                    mapUser.getLat(), mapUser.getLng(), mapUser.getAddedAt())
                    .show(getSupportFragmentManager(), "tripDetail");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_check_in:
                showCheckIn();
                return true;
            case R.id.item_places:
                if (googleMap != null) {
                    // PlacesActivity is opened around the map's current center, not around this
                    // user's location.
                    LatLng target = googleMap.getCameraPosition().target;
                    startActivity(new Intent(this, PlacesActivity.class)
                            .putExtra("latBounds", target.latitude)
                            .putExtra("lngBounds", target.longitude));
                }
                return true;
            case R.id.item_sos:
                // Without a loaded circle the item does nothing, yet it still reports the click as
                // handled.
                if (circleDetail != null) {
                    Intent i = new Intent(this, SosActivity.class);
                    // The member list goes across as a Gson JSON string, with deleted members
                    // included.
                    i.putExtra("circleUsers", new Gson().toJson(circleDetail.getData().getCircle().getCirclePeople()));
                    startActivity(i);
                }
                return true;
            case R.id.item_drive:
                startActivity(new Intent(this, DriveActivity.class));
                return true;
            case R.id.item_create_circle:
                // The three circle items open the same activity and differ only in the
                // action_circle extra.
                startActivity(new Intent(this, CircleActivity.class).putExtra("action_circle", "create_circle"));
                return true;
            case R.id.item_join_circle:
                startActivity(new Intent(this, CircleActivity.class).putExtra("action_circle", "join_circle"));
                return true;
            case R.id.item_share_code:
                startActivity(new Intent(this, CircleActivity.class).putExtra("action_circle", "share_code"));
                return true;
            case R.id.item_profile:
                // Profile and settings likewise share SettingsActivity and are told apart by the
                // settings extra.
                startActivity(new Intent(this, SettingsActivity.class).putExtra("settings", "profile"));
                return true;
            case R.id.item_settings:
                startActivity(new Intent(this, SettingsActivity.class).putExtra("settings", "general"));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The check-in point picker, starting at this user's last location.
     */
    private void showCheckIn() {
        // No location is known until the service broadcasts one or this user's own location
        // arrives from Firebase, so the user gets a toast instead.
        if (lastLocation == null) {
            Toast.makeText(this, R.string.location_unknown, Toast.LENGTH_SHORT).show();
            return;
        }
        CheckInMapFragment checkInMapFragment = new CheckInMapFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", lastLocation.latitude);
        bundle.putDouble("lon", lastLocation.longitude);
        checkInMapFragment.setArguments(bundle);
        // Shown as a dialog through a new transaction, with the start point under lat and lon.
        checkInMapFragment.show(getSupportFragmentManager().beginTransaction(), "checkInDialog");
    }

    /**
     * Sends a "checkIn" push with the address to the circle's other members that have a push id.
     */
    public void sendCheckInNotification(String address) {
        // Before the circle loads there is nobody to address, so no push is sent.
        if (circleDetail == null) {
            return;
        }
        String userId = PreferenceStore.getString(this, "UserId");
        List<String> playerIds = new ArrayList<>();
        for (CircleDetailResponse.Circleperson person : circleDetail.getData().getCircle().getCirclePeople()) {
            CircleDetailResponse.User user = person.getUser();
            // Example: in a circle of self, a deleted member, a member without user details and
            // one member with a push id, only that last member's id is kept.
            if (!Boolean.TRUE.equals(person.getIsDeleted()) && !user.getId().equals(userId)
                    && user.getUserDetail() != null && user.getUserDetail().getOnesignalId() != null) {
                playerIds.add(user.getUserDetail().getOnesignalId());
            }
        }
        // With no recipients, no request is made.
        if (playerIds.isEmpty()) {
            return;
        }
        String name = PreferenceStore.getString(this, "UserName");

        OneSignalNotificationBody body = new OneSignalNotificationBody();
        body.setApp_id("YOUR_ONESIGNAL_APP_ID");
        body.setInclude_player_ids(playerIds);
        // Data and Contents are inner classes, so they are built through the body instance.
        OneSignalNotificationBody.Data data = body.new Data();
        data.setNotifyType("checkIn");
        data.setFromId(userId);
        body.setData(data);
        OneSignalNotificationBody.Contents contents = body.new Contents();
        // A missing stored name is shown as an empty string; otherwise the name is upper-cased
        // before the address is formatted in.
        contents.setEn(getString(R.string.check_in_notification, name != null ? name.toUpperCase() : "", address));
        body.setContents(contents);

        // As with the chat and location pushes, the reply is not shown.
        new OneSignalRestClient().getApiService().sendNotification(body).enqueue(new Callback<OneSignalNotificationResponse>() {
            @Override
            public void onResponse(Call<OneSignalNotificationResponse> call, Response<OneSignalNotificationResponse> response) {
            }

            @Override
            public void onFailure(Call<OneSignalNotificationResponse> call, Throwable t) {
            }
        });
    }
}
