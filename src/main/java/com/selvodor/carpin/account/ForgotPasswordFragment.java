/*
 * Collects an email address and asks the server to send a password reset, reporting the outcome in
 * a snackbar. The reset button starts disabled, the field watcher enables it whenever the field
 * has text, and a click checks the email format before calling requestPasswordReset. Live error
 * feedback on the field starts only after the first click, tracked by submitAttempts. A successful
 * reply with data disables the button again, although any later edit in the field enables it once
 * more. The toolbar's up button goes back through the host activity.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selvodor.carpin.R;
import com.selvodor.carpin.account.model.ForgotPassword;
import com.selvodor.carpin.account.model.ForgotPasswordResponse;
import com.selvodor.carpin.network.RestClient;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordFragment extends Fragment {

    /**
     * Only tested for being above zero, to start live validation once the user has clicked reset.
     */
    private int submitAttempts = 0;

    /**
     * Kept as a field so the reply callback can disable the button after a successful request.
     */
    MaterialButton resetButton;

    // Hides the keyboard
    private void hideKeyboard() {
        // Hides the keyboard only when some view in the activity has focus, using this fragment's
        // window token.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    // Checks if the given string is in email format
    private boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    // Requests a password reset for the given email
    private void requestPasswordReset(String email) {

        // Only the email is sent; no authentication token is read for this request.
        RestClient restClient = new RestClient();
        ForgotPassword forgotPassword = new ForgotPassword(email);

        Call<ForgotPasswordResponse> call = restClient.getApiService().recoverPassword(forgotPassword);
        // The reply arrives later on the main thread, after the click handler has already hidden
        // the keyboard.
        call.enqueue(new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                // The user may have left the screen before the reply came.
                if (!isAdded()) return;
                // Success needs both a 2xx status and data in the body; a 2xx reply without data
                // falls to the generic error message below.
                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {

                        showSnackbar(getResources().getString(R.string.password_reset));
                        // Disabling the button stops repeat requests until the user edits the
                        // field, which the watcher turns back into enabled.
                        resetButton.setEnabled(false);
                    } else {
                        try {
                            // A successful response has no error body
                            String log = "recoverPassword error:" + (response.errorBody() == null ? null : response.errorBody().string());
                            showSnackbar(getResources().getString(R.string.something_went_wrong));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else try {
                    // A non-2xx reply reads the error body as text and shows the generic error;
                    // string() can throw IOException, which is caught and printed.
                    String log = "recoverPassword fail: " + response.errorBody().string();
                    showSnackbar(getResources().getString(R.string.something_went_wrong));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                // showSnackbar needs the fragment's view and resources, so a failure arriving
                // after the fragment is gone is ignored.
                if (!isAdded()) return;
                showSnackbar(getResources().getString(R.string.something_went_wrong));
            }
        });

    }

    // Clears fullscreen flag
    private void clearFullscreenFlag() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // Shows a snackbar with given message
    private void showSnackbar(String message) {
        // The snackbar is anchored to this fragment's root view, which exists only between
        // onCreateView and onDestroyView.
        Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
        // The snackbar's text view is looked up by the Material library's snackbar_text id so its
        // color can be set to colorWhite.
        TextView snackTextView = (snackbar.getView().findViewById(R.id.snackbar_text));
        snackTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        snackbar.show();
    }

    // Sets error message on the given text input layout
    private void setFieldError(TextInputLayout textInputLayout, boolean state, String errorMessage) {
        // Called with true and a message to show an error, or with false and null to clear the
        // message and turn error display off.
        textInputLayout.setError(errorMessage);
        textInputLayout.setErrorEnabled(state);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The status bar is shown again for this screen by clearing the window's fullscreen flag.
        clearFullscreenFlag();

        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow in the toolbar acts like the back button.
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
        textView.setText(getString(R.string.forgot_password));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Required for this fragment to receive the up button through onOptionsItemSelected.
        this.setHasOptionsMenu(true);
        // setDisplayOptions leaves only home-as-up on, so the action bar's own title is hidden and
        // the layout's TextView shows it.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }

        // TextInputLayout
        TextInputLayout emailLayout = view.findViewById(R.id.til_email);

        // Text inputs
        final TextInputEditText emailInput = view.findViewById(R.id.et_email);

        // Button
        resetButton = view.findViewById(R.id.btn_reset);
        // The button stays disabled until the watcher sees text in the field.
        resetButton.setEnabled(false);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Counted before validation, so even a failing first click turns on live
                // validation in the watcher.
                submitAttempts++;

                // An invalid address disables the button and shows the error; the next keystroke
                // enables the button again through the watcher.
                if (!isValidEmail(emailInput.getText().toString())) {
                    // Disable reset button
                    resetButton.setEnabled(false);

                    // Set error for email layout
                    setFieldError(emailLayout, true, getString(R.string.provide_proper_email));

                } else {
                    requestPasswordReset(emailInput.getText().toString());
                }

                // The keyboard is hidden on both paths, so the error or the later snackbar stays
                // visible.
                hideKeyboard();
            }
        });


        // Email input field text change listener
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Before the first click, edits change only the button state and never the error.
                if (submitAttempts > 0) {

                    if (isValidEmail(s)) {
                        setFieldError(emailLayout, false, null);
                    } else {
                        setFieldError(emailLayout, true, getString(R.string.provide_proper_email));
                    }
                }

                // For example, clearing the field after an error disables the button until text is
                // typed again.
                if (emailInput.getText().toString().equals("") || emailInput.getText().toString().equals(null)) {
                    resetButton.setEnabled(false);
                } else {
                    resetButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

}
