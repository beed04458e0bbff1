package com.selvodor.carpin.drive;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selvodor.carpin.AccountNavigationListener;
import com.selvodor.carpin.R;
import com.selvodor.carpin.common.PreferenceStore;

/**
 * Hosts the drive screens in fl_container and swaps them when a hosted fragment reports a menu
 * selection.
 */
public class DriveActivity extends AppCompatActivity implements AccountNavigationListener {

    /**
     * Any non-null stored flag goes straight to settings, whatever its value. DriveInfoFragment
     * writes the flag once its view is created. A re-created activity keeps its restored screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drive);

        if (savedInstanceState != null) {
            return;
        }
        // Check preference for showing drive info screen
        if (PreferenceStore.getString(this, "isDriveInfoSeen") != null) {
            // Show drive settings
            replaceFragment(new DriveSettingsFragment(), false);
        } else {
            // Show drive info
            replaceFragment(new DriveInfoFragment(), false);
        }
    }

    @Override
    public void onAccountNavigation(int viewId) {
        // btn_start comes from the info screen and item_about from the settings menu. Neither swap
        // is added to the back stack.
        if (viewId == R.id.btn_start) {
            replaceFragment(new DriveSettingsFragment(), false);
        }
        if (viewId == R.id.item_about) {
            replaceFragment(new DriveInfoFragment(), false);
        }
    }

    /**
     * toBackStack true lets back return to the fragment being replaced.
     */
    public void replaceFragment(Fragment fragment, boolean toBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right,
                android.R.animator.fade_in,
                android.R.animator.fade_out);
        ft.replace(R.id.fl_container, fragment);
        if (toBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }
}
