/*
 * Hosts the circle screens in one container and picks the first screen from the "action_circle"
 * intent extra. "join_circle" shows the join form, "share_code" shows the invite code last saved
 * in preferences, and any other value shows circle creation. Later screens come from the fragments
 * through the two listener callbacks, and each one replaces the container through showFragment.
 */
package com.selvodor.carpin.circle;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selvodor.carpin.AccountNavigationListener;
import com.selvodor.carpin.R;
import com.selvodor.carpin.account.CircleJoinFragment;
import com.selvodor.carpin.common.PreferenceStore;

public class CircleActivity extends AppCompatActivity implements InviteCodeListener, AccountNavigationListener {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_circle);

        // The extra must be present: getStringExtra returns null when it is missing, and calling
        // equals on that throws.
        if (getIntent().getStringExtra("action_circle").equals("join_circle")) {
            showFragment(new CircleJoinFragment(), false);
        } else if (getIntent().getStringExtra("action_circle").equals("share_code")) {
            showFragment(InviteCodeFragment.newInstance(PreferenceStore.getString(this, "LastJoinedCircleCode")), false);
        } else {
            showFragment(new CreateCircleFragment(), false);
        }
    }

    @Override
    public void onAccountNavigation(int viewId) {
        // The join screen's create button opens circle creation, as on the first-run screens.
        if (viewId == R.id.btn_create) {
            showFragment(new CreateCircleFragment(), true);
        }
    }

    @Override
    public void onInviteCodeReady(String code) {
        // Swaps the form for the code screen without adding a back-stack entry for this step.
        showFragment(InviteCodeFragment.newInstance(code), false);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first two animations play on enter and exit; the last two play only when a
        // back-stack entry is popped.
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.fl_container, fragment);

        if (addToBackStack) {
            // With a null name, the entry can be reached by popping but not by name.
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }
}
