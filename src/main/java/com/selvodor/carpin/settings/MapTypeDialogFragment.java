/*
 * Lets the user pick the map style from four radio buttons and saves the choice under "mapType" in
 * preferences as soon as a button is clicked. The current value arrives through newInstance,
 * survives re-creation in the arguments, and decides which button starts checked.
 */
package com.selvodor.carpin.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selvodor.carpin.R;
import com.selvodor.carpin.common.PreferenceStore;

public class MapTypeDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Map type code as written by onClick, 1 to 4; it stays 0 when no arguments were given,
     * because onCreate then leaves it unset.
     */
    private int selectedType;

    public MapTypeDialogFragment() {
    }

    public static MapTypeDialogFragment newInstance(int mapType) {
        Bundle args = new Bundle();
        args.putInt("selectedType", mapType);
        MapTypeDialogFragment fragment = new MapTypeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Each button writes a fixed code (normal 1, satellite 2, terrain 3, hybrid 4), which are
        // the values the switch in onViewCreated reads back. Clicking saves at once and does not
        // dismiss the dialog.
        switch (v.getId()) {
            case R.id.rb_normal: {
                PreferenceStore.putInt(getActivity(), "mapType", 1);
                break;
            }
            case R.id.rb_satellite: {
                PreferenceStore.putInt(getActivity(), "mapType", 2);
                break;
            }
            case R.id.rb_terrain: {
                PreferenceStore.putInt(getActivity(), "mapType", 3);
                break;
            }
            case R.id.rb_hybrid: {
                PreferenceStore.putInt(getActivity(), "mapType", 4);
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedType = getArguments().getInt("selectedType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RadioButton normal, satellite, terrain, hybrid;

        normal = view.findViewById(R.id.rb_normal);
        satellite = view.findViewById(R.id.rb_satellite);
        terrain = view.findViewById(R.id.rb_terrain);
        hybrid = view.findViewById(R.id.rb_hybrid);

        normal.setOnClickListener(this);
        satellite.setOnClickListener(this);
        terrain.setOnClickListener(this);
        hybrid.setOnClickListener(this);

        // 0 is treated as normal, so an unset value still checks a button; a code outside 0 to 4
        // makes this switch check none.
        switch (this.selectedType) {
            case 0:
            case 1: {
                normal.setChecked(true);
                break;
            }
            case 2: {
                satellite.setChecked(true);
                break;
            }
            case 3: {
                terrain.setChecked(true);
                break;
            }
            case 4: {
                hybrid.setChecked(true);
            }
        }

    }
}
