/*
 * Shows an info page about places and passes a tap on its start button to the host activity.
 * onAttach casts the host to AccountNavigationListener, onCreateView lets the window draw without
 * layout limits before inflating fragment_places_info, and onViewCreated marks the page as seen
 * and wires the button; onDetach clears the listener again.
 */
package com.selvodor.carpin.places;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.R;
import com.selvodor.carpin.AccountNavigationListener;
import com.selvodor.carpin.common.PreferenceStore;

public class PlaceInfoFragment extends Fragment {

    private AccountNavigationListener navigationListener;

    /**
     * Builds the fragment with an empty argument Bundle; nothing in this class reads arguments
     * back.
     */
    public static PlaceInfoFragment newInstance() {
        Bundle args = new Bundle();
        PlaceInfoFragment fragment = new PlaceInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds FLAG_LAYOUT_NO_LIMITS so content may extend under the system bars, and resets the
     * system UI flags to visible; PlacesFragment clears this same window flag when it builds its
     * view.
     */
    private void applyWindowLayout() {
        //update the window flags
        Window window = getActivity().getWindow();
        window.addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );

        // update the system UI
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // check that the host
        // activity implements the
        // required listener
        try {
            navigationListener = (AccountNavigationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString()
                            + " must implement AccountNavigationListener"
            );
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        applyWindowLayout();

        return inflater.inflate(R.layout.fragment_places_info, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigationListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Writes the string "true" under isPlacesInfoSeen as soon as the view exists, before any
        // tap, so merely showing the page counts as seen.
        PreferenceStore.putString(getActivity(), "isPlacesInfoSeen", "true");
        MaterialButton startButton = view.findViewById(R.id.btn_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the button's resource id, leaving the host to decide where the start
                // button leads.
                navigationListener.onAccountNavigation(startButton.getId());
            }
        });

    }
}
