/*
 * Lets a signed-in user change their password using three text fields that are checked as the user
 * types. Each field's watcher shows or clears that field's error, and it enables the submit button
 * only when all three fields pass the length rule. The click handler checks length and match again
 * before sending the old, new and confirmed passwords with the token stored under
 * "Authentication". While the request runs, the progress bar shows and the button is off. The
 * reply callbacks hide the bar, show a snackbar and decide whether the button comes back on, so
 * they depend on the views found in onViewCreated.
 */
package com.selvodor.carpin.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.selvodor.carpin.account.model.PasswordChange;
import com.selvodor.carpin.account.model.PasswordChangeResponse;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.RestClient;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordFragment extends Fragment {

    /**
     * Shown while a password change request is in flight; it is looked up in onViewCreated and
     * used by both request callbacks.
     */
    private ProgressBar progressBar;
    /**
     * Starts disabled, is turned off during a request, and is turned back on by the text watchers
     * or by the request callbacks.
     */
    private MaterialButton submitButton;

    /**
     * True when every field has six or more characters, since the test is length > 5: lengths 6,
     * 8, 8 pass while 5, 8, 8 fail. It does not check that new and confirm are equal.
     */
    private boolean isValidPasswords(CharSequence oldPassword, CharSequence newPassword, CharSequence confirmNewPassword) {
        return oldPassword.length() > 5 && newPassword.length() > 5 && confirmNewPassword.length() > 5;
    }

    /**
     * Anchors a long snackbar on this fragment's root view and recolors its text view white, so it
     * needs that view to exist; the callbacks reach it only after their isAdded check.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView snackbarTextView = snackbarView.findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        snackbar.show();
    }

    /**
     * Callers pass false with null to clear a field's error, and true with a message to show one.
     */
    private void setFieldError(TextInputLayout textInputLayout, boolean status, String message) {
        textInputLayout.setError(message);
        textInputLayout.setErrorEnabled(status);
    }

    /**
     * Sends the change asynchronously; note that the PasswordChange arguments are passed as new,
     * confirm, old rather than in this method's parameter order.
     */
    private void changePassword(String oldPassword, String newPassword, String confirmNewPassword) {

        // Showing progress and blocking the button before enqueueing keeps a second tap from
        // starting another request.
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setEnabled(false);

        // Retrofit on Android delivers enqueue callbacks on the main thread, which is why the
        // callbacks below can touch views directly.
        new RestClient().getApiService().changePassword(PreferenceStore.getString(getActivity(), "Authentication"), new PasswordChange(newPassword, confirmNewPassword, oldPassword)).
                enqueue(new Callback<PasswordChangeResponse>() {
                    @Override
                    public void onResponse(Call<PasswordChangeResponse> call, Response<PasswordChangeResponse> response) {
                        // The user may have left the screen while the request ran.
                        if (!isAdded()) {
                            return;
                        }
                        // A 2xx reply with data counts as success; a 2xx reply with no data shows
                        // no snackbar, and only its error body is read if present.
                        if (response.isSuccessful()) {
                            if (response.body().getData() != null) {
                                showSnackbar(getResources().getString(R.string.password_change_success));
                            } else if (response.errorBody() != null) {
                                try {
                                    String errorBody = "onResponse: " + response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            // Any non-2xx reply tells the user to try again, then reads the error
                            // body into a local string.
                            showSnackbar(getResources().getString(R.string.try_again));
                            try {
                                String errorBody = "onResponse: " + response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached on every reply that passed the isAdded check, so the bar never
                        // stays visible after an answer.
                        progressBar.setVisibility(View.GONE);
                        // After an error reply the same passwords can be sent again.
                        submitButton.setEnabled(!response.isSuccessful());
                    }

                    @Override
                    public void onFailure(Call<PasswordChangeResponse> call, Throwable t) {
                        if (!isAdded()) {
                            return;
                        }
                        // Retrofit calls this for network errors and for replies it could not
                        // convert; the button comes back on so the user can retry.
                        showSnackbar(getResources().getString(R.string.try_again));
                        progressBar.setVisibility(View.GONE);
                        submitButton.setEnabled(true);

                    }

                });
    }

    /**
     * Closes the soft keyboard only when some view in the activity has focus, using this
     * fragment's window token.
     */
    private void hideKeyboard() {

        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Compares the string contents, so an empty new and an empty confirm also match, which is why
     * callers pair it with the length checks.
     */
    private boolean passwordsMatch(CharSequence newPassword, CharSequence confirmNewPassword) {
        return newPassword.toString().equals(confirmNewPassword.toString());
    }

    /**
     * Six or more characters: "abcdef" passes, "abcde" fails.
     */
    private boolean isValidNewPassword(CharSequence newPassword) {
        return newPassword.length() > 5;
    }

    /**
     * Same six-character minimum as the new password.
     */
    private boolean isValidOldPassword(CharSequence oldPassword) {
        return oldPassword.length() > 5;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and acts like the back button; the item
     * is still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.lay_toolbar);
        TextView title = view.findViewById(R.id.toolbar_title);

        title.setText(getString(R.string.change_password));

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Without this call, onOptionsItemSelected would not receive the up arrow.
        setHasOptionsMenu(true);

        // setDisplayOptions replaces all display flags with home-as-up alone, so the bar's own
        // title is hidden and toolbar_title carries it instead.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }

        progressBar = view.findViewById(R.id.progress_bar);

        final TextInputLayout oldPasswordLayout = view.findViewById(R.id.til_password_old);
        final TextInputLayout newPasswordLayout = view.findViewById(R.id.til_password_new);
        final TextInputLayout confirmNewPasswordLayout = view.findViewById(R.id.til_password_confirm);

        final TextInputEditText oldPassword = view.findViewById(R.id.et_password_old);
        final TextInputEditText newPassword = view.findViewById(R.id.et_password_new);
        final TextInputEditText confirmNewPassword = view.findViewById(R.id.et_password_confirm);

        submitButton = view.findViewById(R.id.btn_change_password);
        // Stays off until a watcher sees three fields that pass the length rule.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rechecks the length of old and new and that new equals confirm; for example, old
                // "abcdef", new "secret1", confirm "secret2" fails the match and nothing is sent.
                if (isValidNewPassword(newPassword.getText().toString())
                        && isValidOldPassword(oldPassword.getText().toString())
                        && passwordsMatch(newPassword.getText().toString(), confirmNewPassword.getText().toString())) {

                    // Disabled here and again inside changePassword before the request starts.
                    submitButton.setEnabled(false);
                    changePassword(oldPassword.getText().toString(), newPassword.getText().toString(), confirmNewPassword.getText().toString());
                    hideKeyboard();
                }
            }
        });

        oldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only this field's error is touched; the button turns on when all three lengths
                // pass, and the click handler still rejects a mismatch.
                if (isValidOldPassword(s)) {
                    setFieldError(oldPasswordLayout, false, null);

                    if (isValidPasswords(oldPassword.getText().toString(), newPassword.getText().toString(), confirmNewPassword.getText().toString())) {
                        submitButton.setEnabled(true);
                    }

                } else {
                    setFieldError(oldPasswordLayout, true, getString(R.string.provide_proper_password));
                    submitButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Editing the new password does not re-run the confirm match check, so the confirm
                // field's error stays as it was until confirm itself changes.
                if (isValidNewPassword(s)) {
                    setFieldError(newPasswordLayout, false, null);

                    if (isValidPasswords(oldPassword.getText().toString(), newPassword.getText().toString(), confirmNewPassword.getText().toString())) {
                        submitButton.setEnabled(true);
                    }

                } else {
                    setFieldError(newPasswordLayout, true, getString(R.string.provide_proper_password));
                    submitButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        confirmNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Matching uses the current new password; an empty confirm with an empty new
                // clears the error, but the length check keeps the button off.
                if (passwordsMatch(newPassword.getText().toString(), s)) {
                    setFieldError(confirmNewPasswordLayout, false, null);

                    if (isValidPasswords(oldPassword.getText().toString(), newPassword.getText().toString(), confirmNewPassword.getText().toString())) {
                        submitButton.setEnabled(true);
                    }

                } else {
                    setFieldError(confirmNewPasswordLayout, true, getString(R.string.password_not_match));
                    submitButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
}
