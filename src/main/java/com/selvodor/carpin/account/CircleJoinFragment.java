package com.selvodor.carpin.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.AccountNavigationListener;
import com.selvodor.carpin.HomeActivity;
import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.CircleCode;
import com.selvodor.carpin.circle.model.CircleJoinResponse;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.RestClient;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets a signed-in user join a circle by typing a code into six boxes, then sends it with the
 * stored authentication token. A text watcher on each box keeps a filled flag, moves focus forward
 * when the box gets text and back when it empties, and recomputes whether submit is enabled.
 * Submit runs joinCircle, which shows the spinner, disables the button and, on a successful reply
 * with data, saves the circle details and replaces the host with HomeActivity. The host must
 * implement AccountNavigationListener, which receives the create button's id. onViewCreated must
 * run before any click or watcher, since it binds every view these use.
 */
public class CircleJoinFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private AccountNavigationListener listener;
    private ProgressBar progressBar;

    /**
     * The six boxes are read left to right by getEnteredCode, and their watchers chain focus in
     * the same order.
     */
    private EditText codeInput1;
    private EditText codeInput2;
    private EditText codeInput3;
    private EditText codeInput4;
    private EditText codeInput5;
    private EditText codeInput6;

    private MaterialButton submitButton;
    private MaterialButton createButton;

    /**
     * One flag per box, true while that box holds any text; all six must be true for submit to be
     * enabled.
     */
    private boolean codeFilled1 = false;
    private boolean codeFilled2 = false;
    private boolean codeFilled3 = false;
    private boolean codeFilled4 = false;
    private boolean codeFilled5 = false;
    private boolean codeFilled6 = false;

    // Gets the code from the input fields
    private String getEnteredCode() {

        // Upper-cases each box and joins them in order, so boxes holding a, b, c, 1, 2, 3 give
        // ABC123; an empty box adds nothing, so the result is shorter than six characters in that
        // case.
        return codeInput1.getText().toString().toUpperCase() + codeInput2.getText().toString().toUpperCase()
                + codeInput3.getText().toString().toUpperCase() + codeInput4.getText().toString().toUpperCase()
                + codeInput5.getText().toString().toUpperCase() + codeInput6.getText().toString().toUpperCase();
    }

    // Tries to join a circle using the entered circle code
    private void joinCircle(String circleCode) {

        // Showing the spinner and disabling submit stops a second tap from sending a duplicate
        // request while this one is pending; both are undone when the reply or failure arrives.
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setEnabled(false);

        RestClient restClient = new RestClient();

        // The token is the value SignInFragment saves under "Authentication" after a successful
        // sign-in, and it is sent as stored.
        String token = PreferenceStore.getString(getActivity(), "Authentication");
        CircleCode code = new CircleCode(circleCode);

        Call<CircleJoinResponse> call = restClient.getApiService().joinCircle(token, code);
        // enqueue returns at once; Retrofit delivers the reply or failure later on the Android
        // main thread, so the callbacks may touch views directly.
        call.enqueue(new Callback<CircleJoinResponse>() {
            @Override
            public void onResponse(Call<CircleJoinResponse> call, Response<CircleJoinResponse> response) {
                // The user may have left the screen before the reply came.
                if (!isAdded()) return;

                // isSuccessful means a 2xx status; the circle-screen flag is saved even when the
                // body carries no data.
                if (response.isSuccessful()) {
                    PreferenceStore.putBoolean(getActivity(), "isCircleScreenCompleted", true);
                    // With no data, the user stays on this screen and only the spinner and button
                    // are reset below.
                    if (response.body().getData() != null) {

                        PreferenceStore.putString(getActivity(), "LastJoinedCircle", String.valueOf(response.body().getData().getCircle().getId()));
                        PreferenceStore.putString(getActivity(), "LastJoinedCircleName", response.body().getData().getCircle().getName());
                        // The code is read from the boxes again at reply time rather than taken
                        // from the circleCode argument, so edits made while waiting would be what
                        // is saved.
                        PreferenceStore.putString(getActivity(), "LastJoinedCircleCode", getEnteredCode());

                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        startActivity(intent);
                        // Finishing the host removes the account screens from the back stack, so
                        // back from home does not return here.
                        getActivity().finish();
                    }
                } else try {
                    // On a non-2xx reply the error body is read as text; string() can throw
                    // IOException, which is caught and printed, and the user stays on this screen.
                    String log = "onResponse fail: " + response.errorBody().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Reached on every reply path, including the success path that has already started
                // HomeActivity.
                progressBar.setVisibility(View.GONE);
                submitButton.setEnabled(true);
            }

            @Override
            public void onFailure(Call<CircleJoinResponse> call, Throwable t) {

                // A network or conversion failure only restores the spinner and button, so the
                // user can tap submit again.
                progressBar.setVisibility(View.GONE);
                submitButton.setEnabled(true);
            }
        });
    }

    // Clears fullscreen flag
    private void clearFullscreenFlag() {
        // Clearing FLAG_FULLSCREEN on the host window lets the status bar show while this screen
        // is up; the change stays on the window after the fragment goes.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // Enables the submit button if all code input fields are filled with something
    private void updateSubmitEnabled() {
        // Called by every watcher after its flag changes; for example, with boxes one to five
        // filled, typing into box six sets the last flag and enables submit.
        submitButton.setEnabled(codeFilled1 && codeFilled2 && codeFilled3 && codeFilled4 && codeFilled5 && codeFilled6);
    }


    // Attach listener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here with a clearer message
            // instead of failing later on a click.
            listener = (AccountNavigationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountNavigationListener");
        }
    }

    // Handles button clicks
    @Override
    public void onClick(View view) {

        // Both checks run on every click; the ids come from the fragment_circle layout.
        if (view.getId() == R.id.btn_submit) {
            joinCircle(getEnteredCode());
        }

        if (view.getId() == R.id.btn_create) {
            // Only the button's id is passed, so the listener decides which screen comes next.
            listener.onAccountNavigation(createButton.getId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        clearFullscreenFlag();
        // SOFT_INPUT_ADJUST_NOTHING lets the keyboard cover the layout without resizing or panning
        // it; like the fullscreen change, it stays on the host window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        return inflater.inflate(R.layout.fragment_circle, container, false);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached host from being held by this fragment.
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // No item is handled here, so every selection goes to the superclass.
        switch (item.getItemId()) {}

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Configure toolbar
        Toolbar toolbar = view.findViewById(R.id.lay_toolbar);
        TextView textView = view.findViewById(R.id.toolbar_title);
        // The title is drawn by the layout's own TextView rather than by the action bar.
        textView.setText(getString(R.string.circle));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Needed for the fragment to receive onOptionsItemSelected calls, including the up button.
        this.setHasOptionsMenu(true);
        // setDisplayOptions replaces all display options with home-as-up alone, which also turns
        // off the action bar's own title so only the custom TextView shows it.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }

        // Progress bar
        progressBar = view.findViewById(R.id.progress_bar);

        // Buttons
        submitButton = view.findViewById(R.id.btn_submit);
        // The fragment itself handles both buttons, and onClick tells them apart by view id.
        submitButton.setOnClickListener(this);

        createButton = view.findViewById(R.id.btn_create);
        createButton.setOnClickListener(this);

        // Text inputs and watchers
        codeInput1 = view.findViewById(R.id.et_code_1);
        codeInput2 = view.findViewById(R.id.et_code_2);
        codeInput3 = view.findViewById(R.id.et_code_3);
        codeInput4 = view.findViewById(R.id.et_code_4);
        codeInput5 = view.findViewById(R.id.et_code_5);
        codeInput6 = view.findViewById(R.id.et_code_6);

        // The first box only moves focus forward; it has nothing before it to move back to.
        codeInput1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // Any text counts as filled; typing 7 here sets the flag, moves focus to box two
                // and rechecks submit.
                if (s.length() > 0) {
                    codeFilled1 = true;
                    codeInput2.requestFocus();
                } else {
                    codeFilled1 = false;
                }
                updateSubmitEnabled();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // Boxes two to five share one pattern: text moves focus to the next box, and emptying the
        // box moves focus back to the previous one, so deleting through the code walks left.
        codeInput2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    codeFilled2 = true;
                    codeInput3.requestFocus();
                } else {
                    codeFilled2 = false;
                    // Emptying box two clears its flag, which disables submit, and returns focus
                    // to box one.
                    codeInput1.requestFocus();
                }
                updateSubmitEnabled();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        codeInput3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    codeFilled3 = true;
                    codeInput4.requestFocus();
                } else {
                    codeFilled3 = false;
                    codeInput2.requestFocus();
                }
                updateSubmitEnabled();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        codeInput4.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    codeFilled4 = true;
                    codeInput5.requestFocus();
                } else {
                    codeFilled4 = false;
                    codeInput3.requestFocus();
                }
                updateSubmitEnabled();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        codeInput5.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    codeFilled5 = true;
                    codeInput6.requestFocus();
                } else {
                    codeFilled5 = false;
                    codeInput4.requestFocus();
                }
                updateSubmitEnabled();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // The last box has no next box, so filling it only sets its flag and may enable submit.
        codeInput6.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    codeFilled6 = true; }
                else {
                    codeFilled6 = false;
                    // Emptying the last box sends focus back to box five.
                    codeInput5.requestFocus();
                }
                updateSubmitEnabled();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

}
