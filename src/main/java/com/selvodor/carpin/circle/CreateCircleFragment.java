/*
 * Lets the user name and create a circle, then hands the server's invite code to the host
 * activity. When the view is created it fetches the user's circle list in the background only to
 * count it. A valid name of three or more characters goes to createCircle, which stops non-premium
 * users at three circles and otherwise posts the request. A successful reply marks the circle step
 * done, saves the new circle's id, name and code in preferences and calls InviteCodeListener,
 * which the host must implement. Name errors appear only after the first press of the create
 * button and then update as the user types.
 */
package com.selvodor.carpin.circle;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.CircleCreateResponse;
import com.selvodor.carpin.circle.model.CircleCreation;
import com.selvodor.carpin.circle.model.CircleListResponse;
import com.selvodor.carpin.ErrorDialogFragment;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.RestClient;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateCircleFragment extends Fragment {

    /**
     * Counts presses of the create button; while it is 0 the text watcher leaves the name field
     * without an error.
     */
    private int clickCount = 0;

    // Progress Bar
    private ProgressBar progressBar;

    private MaterialButton createButton;

    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private InviteCodeListener listener;

    /**
     * Filled in asynchronously by loadCircleCount; until that reply arrives, or if it fails, it
     * stays 0 and the limit check lets the request through.
     */
    private int circleCount;

    private void createCircle(String circleName) {

        // Free users may own at most three circles
        if (circleCount >= 3) {
            // Only checked at the limit, and premium users go on to create as usual. Example:
            // circleCount 3 with premiumStatus false shows the dialog and sends nothing.
            if (!PreferenceStore.getBoolean(getActivity(), "premiumStatus")) {
                ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(getString(R.string.free_usage_limit));
                errorDialogFragment.show(getChildFragmentManager(), errorDialogFragment.getTag());
                return;
            }
        }

        // The spinner and the disabled button block a second request while this one runs. Both are
        // restored unless the reply brings the new circle.
        progressBar.setVisibility(View.VISIBLE);
        createButton.setEnabled(false);
        // The saved "Authentication" preference is sent as the auth value. enqueue runs the
        // request off the main thread and delivers the callbacks on it.
        new RestClient().getApiService().createCircle(PreferenceStore.getString(getActivity(), "Authentication"), new CircleCreation(circleName)).enqueue(new Callback<CircleCreateResponse>() {
            @Override
            public void onResponse(Call<CircleCreateResponse> call, Response<CircleCreateResponse> response) {
                // The user may have left the screen before the reply came.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    // Set on any successful reply, even one whose data is null.
                    PreferenceStore.putBoolean(getActivity(), "isCircleScreenCompleted", true);

                    // When data is null nothing is saved and the host is not notified; the form is
                    // enabled again.
                    if (response.body().getData() != null) {
                        // On this path the spinner stays visible and the button stays disabled.
                        // The same code is saved below as LastJoinedCircleCode, which
                        // CircleActivity reads when it is opened to share a code.
                        listener.onInviteCodeReady(response.body().getData().getCircle().getCircleCodePool().getCode());

                        // The id is stored as a string, so readers get it back through getString.
                        PreferenceStore.putString(getActivity(), "LastJoinedCircle", String.valueOf(response.body().getData().getCircle().getId()));
                        PreferenceStore.putString(getActivity(), "LastJoinedCircleName", response.body().getData().getCircle().getName());
                        PreferenceStore.putString(getActivity(), "LastJoinedCircleCode", response.body().getData().getCircle().getCircleCodePool().getCode());
                    } else {
                        progressBar.setVisibility(View.GONE);
                        createButton.setEnabled(true);
                    }

                } else {
                    try {
                        String message = "onResponse fail: " + response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Any non-2xx reply restores the form and shows a generic try-again dialog.
                    progressBar.setVisibility(View.GONE);
                    createButton.setEnabled(true);
                    ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(getString(R.string.try_again));
                    errorDialogFragment.show(getChildFragmentManager(), errorDialogFragment.getTag());

                }
            }

            @Override
            public void onFailure(Call<CircleCreateResponse> call, Throwable t) {
                // A network failure restores the form without showing any dialog.
                progressBar.setVisibility(View.GONE);
                createButton.setEnabled(true);
            }
        });
    }

    private void loadCircleCount() {
        // Only the list size is used; a failed reply, or one with null data, leaves circleCount
        // unchanged.
        new RestClient().getApiService().getCircleList(PreferenceStore.getString(getActivity(), "Authentication")).enqueue(new Callback<CircleListResponse>() {
            @Override
            public void onResponse(Call<CircleListResponse> call, Response<CircleListResponse> response) {
                if (response.isSuccessful()) {
                    CircleListResponse body = response.body();
                    if (body.getData() != null) {
                        circleCount = response.body().getData().getCircles().size();
                    }
                }
            }

            @Override
            public void onFailure(Call<CircleListResponse> call, Throwable t) {

            }
        });

    }


    private boolean isNameValid(CharSequence name) {
        // The isEmpty check comes first, so a null name returns false instead of throwing on
        // length(). Example: "ab" fails and "abc" passes; spaces count as characters.
        return !TextUtils.isEmpty(name) && name.length() >= 3;
    }

    /**
     * Passing enabled false with a null message removes both the error and the space kept for it.
     */
    private void setNameError(TextInputLayout nameLayout, boolean enabled, String message) {
        nameLayout.setError(message);
        nameLayout.setErrorEnabled(enabled);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Throws at attach time if the host does not implement InviteCodeListener, not at the
            // first successful create.
            listener = (InviteCodeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement InviteCodeListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_close, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep a reference to the old activity after detaching.
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the Up arrow and the close item act like a system Back press.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        if (item.getItemId() == R.id.item_close)
            getActivity().onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_circle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Toolbar
        Toolbar toolbar = view.findViewById(R.id.lay_toolbar);
        TextView txtTitle = view.findViewById(R.id.toolbar_title);
        txtTitle.setText(getString(R.string.create_circle));
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);
        // setDisplayOptions with one flag clears the others, such as the title; the toolbar_title
        // view shows the screen name instead.
        if (((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_indicator);
        }

        // Started before the form is wired, so the count may have arrived by the first tap.
        loadCircleCount();

        progressBar = view.findViewById(R.id.progress_bar);
        TextInputLayout nameLayout = view.findViewById(R.id.til_name);
        TextInputEditText nameInput = view.findViewById(R.id.et_name);
        createButton = view.findViewById(R.id.btn_create);

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Incremented before validation, so the text watcher starts reporting errors after
                // the first press even if that press failed.
                clickCount++;
                if (!isNameValid(nameInput.getText().toString())) {
                    setNameError(nameLayout, true, getString(R.string.name_must_longer));
                } else {
                    createCircle(nameInput.getText().toString());
                }
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Before any press, typing leaves the field without an error; after one, every
                // edit either sets or clears it.
                if (clickCount > 0) {
                    if (isNameValid(charSequence)) {
                        setNameError(nameLayout, false, null);
                    } else {
                        setNameError(nameLayout, true, getString(R.string.name_must_longer));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
