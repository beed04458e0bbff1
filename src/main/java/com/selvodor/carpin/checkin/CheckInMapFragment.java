/*
 * Shows a full-screen dialog for picking a check-in point on a map. The latitude and longitude
 * fields hold the current choice. They start from the arguments, and later map taps or an
 * autocomplete place selection replace them and redraw a single marker. The check-in button passes
 * the point to resolveAddress. On success, resolveAddress removes the embedded map and
 * autocomplete fragments, dismisses this dialog and opens CheckInConfirmFragment with the
 * coordinates and the address. Back, cancel and onDestroyView also remove embedded fragments from
 * the activity's managers, so the layout with those fragment ids can be inflated again.
 */
package com.selvodor.carpin.checkin;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CheckInMapFragment extends DialogFragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Boxed so the check-in handler can tell whether a point exists; they stay null when no
     * arguments are given, and onMapReady unboxes them, so arguments are required in practice.
     */
    private Double latitude, longitude;
    String address;
    MaterialButton checkInButton, backButton;
    private GoogleMap googleMap;
    MapFragment mapFragment;
    AutocompleteSupportFragment autocompleteFragment;
    /**
     * Kept per instance, so no view tree outlives its activity. It is detached from its old parent
     * because it may be returned again below.
     */
    private View cachedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            latitude = getArguments().getDouble("lat");
            longitude = getArguments().getDouble("lon");
            // The full-screen style is set only when arguments are present; without them the
            // dialog keeps its default style.
            setStyle(DialogFragment.STYLE_NORMAL, R.style.FragmentFullScreenDialogTheme);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (cachedView != null) {
            final ViewGroup parentView = (ViewGroup) cachedView.getParent();
            if (parentView != null) {
                parentView.removeView(cachedView);
            }
        }
        // Inflating a layout with an embedded fragment can throw InflateException if that fragment
        // is still registered. This instance's previous cachedView, if any, is then returned
        // instead. The dialog's own inflater places the embedded fragments in the activity's
        // managers, where they are looked up below; the fragment's inflater would place the
        // autocomplete in a child manager.
        try {
            cachedView = LayoutInflater.from(getDialog().getContext()).inflate(
                    R.layout.fragment_checkin, container, false);
        } catch (InflateException e) {

        }
        // This is null only if the very first inflation throws, because cachedView has nothing
        // earlier to fall back on.
        return cachedView;
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        checkInButton = view.findViewById(R.id.btn_check_in);
        backButton = view.findViewById(R.id.btn_back);
        // The map comes from the activity's platform manager and the autocomplete from the support
        // manager, because the two libraries use different fragment bases; each removal later must
        // use the matching manager.
        mapFragment = (MapFragment) getActivity().getFragmentManager()
                .findFragmentById(R.id.map_checkin);

        // onMapReady runs later; until then googleMap is null, and the place listener and the
        // check-in button both do nothing.
        mapFragment.getMapAsync(this);

        // Let the dialog window fill the screen.
        getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Touches outside no longer dismiss the dialog, but the back key still cancels it and
        // reaches onCancel.
        getDialog().setCanceledOnTouchOutside(false);

        String apiKey = getString(R.string.google_api_key);

        /**
         * Initialize Places with the API key from the string resources.
         */
        if (!Places.isInitialized()) {
            Places.initialize(getActivity(), apiKey);
        }

        /**
         * Initialize Places Client
         */
        Places.createClient(getActivity());

        autocompleteFragment = (AutocompleteSupportFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        // Only ID, NAME and LAT_LNG are requested; the listener below reads just these three.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Log.i("checkIn", "Place: " + place.getName() + ", " + place.getId());

                // A place without coordinates, or one chosen before the map is ready, is ignored
                // and the stored point stays unchanged.
                if(place.getLatLng() != null) {
                    if(googleMap != null) {
                        latitude = place.getLatLng().latitude;
                        longitude = place.getLatLng().longitude;
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(latitude, longitude));
                        markerOptions.title(address);
                        markerOptions.draggable(true);
                        // Hue 0.0 is the red default marker, which marks a searched place.
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0f));
                        googleMap.clear();
                        // Zoom 19 frames the point more closely than the confirmation dialog's
                        // level 16.
                        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 19);
                        googleMap.animateCamera(center);
                        googleMap.addMarker(markerOptions);
                    }
                }
            }

            @Override
            public void onError(Status status) {
                Log.i("checkIn", "An error occurred: " + status);
            }
        });

        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The press does nothing until the map is ready and both coordinates are set.
                if(googleMap != null) {
                    if (latitude != null && longitude != null) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(latitude, longitude));
                        // resolveAddress, called here to build the title, is what dismisses this
                        // dialog and opens the confirmation on success; on a failed lookup it
                        // returns "No Address Found" and this dialog stays open.
                        markerOptions.title(resolveAddress(new LatLng(latitude, longitude)));
                        googleMap.clear();
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map goes through the platform manager and the autocomplete through the
                // support manager, matching where each was found in onViewCreated.
                getActivity().getFragmentManager().beginTransaction().remove(mapFragment).commit();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(autocompleteFragment);
                fragmentTransaction.commit();
                dismiss();
            }
        });
    }

    /**
     * Reverse-geocodes the point with the default locale and asks for at most one result. If that
     * result exists, its first address line is used. For example, a point whose result reads "12
     * Main St" sends lat, long and "12 Main St" under "lat", "long" and "address", the keys
     * CheckInConfirmFragment.onCreate reads.
     */
    @SuppressLint("NewApi")
    private String resolveAddress(LatLng latLng) {
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(getActivity(), Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // A null or empty result returns the placeholder without closing anything, so the user
            // can pick another point.
            if (addresses == null || addresses.isEmpty()) {
                return "No Address Found";
            }
            String address = addresses.get(0).getAddressLine(0);

            // The embedded fragments are torn down before the dismiss and before showing the
            // confirmation, which embeds its own map.
            getActivity().getFragmentManager().beginTransaction().remove(mapFragment).commit();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(autocompleteFragment);
            fragmentTransaction.commit();
            dismiss();

            CheckInConfirmFragment confirmDialog = new CheckInConfirmFragment();
            Bundle bundle = new Bundle();
            bundle.putDouble("lat", latLng.latitude);
            bundle.putDouble("long", latLng.longitude);
            bundle.putString("address", address);
            confirmDialog.setArguments(bundle);
            confirmDialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "checkInDialog");

            return address;

        } catch (IOException e) {
            // An I/O failure in the geocoder falls through to the same placeholder, and no
            // navigation happens.
            e.printStackTrace();
        }
        return "No Address Found";
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel skips the back button's handler, so the same two removals are repeated here.
        getActivity().getFragmentManager().beginTransaction().remove(mapFragment).commit();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(autocompleteFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);

        MarkerOptions markerOptions = new MarkerOptions();
        // The marker starts at the argument coordinates; the map-click listener below then
        // replaces it on each tap.
        markerOptions.position(new LatLng(latitude, longitude));
        markerOptions.title(address);
        markerOptions.draggable(true);
        this.googleMap.clear();
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 19);
        this.googleMap.animateCamera(center);
        this.googleMap.addMarker(markerOptions);

        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                // The tapped point overwrites the stored coordinates, so a later check-in press
                // resolves the most recently tapped point.
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                googleMap.clear();
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 19);
                googleMap.animateCamera(center);
                googleMap.addMarker(markerOptions);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Looks up whatever fragment holds the map container id in the manager this dialog was
        // added to, and removes it through the activity's support manager; if nothing is found,
        // nothing is removed.
        Fragment fragment = (getFragmentManager().findFragmentById(R.id.map_checkin));
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }
    }
}
