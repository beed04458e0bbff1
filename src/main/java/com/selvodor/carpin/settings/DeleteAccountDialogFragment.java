/*
 * Asks the user to confirm deleting their account in an untitled dialog with a transparent window
 * background. Both buttons route through one onClick that switches on the view id. Confirm sends
 * the delete request with the token stored under "Authentication", and sign-out is handed to
 * SignOutDialogFragment only on a 2xx reply.
 */
package com.selvodor.carpin.settings;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.R;
import com.selvodor.carpin.account.model.UserUpdateResponse;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.network.RestClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Cancel dismisses the dialog. Confirm deletes the account and, once the server has, signs out; an
 * error reply clears nothing.
 */
public class DeleteAccountDialogFragment extends DialogFragment implements View.OnClickListener {

    public DeleteAccountDialogFragment() {
    }

    /**
     * The callback uses the activity captured at click time instead of asking the fragment later.
     * Nothing here dismisses the dialog, and a failed call does nothing.
     */
    private void deleteAccount(Activity activity) {
        new RestClient().getApiService().deleteUser(PreferenceStore.getString(activity, "Authentication"))
                .enqueue(new Callback<UserUpdateResponse>() {
                    @Override
                    public void onResponse(Call<UserUpdateResponse> call, Response<UserUpdateResponse> response) {
                        if (response.isSuccessful()) {
                            SignOutDialogFragment.signOut(activity);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserUpdateResponse> call, Throwable t) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id fall through both cases and do nothing.
        switch (v.getId()) {

            case R.id.btn_cancel: {
                dismiss();
                break;
            }

            case R.id.btn_confirm: {
                deleteAccount(getActivity());
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, which is why
        // this runs before the layout is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_delete_account_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MaterialButton cancel = view.findViewById(R.id.btn_cancel), confirm = view.findViewById(R.id.btn_confirm);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }
}
