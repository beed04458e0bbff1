/*
 * Shows the signed-in user's name and email, fetched from the REST service with the token stored
 * under "Authentication", and passes taps on four account buttons to the host activity as view
 * ids. onAttach takes the host as an AccountNavigationListener and onDetach drops it.
 * onViewCreated installs the toolbar, binds the views and wires the buttons, and only then starts
 * the request, so the text and spinner fields exist before any reply writes to them. The reply is
 * asynchronous and may come back after the view is gone, so both callbacks check getView() before
 * touching those fields.
 */
package com.selvodor.carpin.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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
import com.selvodor.carpin.account.model.OwnerUserResponse;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.RestClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's profile from v1/user/my, with the account actions. Clicks go to the host,
 * which opens the matching screen or dialog.
 */
public class ProfileSettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach; onClick uses it without a null check, so clicks are
     * expected only while the fragment is attached.
     */
    private AccountNavigationListener listener;
    private ProgressBar progressBar;
    /**
     * Assigned in onViewCreated from the current layout; the network callback writes to them,
     * which is why loadProfile is called only after they are bound.
     */
    private TextView nameView, emailView;

    public ProfileSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Loaded each time the view is created, so an edit shows when the user comes back.
     */
    private void loadProfile() {
        // The spinner stays visible until one of the two callbacks hides it, whatever the outcome
        // of the request.
        progressBar.setVisibility(View.VISIBLE);
        // The stored token is sent as it is, and enqueue returns at once; the screen is filled in
        // later by the callback.
        new RestClient().getApiService().getOwnerDetail(PreferenceStore.getString(getActivity(), "Authentication"))
                .enqueue(new Callback<OwnerUserResponse>() {
                    @Override
                    public void onResponse(Call<OwnerUserResponse> call, Response<OwnerUserResponse> response) {
                        // If the view was destroyed before the reply arrived, the fields point
                        // into a layout that is no longer shown, so the reply is dropped without
                        // touching them.
                        if (getView() == null) {
                            return;
                        }
                        // Only a successful reply that carries data changes the text; any other
                        // reply leaves the earlier text in place, and the spinner is hidden either
                        // way.
                        if (response.isSuccessful() && response.body().getData() != null) {
                            nameView.setText(response.body().getData().getUser().getName());
                            emailView.setText(response.body().getData().getUser().getEmail());
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<OwnerUserResponse> call, Throwable t) {
                        // On a network failure the only visible effect is the hidden spinner; no
                        // message is shown to the user.
                        if (getView() != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; if it does not, the exception is rethrown with the
        // host named in its message.
        try {
            listener = ((AccountNavigationListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountNavigationListener");
        }
    }

    @Override
    public void onClick(View v) {
        // The button's view id is the whole message, so the host tells the four actions apart by
        // id alone.
        listener.onAccountNavigation(v.getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_settings, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means the detached activity is no longer held by this fragment.
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow behaves like the back button; the base class result is still returned, so
        // the item is not reported as handled here.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment's own toolbar becomes the activity's action bar; setHasOptionsMenu is what
        // routes the up-arrow click to onOptionsItemSelected.
        Toolbar toolbar = view.findViewById(R.id.lay_toolbar);
        TextView toolbarTitleView = view.findViewById(R.id.toolbar_title);
        toolbarTitleView.setText(getString(R.string.profile));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);
        // Setting the display options to DISPLAY_HOME_AS_UP alone clears the other flags,
        // including the built-in title, so the only title shown is the TextView set above.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }

        nameView = view.findViewById(R.id.tv_name);
        emailView = view.findViewById(R.id.tv_email);
        progressBar = view.findViewById(R.id.progress_bar);

        // Every button shares this fragment as its listener; a new button needs its id added here
        // and handled by the host.
        int[] buttonIds = {R.id.btn_profile_edit, R.id.btn_change_password, R.id.btn_sign_out, R.id.btn_delete_account};
        for (int buttonId : buttonIds) {
            MaterialButton button = view.findViewById(buttonId);
            button.setOnClickListener(this);
        }

        // Called last because the reply writes to the views bound just above.
        loadProfile();
    }
}
