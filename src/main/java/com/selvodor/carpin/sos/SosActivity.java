/*
 * Hosts the SOS flow in one container. The countdown screen (SosFragment) is shown first, and on
 * request the people list (SosPeopleFragment) is added over it on the back stack. The circle
 * members arrive as a JSON string in the intent, which is passed unchanged to both fragments. As
 * their SosSelectionListener, the activity routes each tap in the people list to the countdown
 * fragment, so its selection follows the checkboxes while the countdown keeps running underneath.
 */
package com.selvodor.carpin.sos;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.CircleDetailResponse;

import java.lang.reflect.Type;
import java.util.List;

public class SosActivity extends AppCompatActivity implements SosSelectionListener {

    private List<CircleDetailResponse.Circleperson> circleUsers;
    private SosFragment sosFragment;
    /**
     * Raw JSON from the intent. It is null when there are no extras or no "circleUsers" extra.
     */
    private String circleUsersJson;

    private void applyStatusBarStyle() {
        // Window.setStatusBarColor exists from Lollipop on; older versions keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            window.setStatusBarColor(Color.parseColor("#FF5E69"));
        }
    }

    /**
     * Also runs for the fragments restored when the activity is re-created, so taps in the people
     * list still reach the countdown screen.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof SosFragment) {
            sosFragment = (SosFragment) fragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos);

        if (getIntent().getExtras() != null) {
            circleUsersJson = getIntent().getStringExtra("circleUsers");
            Type listType = new TypeToken<List<CircleDetailResponse.Circleperson>>() {}.getType();
            circleUsers = new Gson().fromJson(circleUsersJson, listType);
        }

        // Without JSON the fragment gets no arguments. It then selects nobody, shows the "no user"
        // toast and starts no countdown. A re-created activity keeps its restored fragments.
        if (savedInstanceState == null) {
            if (circleUsersJson != null) {
                sosFragment = SosFragment.newInstance(circleUsersJson);
            } else {
                sosFragment = new SosFragment();
            }
            showFragment(sosFragment, false);
        }
        applyStatusBarStyle();
    }

    @Override
    public void onSosRequested(String selectedUsers) {
        // The people list gets the whole circle plus the selection the countdown screen held at
        // the time of the request.
        SosPeopleFragment sosPeopleFragment = SosPeopleFragment.newInstance(circleUsersJson, selectedUsers);
        // Put on the back stack, so Back removes the list and shows the countdown again.
        showFragment(sosPeopleFragment, true);
    }

    @Override
    public void onPersonSelected(CircleDetailResponse.Circleperson person, boolean isChecked) {
        Toast.makeText(this, getString(R.string.name) + ": " + person.getUser().getName(), Toast.LENGTH_SHORT).show();
        if (sosFragment != null) {
            // The tap is re-wrapped with its new checked state; SosFragment uses that flag to
            // decide whether to add or remove the person in its own list.
            SosCirclePerson sosCirclePerson = new SosCirclePerson(person.getUser().getId(), person.getUser().getAvatarUrl(),
                    person.getUser().getName(), isChecked);
            sosFragment.onPersonChecked(sosCirclePerson);
        }
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right, android.R.animator.fade_in, android.R.animator.fade_out);
        // Uses add rather than replace, so a fragment already in the container keeps its view and
        // timers while another lies above it.
        ft.add(R.id.fl_container, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }
}
