/*
 * Shows a dialog that confirms a chosen check-in point. onCreate reads the coordinates and the
 * address from the arguments. onMapReady shows the address, a single marker and the camera on a
 * map fragment held in the activity's platform fragment manager. Select removes that map, pops the
 * "dialog" and "checkInDialog" back-stack entries, shows CheckInResultDialog with the address and
 * asks HomeActivity to send a check-in notification. Change removes the map and reopens
 * CheckInMapFragment at the same coordinates. Cancel also removes the map, and addressText must be
 * set before the map callback uses it.
 */
package com.selvodor.carpin.checkin;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.CheckInResultDialog;
import com.selvodor.carpin.HomeActivity;
import com.selvodor.carpin.R;

public class CheckInConfirmFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Boxed and null until onCreate finds arguments; onMapReady unboxes them, so this dialog must
     * be created with arguments.
     */
    Double latitude, longitude;
    String address;
    TextView addressText;
    MaterialButton selectButton, changeButton;
    MapFragment mapFragment;
    private GoogleMap googleMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The key is "long", the one CheckInMapFragment.resolveAddress writes;
            // Bundle.getDouble gives 0.0 for a missing key, so a bundle without these keys centres
            // the map on 0,0.
            latitude = getArguments().getDouble("lat");
            longitude = getArguments().getDouble("long");
            address = getArguments().getString("address");
        }
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so any back-stack entry named "dialog" is popped as soon as
        // this confirmation appears.
        popDialogBackStack();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_confim_checkin, container,
                false);
        addressText = v.findViewById(R.id.myAddress);
        selectButton = v.findViewById(R.id.Select);
        changeButton = v.findViewById(R.id.Change);

        // Looked up in the activity's platform manager, not a child manager; the cast requires
        // that R.id.mapp there holds a MapFragment.
        mapFragment = (MapFragment) getActivity().getFragmentManager()
                .findFragmentById(R.id.mapp);

        // The map loads asynchronously; onMapReady fills in the address, marker and camera once it
        // is ready.
        mapFragment.getMapAsync(this);

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each exit removes the map fragment from the activity's manager before
                // dismissing, so it does not stay registered after this dialog is gone.
                getActivity().getFragmentManager().beginTransaction().remove(mapFragment).commit();
                dismiss();

                popDialogBackStack();
                if(getFragmentManager() != null) {
                    // An inclusive pop drops the named entry and every entry above it; a name that
                    // is not on the stack pops nothing.
                    getFragmentManager().popBackStack("dialog", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getFragmentManager().popBackStack("checkInDialog", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                DialogFragment checkInResult = new CheckInResultDialog();
                Bundle bundle = new Bundle();
                bundle.putString("locationAddress", address);
                checkInResult.setArguments(bundle);
                // CheckInResultDialog is held as a platform DialogFragment, so it goes through the
                // activity's platform manager, unlike the picker below, which uses the support
                // manager.
                checkInResult.show(getActivity().getFragmentManager().beginTransaction(), "checkInDialogFragment");

                ((HomeActivity)getActivity()).sendCheckInNotification(address);
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getFragmentManager().beginTransaction().remove(mapFragment).commit();
                dismiss();
                CheckInMapFragment pickerDialog = new CheckInMapFragment();
                Bundle bundle = new Bundle();
                // Sent as "lon", the key CheckInMapFragment.onCreate reads, so the picker reopens
                // where this point was.
                bundle.putDouble("lat", latitude);
                bundle.putDouble("lon", longitude);
                pickerDialog.setArguments(bundle);
                pickerDialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "checkInDialog");
            }
        });

        return v;
    }

    public void popDialogBackStack() {
        if(getFragmentManager() != null) {
            getFragmentManager().popBackStack("dialog", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel bypasses both button handlers, so the map fragment has to be removed here as
        // well.
        getActivity().getFragmentManager().beginTransaction().remove(mapFragment).commit();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // addressText was assigned in onCreateView before getMapAsync was called, so it is set by
        // the time this callback runs.
        addressText.setText(address);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latitude, longitude));
        markerOptions.title(address);
        // Clearing before addMarker leaves exactly one marker; the camera zooms to level 16 on the
        // same point.
        this.googleMap.clear();
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
        this.googleMap.animateCamera(center);
        this.googleMap.addMarker(markerOptions);
    }
}
