/*
 * Signs a user in with email and password and, on a successful reply with data, saves the returned
 * token and user details and replaces the host with HomeActivity. A click checks the email format,
 * then a password length of at least five, and shows an error only on the first field that fails;
 * valid input goes to signIn, which shows a spinner and disables the button until the reply. Once
 * submitAttempts is above zero, each edit re-checks its field and updates the error. Rejected or
 * failed requests are reported in an ErrorDialogFragment. The host must implement
 * AccountNavigationListener, which receives the forgot-password link's id.
 */
package com.selvodor.carpin.account;

import android.content.Context;
import android.content.Intent;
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
import com.selvodor.carpin.HomeActivity;
import com.selvodor.carpin.R;
import com.selvodor.carpin.account.model.AuthenticationResponse;
import com.selvodor.carpin.account.model.AuthenticationUser;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.RestClient;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInFragment extends Fragment {

    /**
     * Only tested for being above zero, to start live validation after the first sign-in click.
     */
    private int submitAttempts = 0;
    /**
     * Set in onAttach and cleared in onDetach; used only by the forgot-password link.
     */
    private AccountNavigationListener listener;
    private ProgressBar progressBar;
    private MaterialButton signInButton;

    // Checks if given string is in email format
    private boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches(); }

    // Checks if given string is appropriate length for password
    private boolean isValidPassword(CharSequence s) {

        // Counts characters, spaces included: abcd fails and abcde passes.
        return s.length() >= 5; }

    // Clears fullscreen flag
    private void clearFullscreenFlag() {
        // Clearing the window's fullscreen flag shows the status bar, and the change stays on the
        // window afterwards.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); }

    // Attempts to sign in the user using email and password
    private void signIn(String email, String password) {

        // Showing the spinner and disabling the button stops a second request while one is
        // pending; both are undone on every reply path below.
        progressBar.setVisibility(View.VISIBLE);
        signInButton.setEnabled(false);

        RestClient restClient = new RestClient();
        // The email and password travel in the request body object; no stored token is needed to
        // sign in.
        AuthenticationUser user = new AuthenticationUser(email, password);

        Call<AuthenticationResponse> call = restClient.getApiService().authenticateUser(user);
        call.enqueue(new Callback<AuthenticationResponse>() {
            @Override
            public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
                // The user may have left the screen before the reply came.
                if (!isAdded()) return;

                // Success needs both a 2xx status and data; a 2xx reply without data only resets
                // the spinner and button.
                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {

                        // The same flag CircleJoinFragment sets after joining a circle is set here
                        // on sign-in.
                        PreferenceStore.putBoolean(getActivity(), "isCircleScreenCompleted", true);

                        // The token saved under "Authentication" is what CircleJoinFragment later
                        // sends with its join request.
                        PreferenceStore.putString(getActivity(), "Authentication", response.body().getData().getToken());
                        PreferenceStore.putString(getActivity(), "UserName", response.body().getData().getUser().getName());
                        PreferenceStore.putString(getActivity(), "Email", response.body().getData().getUser().getEmail());
                        PreferenceStore.putString(getActivity(), "UserId", response.body().getData().getUser().getId());
                        PreferenceStore.putString(getActivity(), "AvatarUrl", response.body().getData().getUser().getAvatarUrl());

                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        startActivity(intent);
                        // Finishing the host removes the sign-in screens from the back stack.
                        getActivity().finish();
                    }
                } else {

                    // Every non-2xx status shows the same user_not_exist message, whatever the
                    // server's reason.
                    ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(getString(R.string.user_not_exist));
                    errorDialogFragment.show(getChildFragmentManager(), errorDialogFragment.getTag());

                    try {
                        // The error body is read as text; string() can throw IOException, which is
                        // caught and printed.
                        String log = "onResponse: " + response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Reached on every reply path, including the success path that has already started
                // HomeActivity.
                progressBar.setVisibility(View.GONE);
                signInButton.setEnabled(true);
            }

            @Override
            public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
                // The dialog needs the child fragment manager and string resources, so a failure
                // arriving after the fragment has left is ignored.
                if (!isAdded()) return;

                // Network or conversion failures show the try_again message instead of
                // user_not_exist.
                ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(getString(R.string.try_again));
                errorDialogFragment.show(getChildFragmentManager(), errorDialogFragment.getTag());

                progressBar.setVisibility(View.GONE);
                signInButton.setEnabled(true);
            }
        });
    }

    // Sets error message on the given text input layout
    private void setFieldError(TextInputLayout textInputLayout, boolean state, String errorMessage) {
        // Called with true and a message to show an error, or with false and null to clear it and
        // turn error display off.
        textInputLayout.setError(errorMessage);
        textInputLayout.setErrorEnabled(state);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface fails here with a clearer message rather than later on
            // a link click.
            listener = (AccountNavigationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountNavigationListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adds nothing beyond the superclass.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        clearFullscreenFlag();

        // The layout inflated here supplies every view id that onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_sign_in, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached host from being held by this fragment.
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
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
        textView.setText(getString(R.string.sign_in));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Needed for the up arrow to reach onOptionsItemSelected.
        this.setHasOptionsMenu(true);
        // setDisplayOptions leaves only home-as-up on, hiding the action bar's title so the
        // layout's TextView shows it.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }

        // Progress bar
        progressBar = view.findViewById(R.id.progress_bar);

        // TextInputLayout
        final TextInputLayout emailLayout = view.findViewById(R.id.til_email);
        final TextInputLayout passwordLayout = view.findViewById(R.id.til_password);

        // Text inputs
        final TextInputEditText emailInput = view.findViewById(R.id.et_email);
        final TextInputEditText passwordInput = view.findViewById(R.id.et_password);

        // Button
        signInButton = view.findViewById(R.id.btn_sign_in);

        // Forgot password link
        final TextView forgotPasswordLink = view.findViewById(R.id.tv_forgot_password);
        // The link forwards its own view id, and the listener chooses the next screen.
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listener is non-null here because the fragment is attached while its view can be
                // clicked.
                listener.onAccountNavigation(forgotPasswordLink.getId()); }
        });


        // Sign in button
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Counted before validation, so even a failing first click turns on live
                // validation in both watchers.
                submitAttempts++;

                // Checks run in order and stop at the first failure: with both fields bad, only
                // the email error shows on this click, and the password error appears once the
                // user edits the password.
                if (!isValidEmail(emailInput.getText().toString())) {
                    // Set error for email layout
                    setFieldError(emailLayout, true, getString(R.string.provide_proper_email));

                } else if (!isValidPassword(passwordInput.getText().toString())) {
                    // Set error for password layout
                    setFieldError(passwordLayout, true, getString(R.string.provide_proper_password));

                } else if (isValidEmail(emailInput.getText().toString()) && isValidPassword(passwordInput.getText().toString())) {
                    // Attempt sign in with user data
                    signIn(emailInput.getText().toString(), passwordInput.getText().toString());
                }
            }
        });

        // Email input field text change listener
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Before any click, edits never show or clear errors.
                if (submitAttempts > 0) {

                    // Each keystroke rechecks the whole text, so the error clears as soon as the
                    // address becomes valid.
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

        // Password input field text change listener
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Live checking starts only after the first click, just as for the email field.
                if (submitAttempts > 0) {

                    // Reaching five characters clears the error; deleting back to four shows it
                    // again.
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
