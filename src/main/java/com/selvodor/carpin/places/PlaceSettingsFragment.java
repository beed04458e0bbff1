/*
 * Shows one place on a map with its radius, together with a list: the circle's members for a new
 * place, or the other members' arrival and leaving notification switches for a saved place.
 * onCreate reads the arguments from newInstance. onViewCreated wires the views, picks which list
 * to load according to whether a saved place id was passed, and starts the MapView, and the
 * lifecycle overrides forward their calls to it. For a new place, the done item posts the place to
 * the server and then, with location permission, registers a geofence with the same coordinates
 * and radius before finishing the activity. For a saved place, delete asks for confirmation,
 * deletes the place on the server and then removes that geofence.
 */
package com.selvodor.carpin.places;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.maps.android.clustering.ClusterManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.CircleDetailResponse;
import com.selvodor.carpin.home.PremiumTwoActivity;
import com.selvodor.carpin.network.RestClient;
import com.selvodor.carpin.places.model.PlaceCreateResponse;
import com.selvodor.carpin.places.model.PlaceCreation;
import com.selvodor.carpin.places.model.PlaceDeleteResponse;
import com.selvodor.carpin.places.model.PlaceDetailResponse;
import com.selvodor.carpin.places.model.PlaceSettingUpdateResponse;
import com.selvodor.carpin.places.model.PlaceUpdateSetting;
import com.selvodor.carpin.common.PreferenceStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaceSettingsFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener, OnCompleteListener<Void>, PlaceSettingsAdapter.OnSettingToggleListener, DeletePlaceDialogFragment.DeletePlaceListener {

    /**
     * Created in onViewCreated; the lifecycle overrides below forward to it, so they assume the
     * view exists.
     */
    private MapView mapView;
    private GoogleMap googleMap;
    private MaterialButton deleteButton;
    private ProgressBar progressBar;
    /**
     * Radius in meters. It is used as both the geofence radius and the drawn circle's radius, and
     * it picks the zoom level in onMapReady.
     */
    private double radius;
    private ConstraintLayout rootLayout;
    /**
     * Coordinates from the arguments. Besides placing the marker and circle, their joined string
     * forms make the geofence request id, so adding and removing a fence both rely on them being
     * unchanged.
     */
    private double latitude, longitude;
    /**
     * Drawable id of the place icon; it is drawn on the marker and mapped to the place image type
     * that savePlace sends.
     */
    private int iconResId;
    private ClusterManager<PlaceClusterItem> clusterManager;
    private PlaceMarkerRenderer clusterRenderer;
    private String circleName, circleAddress;
    private GeofencingClient geofencingClient;
    /**
     * Built by buildGeofence and read by buildGeofencingRequest, so it is null until a place has
     * been saved on this screen.
     */
    private Geofence geofence;
    private PendingIntent geofencePendingIntent;
    /**
     * Null when the arguments carried no saved place id. That marks a new place and changes which
     * list is loaded, what done does, and whether the delete button is shown.
     */
    private String savedPlaceId;
    private RecyclerView recyclerView;

    public PlaceSettingsFragment() {
        new ArrayList<>();
    }


    /**
     * Needs fine location permission. With it, the activity is finished from the failure listener,
     * and from the completion listener when task.isSuccessful() holds. Without it, the fence is not added,
     * the screen stays open and a snackbar offers the permission request (code 900).
     */
    private void addGeofenceAndFinish() {
        // The fence is added through buildGeofencingRequest, which reads the geofence field, so
        // buildGeofence must have run first.
        if (hasLocationPermission()) {
            geofencingClient.addGeofences(buildGeofencingRequest(), getGeofencePendingIntent())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {

                                getActivity().finish();

                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            getActivity().finish();
                        }
                    });
        } else {
            // Request code 900 matches the one used by requestLocationPermission;
            // onRequestPermissionsResult only calls the base method, so granting permission here
            // does not resume the add.
            showPermissionSnackbar(R.string.location_permission_rationale, R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            PlaceSettingsFragment.this.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 900);
                        }
                    });
        }
    }

    /**
     * Posts the new place for the circle stored under LastJoinedCircle, sending the stored
     * Authentication value; a successful reply registers the geofence, which in turn finishes the
     * activity.
     */
    private void savePlace() {

        progressBar.setVisibility(View.VISIBLE);

        // Maps the chosen icon to the place image type sent to the server: house gives 1, work 2,
        // school 4, and any other icon keeps the default 3.
        int placeImageType = 3;
        switch (iconResId) {

            case R.drawable.ic_house:
                placeImageType = 1;
                break;

            case R.drawable.ic_work:
                placeImageType = 2;
                break;

            case R.drawable.ic_school:
                placeImageType = 4;
                break;

            default:
                break;
        }

        String circleId = PreferenceStore.getString(getActivity(), "LastJoinedCircle");
        PlaceCreation place = new PlaceCreation(circleId, placeImageType, circleName, circleAddress, latitude, longitude, radius);

        RestClient restClient = new RestClient();
        Call<PlaceCreateResponse> call = restClient.getApiService().createPlace(PreferenceStore.getString(getActivity(), "Authentication"), place);
        call.enqueue(new Callback<PlaceCreateResponse>() {
            @Override
            public void onResponse(Call<PlaceCreateResponse> call, Response<PlaceCreateResponse> response) {

                // The screen may have been left before the reply came.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {

                    // Only a successful reply registers the fence; the progress bar is hidden
                    // right after this call, while the geofence task may still be running.
                    buildGeofence();

                } else {

                    try {
                        String errorMessage = "savePlace onResponse errorBody: "+response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<PlaceCreateResponse> call, Throwable t) {

                // A network failure only hides the progress bar and leaves the screen open.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void showDeletionFailureDialog() {
        PlaceDeletionFailureDialogFragment fragment = PlaceDeletionFailureDialogFragment.newInstance();
        fragment.show(getChildFragmentManager(), fragment.getTag());
    }

    private void openPremiumActivity() {
        startActivity(new Intent(getActivity(), PremiumTwoActivity.class));
    }

    /**
     * The indefinite length keeps the message up until it is dismissed or replaced; it is anchored
     * on the root layout found in onViewCreated.
     */
    private void showPermissionSnackbar(int mainTextStringId, int actionStringId, View.OnClickListener listener) {
        Snackbar.make(rootLayout, getString(mainTextStringId), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    //Return the current state of the permissions needed
    private boolean hasLocationPermission() {
        // Only fine location is checked, so coarse location alone counts as missing.
        int permissionState = ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void buildGeofence() {

        // The request id is the two coordinates' decimal strings joined with no separator; for
        // example, 40.5 and -3.25 give "40.5-3.25". removeGeofenceAndGoBack rebuilds the same id
        // to remove the fence.
        String placeId = String.valueOf(latitude) + String.valueOf(longitude);

        Geofence.Builder builder = new Geofence.Builder();
        builder.setRequestId(placeId);
        builder.setCircularRegion(latitude, longitude, (float) radius);
        // The fence has no expiry time, so it stays registered until it is removed by its id.
        builder.setExpirationDuration(Geofence.NEVER_EXPIRE);

        builder.setTransitionTypes(3);

        geofence = builder.build();

        GeofencingRequest.Builder requestBuilder = new GeofencingRequest.Builder();

        requestBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        requestBuilder.addGeofence(geofence);

        // The request that is actually added is rebuilt by buildGeofencingRequest from the
        // geofence field set above, with the same initial trigger.
        addGeofenceAndFinish();
    }

    /**
     * Created once and cached, so repeated adds use the same broadcast PendingIntent aimed at
     * GeofenceBroadcastReceiver; FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take
     * this intent's extras.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }
        Intent intent = new Intent(getActivity().getApplicationContext(), GeofenceBroadcastReceiver.class);
        geofencePendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return geofencePendingIntent;
    }

    /**
     * INITIAL_TRIGGER_ENTER makes the fence fire at once if the device is already inside it when
     * the fence is added.
     */
    private GeofencingRequest buildGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofence(geofence);
        return builder.build();
    }

    /**
     * The bundle keys must match those read in onCreate; passing null as the saved place id opens
     * the screen for a new place.
     */
    public static PlaceSettingsFragment newInstance(int pImageResId, String pPlaceId, String pSavedCirclePlaceId, String pCircleName, String pCircleAddress, double pLatitude, double pLongitude, double pRadius) {
        Bundle bundle = new Bundle();
        bundle.putInt("icon_resource_id", pImageResId);
        bundle.putString("place_id", pPlaceId);
        bundle.putString("savedCirclePlaceId", pSavedCirclePlaceId);
        bundle.putString("circle_name", pCircleName);
        bundle.putString("circle_address", pCircleAddress);
        bundle.putDouble("latitude", pLatitude);
        bundle.putDouble("longitude", pLongitude);
        bundle.putDouble("circle_radius", pRadius);
        PlaceSettingsFragment fragment = new PlaceSettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Removes the fence with the id buildGeofence produced from the same coordinates. It goes back
     * only when task.isSuccessful() holds. Without permission, only the snackbar is shown and the fence
     * stays.
     */
    private void removeGeofenceAndGoBack() {
        if (hasLocationPermission()) {

            // This must produce the same string buildGeofence used, so the coordinates must be the
            // ones the fence was added with.
            String placeId = String.valueOf(latitude) + String.valueOf(longitude);

            List<String> placeIds = new ArrayList<>();
            placeIds.add(placeId);

            geofencingClient.removeGeofences(placeIds).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        getActivity().onBackPressed();
                    }
                }
            });
        } else {
            showPermissionSnackbar(R.string.location_permission_rationale, R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            PlaceSettingsFragment.this.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 900);
                        }
                    });
        }
    }

    /**
     * Fetches the stored circle's details and shows its people. An error reply, a null data object
     * or a failure leaves the list empty, with no message.
     */
    private void loadCircleMembers() {

        RestClient restClient = new RestClient();
        Call<CircleDetailResponse> call = restClient.getApiService().getCircleDetail(PreferenceStore.getString(getActivity(), "Authentication"), PreferenceStore.getString(getActivity(), "LastJoinedCircle"));
        call.enqueue(new Callback<CircleDetailResponse>() {
            @Override
            public void onResponse(Call<CircleDetailResponse> call, Response<CircleDetailResponse> response) {

                if (response.isSuccessful()) {

                    if (response.body().getData() != null) {

                        if (response.body().getData() instanceof CircleDetailResponse.Data) {

                            List<CircleDetailResponse.Circleperson> circlepersons = response.body().getData().getCircle().getCirclePeople();

                            // The adapter receives the server's list as it is, not a copy.
                            PlaceMemberAdapter memberAdapter = new PlaceMemberAdapter(circlepersons);
                            recyclerView.setAdapter(memberAdapter);
                            memberAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CircleDetailResponse> call, Throwable t) { }
        });
    }

    /**
     * With a rationale due, the request waits for the snackbar's action; otherwise the system
     * dialog is shown straight away.
     */
    private void requestLocationPermission() {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i("PlaceSettingsFragment", "Displaying permission rationale to provide additional context.");
            showPermissionSnackbar(R.string.location_permission_rationale, R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            PlaceSettingsFragment.this.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 900);
                        }
                    });
        } else {
            Log.i("PlaceSettingsFragment", "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 900);
        }
    }

    /**
     * Fetches the saved place and lists its settings for every member except the current user, who
     * is identified by the stored UserId.
     */
    private void loadPlaceSettings() {

        progressBar.setVisibility(View.VISIBLE);

        RestClient restClient = new RestClient();
        Call<PlaceDetailResponse> call = restClient.getApiService().getPlaceDetail(PreferenceStore.getString(getActivity(), "Authentication"), savedPlaceId);
        call.enqueue(new Callback<PlaceDetailResponse>() {
            @Override
            public void onResponse(Call<PlaceDetailResponse> call, Response<PlaceDetailResponse> response) {

                // The screen may have been left before the reply came.
                if (!isAdded()) {
                    return;
                }
                // An error reply or empty body hides the progress bar and leaves the delete button
                // as it was, since only a full load makes the button visible.
                if (!response.isSuccessful() || response.body() == null) {

                    progressBar.setVisibility(View.GONE);
                    return;
                }

                List<PlaceDetailResponse.PlaceSetting> settings = new ArrayList<>();

                for (PlaceDetailResponse.PlaceSetting setting : response.body().getData().getPlaceSettings()) {

                    // Keeps other users' rows only; for example, settings for users A and B and
                    // the current user give a list of A and B.
                    if (!PreferenceStore.getString(getActivity(), "UserId").equals(setting.getRelatedUser().getId())) {

                        settings.add(setting);
                    }
                }

                // Passing this fragment as the listener routes each switch toggle to
                // onSettingChanged.
                PlaceSettingsAdapter adapter = new PlaceSettingsAdapter(settings, PlaceSettingsFragment.this);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                progressBar.setVisibility(View.GONE);
                // Deleting is offered only after a saved place's details have been fetched.
                deleteButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<PlaceDetailResponse> call, Throwable t) {

                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both switches are disabled while the request runs and enabled again when it ends. On success
     * they are set from the server's stored values. Each flag is sent as 1 when checked and 0
     * otherwise.
     */
    @Override
    public void onSettingChanged(String settingId, Switch arrival, Switch leaving) {

        arrival.setEnabled(false);
        leaving.setEnabled(false);


        Toast.makeText(getActivity(), "swArrive: "+arrival.isChecked()+" swLeave: "+leaving.isChecked(), Toast.LENGTH_SHORT).show();

        // For example, arrival checked and leaving unchecked give arr 1 and lev 0, which are sent
        // as PlaceUpdateSetting(0, 1) because the constructor takes the leaving flag first.
        int arr = 0, lev = 0;

        if (arrival.isChecked()) {

            arr = 1;
        }

        if (leaving.isChecked()) {

            lev = 1;
        }

        PlaceUpdateSetting setting = new PlaceUpdateSetting(lev, arr);

        RestClient restClient = new RestClient();
        Call<PlaceSettingUpdateResponse> call = restClient.getApiService().updatePlaceSettings(PreferenceStore.getString(getActivity(), "Authentication"), settingId, setting);
        call.enqueue(new Callback<PlaceSettingUpdateResponse>() {
            @Override
            public void onResponse(Call<PlaceSettingUpdateResponse> call, Response<PlaceSettingUpdateResponse> response) {

                // The switches are re-enabled before the result is checked, so a rejected reply
                // still frees them; their checked state then stays as the user left it.
                arrival.setEnabled(true);
                leaving.setEnabled(true);
                if (response.isSuccessful()) {

                    arrival.setChecked(response.body().getData().getCirclePlaceSetting().getNotifyOnArrival());
                    leaving.setChecked(response.body().getData().getCirclePlaceSetting().getNotifyOnLeave());
                }
            }

            @Override
            public void onFailure(Call<PlaceSettingUpdateResponse> call, Throwable t) {

                arrival.setEnabled(true);
                leaving.setEnabled(true);
            }
        });
    }

    /**
     * Called after the user confirms in DeletePlaceDialogFragment. An error reply, a successful
     * response with a null place, or a network failure, shows the deletion failure dialog and
     * keeps the geofence. Otherwise the fence is removed and the screen goes back.
     */
    @Override
    public void onDeleteConfirmed() {

        progressBar.setVisibility(View.VISIBLE);

        RestClient restClient = new RestClient();
        Call<PlaceDeleteResponse> call = restClient.getApiService().deletePlace(PreferenceStore.getString(getActivity(), "Authentication"), savedPlaceId);
        call.enqueue(new Callback<PlaceDeleteResponse>() {
            @Override
            public void onResponse(Call<PlaceDeleteResponse> call, Response<PlaceDeleteResponse> response) {

                // The screen may have been left before the reply came.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {

                    // The progress bar is hidden before the null check, so both the failure-dialog
                    // path and the removal path clear it.
                    progressBar.setVisibility(View.GONE);

                    if (response.body().getData().getPlace() == null) {

                        showDeletionFailureDialog();

                        return;
                    }

                    removeGeofenceAndGoBack();
                } else {

                    progressBar.setVisibility(View.GONE);
                    showDeletionFailureDialog();
                }
            }

            @Override
            public void onFailure(Call<PlaceDeleteResponse> call, Throwable t) {

                // The screen may have been left before the reply came.
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                showDeletionFailureDialog();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // A missing or unparsable style resource is only logged; the map is still set up with the
        // default look.
        try {
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_map));

            if (!success) {

                Log.e("PlaceSettingsFragment", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("PlaceSettingsFragment", "Can't find style. Error: ", e);
        }

        this.googleMap = googleMap;

        // A stored map type of 0 falls back to the normal type; any other stored value is passed
        // to setMapType as it is.
        int mapType = PreferenceStore.getInt(getActivity(), "mapType");

        if (mapType != 0) {
            this.googleMap.setMapType(mapType);
        } else {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        LatLng latLng = new LatLng(latitude, longitude);

        PlaceClusterItem clusterItem = null;

        // The manager and renderer are created only on the first call and then reused, while every
        // call adds one more marker item and one more circle.
        if(clusterManager == null) {

            clusterManager = new ClusterManager<PlaceClusterItem>(getActivity(), googleMap);
        }

        if(clusterRenderer == null) {

            clusterRenderer = new PlaceMarkerRenderer(getActivity(), googleMap, clusterManager);
            clusterManager.setRenderer(clusterRenderer);
        }

        clusterItem = new PlaceClusterItem(new PlaceInfo(latLng, null, null, iconResId));

        clusterManager.addItem(clusterItem);
        // cluster() is needed after addItem for the new item to be rendered.
        clusterManager.cluster();

        // The wider the radius, the further out the camera zooms
        float zoomLevel = 15;

        // Thresholds are in meters and their lower bounds are inclusive; for example, 2500 gives
        // 12, 1500 gives 13, 300 gives 14 and 299 gives 15.
        if (radius >= 2000) {

            zoomLevel = 12;

        } else if (radius >= 1000) {

            zoomLevel = 13;

        } else if (radius >= 300) {

            zoomLevel = 14;

        } else {

            zoomLevel = 15;
        }

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));

        // Stroke and fill use the same color, and the radius is in meters like the geofence's, so
        // the circle matches the fenced area.
        googleMap.addCircle(new CircleOptions().center(latLng).radius(radius).strokeColor(Color.parseColor("#3303DD91")).strokeWidth(1).fillColor(Color.parseColor("#3303DD91")));
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);

    }

    @Override
    public void onClick(View view) {

        // The two checks run independently; the delete button and the premium trial button both
        // use this fragment as their click listener.
        if (view.getId() == deleteButton.getId()) {

            DeletePlaceDialogFragment fragment = DeletePlaceDialogFragment.newInstance();
            fragment.show(getChildFragmentManager(), fragment.getTag());
        }

        if (view.getId() == R.id.btn_premium_trial) {

            openPremiumActivity();
        }
    }

    /**
     * Shows the geofence create success or failure text depending on task.isSuccessful().
     */
    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {

            Toast.makeText(getActivity(), getString(R.string.geofence_create_success), Toast.LENGTH_SHORT).show();

        } else {

            Toast.makeText(getActivity(), getString(R.string.geofence_create_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, every field keeps its default and geofencingClient stays null, so the
        // screen depends on being created through newInstance.
        if (getArguments() != null) {

            iconResId = getArguments().getInt("icon_resource_id");

            String placeId = getArguments().getString("place_id");

            latitude = getArguments().getDouble("latitude");
            longitude = getArguments().getDouble("longitude");
            radius = getArguments().getDouble("circle_radius");

            circleName = getArguments().getString("circle_name");
            circleAddress = getArguments().getString("circle_address");

            // The client is created here, before any save or delete can use it.
            geofencingClient = LocationServices.getGeofencingClient(getActivity());

            if (getArguments().getString("savedCirclePlaceId") != null) {

                savedPlaceId = getArguments().getString("savedCirclePlaceId");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_done, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_place_settings, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            getActivity().onBackPressed();
        }

        if (item.getItemId() == R.id.item_done) {

            // A new place is saved, and the activity finishes only after the geofence step; for a
            // saved place, done just closes, since switch changes are sent as they happen.
            if (savedPlaceId == null) {

                savePlace();
            } else {

                getActivity().finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle mapViewBundle = new Bundle();
        mapView.onSaveInstanceState(mapViewBundle);
        // The MapView's own state is nested under map_bundle and handed back to mapView.onCreate
        // in onViewCreated.
        outState.putBundle("map_bundle", mapViewBundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();

        // Checked each time the fragment starts, so a missing permission is asked for again on
        // every return to the screen.
        if (!hasLocationPermission()) {
            requestLocationPermission();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.lay_toolbar);
        TextView title = view.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.place_settings));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Lets the activity call onCreateOptionsMenu and onOptionsItemSelected on this fragment
        // for the done and home items.
        setHasOptionsMenu(true);

        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }

        rootLayout = view.findViewById(R.id.cl_root);

        // Premium users don't see the trial group; everyone else sees it with its trial button.
        if (PreferenceStore.getBoolean(getActivity(), "premiumStatus")) {

            Group group = view.findViewById(R.id.group_premium);
            group.setVisibility(View.GONE);
        } else {

            Group group = view.findViewById(R.id.group_premium);
            group.setVisibility(View.VISIBLE);
        }

        MaterialButton btnStartTrial = view.findViewById(R.id.btn_premium_trial);
        btnStartTrial.setOnClickListener(PlaceSettingsFragment.this);

        // The progress bar and the list must be found before a load starts, since the load
        // callbacks use them.
        progressBar = view.findViewById(R.id.progress_bar);

        recyclerView = view.findViewById(R.id.rv_place_settings);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);


        // A new place lists the circle's members; a saved place lists the per-member notification
        // settings in the same RecyclerView.
        if (savedPlaceId == null) {

            loadCircleMembers();
        } else {

            loadPlaceSettings();
        }

        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("map_bundle");
        }

        mapView = view.findViewById(R.id.map_view);
        // onCreate must receive the saved map state before getMapAsync, and the lifecycle
        // overrides forward to this instance afterwards.
        mapView.onCreate(mapViewBundle);

        if (mapView != null) {
            mapView.getMapAsync(PlaceSettingsFragment.this);
        }

        // Found after the load has started; Retrofit delivers the reply that shows this button on
        // the main thread after this method returns, so the field is set by then.
        deleteButton = view.findViewById(R.id.btn_delete_place);
        deleteButton.setOnClickListener(PlaceSettingsFragment.this);
    }
}
