/*
 * Shows the drive settings screen. It sets up the toolbar with up and about actions, restores a
 * normal status bar and loads the settings of the last joined circle from the server into a
 * RecyclerView. It is also the adapter's switch listener: each user toggle sends the new state
 * with the stored auth token, disables that switch while the call runs and applies the server's
 * value when the call succeeds. Both requests use Retrofit's enqueue, so the views are touched
 * only from the callbacks. The about item goes through the host's listener, which swaps in the
 * info screen.
 */
package com.selvodor.carpin.drive;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvodor.carpin.AccountNavigationListener;
import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.SettingsUpdating;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.drive.model.DriveSettingsResponse;
import com.selvodor.carpin.drive.model.DriveSettingsUpdateResponse;
import com.selvodor.carpin.network.RestClient;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DriveSettingsFragment extends Fragment implements DriveSettingsAdapter.OnDriveSwitchListener {

    private AccountNavigationListener listener;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * Undoes the full-screen layout that DriveInfoFragment sets. The light status bar flag needs
     * API 23, so older devices keep only the cleared flag.
     */
    private void configureStatusBar() {
        final Window window = getActivity().getWindow();

        // stop drawing the layout behind the status bar
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // dark status bar icons on Marshmallow and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = getActivity().getWindow().getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }

    /**
     * The auth token and circle id both come from PreferenceStore. A successful reply with null
     * data leaves the list empty with no message. Error replies and network failures show the same
     * try_again toast.
     */
    private void loadDriveSettings() {
        progressBar.setVisibility(View.VISIBLE);

        Call<DriveSettingsResponse> call = new RestClient().getApiService().getCircleDriveSettings(
                PreferenceStore.getString(getActivity(), "Authentication"),
                PreferenceStore.getString(getActivity(), "LastJoinedCircle"));
        call.enqueue(new Callback<DriveSettingsResponse>() {
            @Override
            public void onResponse(Call<DriveSettingsResponse> call, Response<DriveSettingsResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {
                        List<DriveSettingsResponse.Setting> settings = response.body().getData().getSettings();
                        // Each load builds a new adapter over the reply's list, with this fragment
                        // as the switch listener.
                        DriveSettingsAdapter adapter = new DriveSettingsAdapter(settings, DriveSettingsFragment.this);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // parse error body
                    String errorBody;
                    try {
                        errorBody = "onResponse fail: " + response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(recyclerView.getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }

                // The spinner is hidden after both successful and error replies; onFailure hides
                // it as well.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<DriveSettingsResponse> call, Throwable t) {
                Toast.makeText(recyclerView.getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void updateDriveSetting(final String setting_id, final Switch driveSwitch) {
        // The switch stays disabled until one of the callbacks re-enables it, so the same row
        // cannot start a second update while one is pending.
        driveSwitch.setEnabled(false);

        // Update Drive Settings on server
        Call<DriveSettingsUpdateResponse> call = new RestClient().getApiService().updateCircleDriveSettings(
                PreferenceStore.getString(getActivity(), "Authentication"),
                setting_id,
                new SettingsUpdating(driveSwitch.isChecked() ? 1 : 0));
        call.enqueue(new Callback<DriveSettingsUpdateResponse>() {
            @Override
            public void onResponse(Call<DriveSettingsUpdateResponse> call, Response<DriveSettingsUpdateResponse> response) {
                // After an error reply, as after a failure, the switch keeps the user's state and
                // becomes usable again.
                driveSwitch.setEnabled(true);
                if (response.isSuccessful()) {
                    // The switch takes the server's willNotify, which can differ from the value
                    // sent; the row's setting and label follow it.
                    driveSwitch.setChecked(response.body().getData().getSetting().getWillNotify());
                }
            }

            @Override
            public void onFailure(Call<DriveSettingsUpdateResponse> call, Throwable t) {
                driveSwitch.setEnabled(true);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (AccountNavigationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AccountNavigationListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_about, menu);
        // The menu is only shown because onViewCreated calls setHasOptionsMenu(true).
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configureStatusBar();

        return inflater.inflate(R.layout.fragment_drive, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is handled as the system back action.
            getActivity().onBackPressed();
        }

        if (item.getItemId() == R.id.item_about) {
            // The host maps this id to a replacement with DriveInfoFragment.
            listener.onAccountNavigation(R.id.item_about);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup toolbar
        Toolbar toolbar = view.findViewById(R.id.lay_toolbar);
        TextView toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.drive));

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        setHasOptionsMenu(true);

        if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }

        // Lookup progress bar
        progressBar = view.findViewById(R.id.progress_bar);

        // Setup RecyclerView for drive settings
        recyclerView = view.findViewById(R.id.rv_drive);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        // Load drive setttings
        loadDriveSettings();
    }
}
