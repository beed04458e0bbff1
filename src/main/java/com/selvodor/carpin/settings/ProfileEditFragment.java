/*
 * onViewCreated sets up the toolbar and the fields, then starts loadProfile. Its reply fills the
 * inputs and records loadedName and loadedEmail. onClick checks the inputs and hands them to
 * saveProfile, which compares them with those recorded values to build a partial UserUpdate. Both
 * network callbacks return early when getView() is null, so a reply that arrives after the view is
 * destroyed touches no widget. A visible progress bar and a disabled save button mark a request in
 * flight.
 */
package com.selvodor.carpin.settings;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selvodor.carpin.R;
import com.selvodor.carpin.account.model.OwnerUserResponse;
import com.selvodor.carpin.account.model.UserUpdate;
import com.selvodor.carpin.account.model.UserUpdateResponse;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.RestClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the user's name and email: filled from v1/user/my, saved with v1/user/update. Only the
 * fields that changed are sent; on success the stored name and email follow and the screen closes.
 */
public class ProfileEditFragment extends Fragment implements View.OnClickListener {

    private ProgressBar progressBar;
    private MaterialButton saveButton;
    private TextInputLayout nameLayout, emailLayout;
    private TextInputEditText nameInput, emailInput;
    /**
     * Null until loadProfile succeeds. While it is null, any input differs from it, so saveProfile
     * sends both name and email.
     */
    private String loadedName, loadedEmail;

    public ProfileEditFragment() {
        // Required empty public constructor
    }

    /**
     * getView() must be non-null here; every caller checks it first. The text colour is set
     * through the Material snackbar_text view.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView snackbarTextView = snackbarView.findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        snackbar.show();
    }

    private void loadProfile() {
        progressBar.setVisibility(View.VISIBLE);
        // The stored Authentication value is passed as the token. The call runs asynchronously,
        // and Retrofit delivers its callbacks on the Android main thread, so they may touch views.
        new RestClient().getApiService().getOwnerDetail(PreferenceStore.getString(getActivity(), "Authentication"))
                .enqueue(new Callback<OwnerUserResponse>() {
                    @Override
                    public void onResponse(Call<OwnerUserResponse> call, Response<OwnerUserResponse> response) {
                        // The view can be gone when the reply arrives; returning here keeps the
                        // callback from writing to destroyed widgets.
                        if (getView() == null) {
                            return;
                        }
                        // Only a successful reply that carries data fills the inputs. Any other
                        // reply leaves the fields empty and loadedName and loadedEmail null.
                        if (response.isSuccessful() && response.body().getData() != null) {
                            loadedName = response.body().getData().getUser().getName();
                            loadedEmail = response.body().getData().getUser().getEmail();
                            nameInput.setText(loadedName);
                            emailInput.setText(loadedEmail);
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<OwnerUserResponse> call, Throwable t) {
                        // On failure the inputs stay empty and no message is shown; only the
                        // progress bar is hidden.
                        if (getView() != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Sends only the fields that changed. If the loaded name is Ann and the email is unchanged,
     * typing Anna builds a UserUpdate with only the name set and the email left null.
     */
    private void saveProfile(final String name, final String email) {
        UserUpdate userUpdate = new UserUpdate();
        if (!name.equals(loadedName)) {
            userUpdate.setName(name);
        }
        if (!email.equals(loadedEmail)) {
            userUpdate.setEmail(email);
        }
        // Nothing changed, so the screen closes without a request. This check relies on
        // UserUpdate's getters returning null for fields that were never set.
        if (userUpdate.getName() == null && userUpdate.getEmail() == null) {
            getActivity().onBackPressed();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Disabling save blocks a second request while this one runs; both callbacks enable it
        // again.
        saveButton.setEnabled(false);
        new RestClient().getApiService().updateUser(PreferenceStore.getString(getActivity(), "Authentication"), userUpdate)
                .enqueue(new Callback<UserUpdateResponse>() {
                    @Override
                    public void onResponse(Call<UserUpdateResponse> call, Response<UserUpdateResponse> response) {
                        if (getView() == null) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        saveButton.setEnabled(true);
                        if (response.isSuccessful() && response.body().getData() != null) {
                            // Both keys are written even when only one field was sent. The
                            // unchanged field equals its loaded value, so rewriting it is
                            // harmless.
                            PreferenceStore.putString(getActivity(), "UserName", name);
                            PreferenceStore.putString(getActivity(), "Email", email);
                            Toast.makeText(getActivity(), getString(R.string.profile_updated), Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                        } else {
                            showSnackbar(getString(R.string.try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<UserUpdateResponse> call, Throwable t) {
                        if (getView() == null) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        saveButton.setEnabled(true);
                        showSnackbar(getString(R.string.try_again));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            // Trimmed before validation, so " Ann " is saved as "Ann", and a name made only of
            // spaces counts as empty.
            String name = nameInput.getText().toString().trim();
            String email = emailInput.getText().toString().trim();
            boolean validName = !name.isEmpty();
            // Both checks run and both errors are set or cleared in one pass, so the user sees
            // every invalid field at once. A null error clears an earlier message.
            boolean validEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches();
            nameLayout.setError(validName ? null : getString(R.string.provide_name));
            emailLayout.setError(validEmail ? null : getString(R.string.provide_proper_email));
            if (validName && validEmail) {
                saveProfile(name, email);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_edit, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow acts as back. The super call still runs, and its result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.lay_toolbar);
        TextView toolbarTitleView = view.findViewById(R.id.toolbar_title);
        toolbarTitleView.setText(getString(R.string.edit_profile));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Without this call, onOptionsItemSelected would not receive the up-arrow tap.
        setHasOptionsMenu(true);
        // setDisplayOptions replaces all display options with DISPLAY_HOME_AS_UP. That hides the
        // default title, so toolbar_title alone shows the screen name.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }

        progressBar = view.findViewById(R.id.progress_bar);
        nameLayout = view.findViewById(R.id.til_name);
        emailLayout = view.findViewById(R.id.til_email);
        nameInput = view.findViewById(R.id.et_name);
        emailInput = view.findViewById(R.id.et_email);
        saveButton = view.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        // Called last, after every view is looked up, because its callback writes to nameInput,
        // emailInput and progressBar.
        loadProfile();
    }
}
