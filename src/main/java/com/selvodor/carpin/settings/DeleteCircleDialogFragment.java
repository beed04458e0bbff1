/*
 * Confirms and deletes one circle from a dialog. newInstance stores the token and circle id in the
 * arguments, onCreate reads them back, and the confirm button sends the delete request. A progress
 * bar shows while the request runs. On a 2xx reply the parent fragment's activity goes back; on
 * any other outcome the bar hides and the dialog stays open.
 */
package com.selvodor.carpin.settings;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.R;
import com.selvodor.carpin.circle.model.CircleDeleteResponse;
import com.selvodor.carpin.network.RestClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteCircleDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Read from the arguments in onCreate, and left null when the fragment was built without
     * newInstance.
     */
    private String authToken;
    private String circleId;
    private ProgressBar progressBar;

    public DeleteCircleDialogFragment() {
    }

    /**
     * Needs progressBar, so it can run only after onViewCreated, which is also where the confirm
     * button gets its listener.
     */
    private void deleteCircle() {
        progressBar.setVisibility(View.VISIBLE);
        new RestClient().getApiService().deleteCircle(authToken, circleId).enqueue(new Callback<CircleDeleteResponse>() {
            @Override
            public void onResponse(Call<CircleDeleteResponse> call, Response<CircleDeleteResponse> response) {
                // The dialog may have been dismissed while the request ran.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    // Goes back through the parent fragment's activity, so this dialog must be
                    // shown from inside another fragment.
                    getParentFragment().getActivity().onBackPressed();
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CircleDeleteResponse> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Arguments survive fragment re-creation while constructor parameters do not, which is why the
     * values go into the bundle.
     */
    public static DeleteCircleDialogFragment newInstance(String auth, String circleId) {
        DeleteCircleDialogFragment fragment = new DeleteCircleDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("auth", auth);
        bundle.putString("circleId", circleId);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_cancel: {
                dismiss();
                break;
            }

            case R.id.btn_confirm: {
                deleteCircle();
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            authToken = getArguments().getString("auth");
            circleId = getArguments().getString("circleId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, so both window
        // changes come before inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_circle_delete_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progress_bar);

        MaterialButton cancel = view.findViewById(R.id.btn_cancel), confirm = view.findViewById(R.id.btn_confirm);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }
}
