/*
 * Shows the general settings screen: a toolbar with an up arrow and two buttons, one for map type
 * and one for circles, whose taps go to the host activity as view ids. The host is taken as an
 * AccountNavigationListener in onAttach and dropped in onDetach. Unlike the profile screen,
 * nothing is loaded here; the host decides what each id opens.
 */
package com.selvodor.carpin.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.AccountNavigationListener;
import com.selvodor.carpin.R;

/**
 * General settings: map type and the user's circles. Clicks go to the host, which opens the
 * matching screen.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Present only between onAttach and onDetach; onClick depends on that window.
     */
    private AccountNavigationListener listener;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time, with its own name in
        // the message.
        try {
            listener = ((AccountNavigationListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountNavigationListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the view id is passed on, so the host must know the ids R.id.btn_map_mode and
        // R.id.btn_my_circles.
        listener.onAccountNavigation(v.getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment no longer refers to an activity it has left.
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow acts as back; the base result is returned unchanged.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout's toolbar replaces the activity's action bar each time this view is created.
        Toolbar toolbar = view.findViewById(R.id.lay_toolbar);
        TextView toolbarTitleView = view.findViewById(R.id.toolbar_title);
        toolbarTitleView.setText(getString(R.string.settings));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Needed so that the up-arrow click reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Only DISPLAY_HOME_AS_UP stays set, which hides the default title; the TextView carries
        // the title instead.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }

        // Both buttons report to onClick, which passes on their ids.
        MaterialButton mapModeButton = view.findViewById(R.id.btn_map_mode);
        MaterialButton myCirclesButton = view.findViewById(R.id.btn_my_circles);
        mapModeButton.setOnClickListener(this);
        myCirclesButton.setOnClickListener(this);
    }
}
