/*
 * Checks the email and password locally, then sends them with RestClient's authenticateUser call,
 * showing the progress bar and disabling the button until a reply or failure comes back. A reply
 * with data writes five values to PreferenceStore, among them the token and user id that
 * HomeActivity reads. Any outcome other than a successful reply shows an ErrorDialogFragment.
 * Field errors stay hidden until the first sign-up tap, then follow every edit. The sign-in link
 * and a finished sign-up both hand a view id to the AccountNavigationListener kept between
 * onAttach and onDetach.
 */
package com.selvodor.carpin.account;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selvodor.carpin.AccountNavigationListener;
import com.selvodor.carpin.ErrorDialogFragment;
import com.selvodor.carpin.R;
import com.selvodor.carpin.account.model.AuthenticationResponse;
import com.selvodor.carpin.account.model.AuthenticationUser;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.RestClient;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-up screen. After a successful sign-up it stores the token and user details as sign-in does,
 * then passes the sign-up button's id to the host, which goes on to joining a circle. The host
 * activity must implement AccountNavigationListener.
 */
public class SignUpFragment extends Fragment {

    /**
     * Counts taps on the sign-up button; until it is above zero, the text watchers show no errors.
     */
    private int submitAttempts = 0;
    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private AccountNavigationListener listener;
    private ProgressBar progressBar;
    /**
     * Disabled while a request runs and re-enabled in both callbacks.
     */
    private MaterialButton signUpButton;

    // Checks if given string is in email format
    private boolean isValidEmail(CharSequence target) {
        // The whole string must match Android's email pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches(); }

    // Checks if given string is appropriate length for password
    private boolean isValidPassword(CharSequence s) {
        // Example: "abcd" (4 characters) fails and "abcde" (5) passes; the content is not checked.
        return s.length() >= 5; }

    // Clears fullscreen flag
    private void clearFullscreenFlag() {
        // Removes FLAG_FULLSCREEN from the host window, so the form shows with the status bar even
        // if the window was full screen.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); }

    // Attempts to sign up the user using email and password
    private void signUp(String email, String password) {

        // The bar and the disabled button show that the call is running and stop a second tap from
        // sending another request.
        progressBar.setVisibility(View.VISIBLE);
        signUpButton.setEnabled(false);

        RestClient restClient = new RestClient();
        AuthenticationUser user = new AuthenticationUser(email, password);

        Call<AuthenticationResponse> call = restClient.getApiService().authenticateUser(user);
        call.enqueue(new Callback<AuthenticationResponse>() {
            @Override
            public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {

                progressBar.setVisibility(View.GONE);
                signUpButton.setEnabled(true);

                if (response.isSuccessful()) {
                    // A successful reply without data stores nothing and leaves the user on this
                    // screen.
                    if (response.body().getData() != null) {

                        // These keys are read elsewhere; HomeActivity, for one, sends
                        // Authentication with its calls and compares UserId to find this user's
                        // own locations.
                        PreferenceStore.putString(getActivity(), "Authentication", response.body().getData().getToken());
                        PreferenceStore.putString(getActivity(), "UserName", response.body().getData().getUser().getName());
                        PreferenceStore.putString(getActivity(), "Email", response.body().getData().getUser().getEmail());
                        PreferenceStore.putString(getActivity(), "UserId", response.body().getData().getUser().getId());
                        PreferenceStore.putString(getActivity(), "AvatarUrl", response.body().getData().getUser().getAvatarUrl());

                        // The host goes on to joining a circle.
                        listener.onAccountNavigation(signUpButton.getId());
                    }
                } else {

                    // A reply with an error status shows sign_up_failed; a request that never got
                    // a reply shows try_again in onFailure.
                    ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(getString(R.string.sign_up_failed));
                    // Shown through the child fragment manager, so the dialog belongs to this
                    // fragment.
                    errorDialogFragment.show(getChildFragmentManager(), errorDialogFragment.getTag());

                    try {
                        String log = "onResponse: " + response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<AuthenticationResponse> call, Throwable t) {

                ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(getString(R.string.try_again));
                errorDialogFragment.show(getChildFragmentManager(), errorDialogFragment.getTag());

                progressBar.setVisibility(View.GONE);
                signUpButton.setEnabled(true);
            }
        });
    }

    // Sets error message on the given text input layout
    private void setFieldError(TextInputLayout textInputLayout, boolean state, String errorMessage) {
        // With state false and a null message the layout drops its error; with true it shows the
        // message.
        textInputLayout.setError(errorMessage);
        textInputLayout.setErrorEnabled(state);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // readable message.
            listener = (AccountNavigationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountNavigationListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        clearFullscreenFlag();

        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that the fragment holds no reference to the activity once it is detached.
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar home button acts as Back.
            case android.R.id.home:
                // After handling home, the method still returns super's result rather than true.
                getActivity().onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Configure toolbar
        Toolbar toolbar = view.findViewById(R.id.lay_toolbar);
        TextView textView = view.findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.sign_up));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Without this, the fragment's onOptionsItemSelected would not receive the home item.
        this.setHasOptionsMenu(true);
        // setDisplayOptions with only DISPLAY_HOME_AS_UP turns every other option off, the default
        // title included, so the title shown is the toolbar_title text set above.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }

        progressBar = view.findViewById(R.id.progress_bar);

        final TextInputLayout emailLayout = view.findViewById(R.id.til_email);
        final TextInputLayout passwordLayout = view.findViewById(R.id.til_password);

        final TextInputEditText emailInput = view.findViewById(R.id.et_email);
        final TextInputEditText passwordInput = view.findViewById(R.id.et_password);

        signUpButton = view.findViewById(R.id.btn_sign_up);

        // Sign in link, for users who already have an account
        final TextView signInLink = view.findViewById(R.id.tv_sign_in);
        signInLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host tells this tap apart from a finished sign-up by the view id.
                listener.onAccountNavigation(signInLink.getId()); }
        });

        // Sign up button: the same checks as sign-in, email first
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Counted before validation, so even a failed tap turns on live checking in the
                // watchers below.
                submitAttempts++;

                // Only the first failing field is marked: while the email is invalid, the password
                // is not checked.
                if (!isValidEmail(emailInput.getText().toString())) {
                    setFieldError(emailLayout, true, getString(R.string.provide_proper_email));

                } else if (!isValidPassword(passwordInput.getText().toString())) {
                    setFieldError(passwordLayout, true, getString(R.string.provide_proper_password));

                } else {
                    // Both fields pass, so the request is sent with their current text.
                    signUp(emailInput.getText().toString(), passwordInput.getText().toString());
                }
            }
        });

        // Errors follow each keystroke only after the first tap
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: after one tap with an empty email, the error clears at the keystroke
                // that makes the address match the pattern.
                if (submitAttempts > 0) {
                    if (isValidEmail(s)) {
                        setFieldError(emailLayout, false, null);
                    } else {
                        setFieldError(emailLayout, true, getString(R.string.provide_proper_email));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (submitAttempts > 0) {
                    // Example: after a tap, the password error clears as the fifth character is
                    // typed and returns if one is deleted.
                    if (isValidPassword(s)) {
                        setFieldError(passwordLayout, false, null);
                    } else {
                        setFieldError(passwordLayout, true, getString(R.string.provide_proper_password));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

}
