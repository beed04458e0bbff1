/*
 * Hosts the settings screens in one container and swaps fragments in as the user navigates. The
 * launching intent picks the first screen. Account buttons arrive through onAccountNavigation by
 * view id, and circle taps through onEditCircle and onViewCircle, which pass the circle on as
 * JSON. Full screens go through showFragment, while sign-out, account deletion and map type open
 * as dialogs.
 */
package com.selvodor.carpin.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.selvodor.carpin.AccountNavigationListener;
import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.CircleListResponse;
import com.selvodor.carpin.common.PreferenceStore;

public class SettingsActivity extends AppCompatActivity implements AccountNavigationListener, CircleEventListener {

    /**
     * Pops every back-stack entry, leaving only the first screen, which was added without one. The
     * pop is queued and runs before any transaction committed after it.
     */
    private void popAllFragments() {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onEditCircle(CircleListResponse.Circle circle) {
        // The circle is serialized with Gson and passed to the new screen as a JSON string.
        showFragment(CircleEditFragment.newInstance(new Gson().toJson(circle)), true);
    }

    @Override
    public void onViewCircle(CircleListResponse.Circle circle) {
        showFragment(CircleDetailFragment.newInstance(new Gson().toJson(circle)), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // A re-created activity keeps its restored screens.
        if (savedInstanceState != null)
            return;
        // The intent must carry a "settings" extra: "general" opens the general screen, and any
        // other value opens the profile screen. Both start without a back-stack entry, so pressing
        // back from them leaves the activity.
        if (this.getIntent().getStringExtra("settings").equals("general"))
            showFragment(new SettingsFragment(), false);
        else
            showFragment(new ProfileSettingsFragment(), false);
    }

    @Override
    public void onAccountNavigation(int viewId) {
        switch (viewId) {
            case R.id.btn_profile_edit: {
                showFragment(new ProfileEditFragment(), true);
                break;
            }
            case R.id.btn_change_password: {
                showFragment(new ChangePasswordFragment(), true);
                break;
            }
            case R.id.btn_sign_out: {
                SignOutDialogFragment signOutDialogFragment = new SignOutDialogFragment();
                signOutDialogFragment.show(getSupportFragmentManager(), signOutDialogFragment.getTag());
                break;
            }
            case R.id.btn_delete_account: {
                DeleteAccountDialogFragment deleteAccountDialogFragment = new DeleteAccountDialogFragment();
                deleteAccountDialogFragment.show(getSupportFragmentManager(), deleteAccountDialogFragment.getTag());
                break;
            }
            case R.id.btn_map_mode: {
                // The stored code is handed to the dialog so it opens with the saved choice
                // checked.
                int mapType = PreferenceStore.getInt(this, "mapType");

                MapTypeDialogFragment mapTypeDialogFragment = MapTypeDialogFragment.newInstance(mapType);
                mapTypeDialogFragment.show(getSupportFragmentManager(), mapTypeDialogFragment.getTag());
                break;
            }
            case R.id.btn_my_circles: {
                showFragment(new CircleListFragment(), true);
                break;
            }
            case R.id.toolbar_done: {
                // Clears all pushed screens before showing the circle list, so pressing back from
                // the list returns to the first screen.
                popAllFragments();
                showFragment(new CircleListFragment(), true);
                break;
            }

        }
    }

    /**
     * Replaces whatever is in the container. With backStack true, the back button reverses the
     * replace. The four animations cover enter, exit and the two pop directions.
     */
    public void showFragment(Fragment fragment, boolean backStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
                android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.animator.fade_in, android.R.animator.fade_out);
        fragmentTransaction.replace(R.id.fl_container, fragment);

        if (backStack)
            fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
    }
}
