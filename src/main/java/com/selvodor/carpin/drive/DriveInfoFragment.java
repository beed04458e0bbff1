/*
 * Shows the drive introduction screen: it lets the window draw under the status bar, inflates the
 * info layout, records in PreferenceStore that the screen was seen, and wires the start button to
 * the host activity. The host must implement AccountNavigationListener; onAttach takes it as the
 * listener and onDetach clears it. The button handler therefore only works while the fragment is
 * attached. Pressing start passes the button's id to onAccountNavigation, which the host uses to
 * swap in the settings screen.
 */
package com.selvodor.carpin.drive;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.AccountNavigationListener;
import com.selvodor.carpin.R;
import com.selvodor.carpin.common.PreferenceStore;

public class DriveInfoFragment extends Fragment {

    private AccountNavigationListener listener;

    /**
     * Window flags stay on the activity after this fragment is replaced, so DriveSettingsFragment
     * clears this flag again when it takes the container.
     */
    private void setTransparentStatusBar() {
        final Window window = getActivity().getWindow();

        // draw the layout behind the status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        View view = getActivity().getWindow().getDecorView();
        // setSystemUiVisibility replaces the whole flag set, so this also drops the
        // light-status-bar flag that the settings screen sets.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that doesn't implement the interface fails here at attach time, not later on
            // the first button press.
            listener = (AccountNavigationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AccountNavigationListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTransparentStatusBar();

        return inflater.inflate(R.layout.fragment_drive_info, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // save preference for first use/entry
        PreferenceStore.putString(getActivity(), "isDriveInfoSeen", "true");

        // Start button click listener
        MaterialButton btnStart = view.findViewById(R.id.btn_start);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccountNavigation(btnStart.getId());
            }
        });
    }
}
