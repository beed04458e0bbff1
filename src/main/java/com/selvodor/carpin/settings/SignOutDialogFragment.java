/*
 * Asks the user to confirm signing out, in a dialog drawn without a title bar over a transparent
 * window, so only the inflated layout shows. Both buttons report to this fragment, which tells
 * them apart by view id. Confirm clears the stored preferences and restarts MainActivity in a new
 * task; cancel just closes the dialog.
 */
package com.selvodor.carpin.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.MainActivity;
import com.selvodor.carpin.R;
import com.selvodor.carpin.common.PreferenceStore;

public class SignOutDialogFragment extends DialogFragment implements View.OnClickListener {

    /** Also what a deleted account ends with (DeleteAccountDialogFragment). */
    static void signOut(Activity activity) {
        // Cleared before the new activity starts, so it finds no stored values.
        PreferenceStore.clearAll(activity);
        Intent i = new Intent(activity, MainActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK. The pair clears the existing task,
        // so Back can't return to a screen from before sign-out.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            signOut(getActivity());
        } else if (id == R.id.btn_cancel) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content view is set, which
        // DialogFragment does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_sign_out_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MaterialButton btnCancel = view.findViewById(R.id.btn_cancel);
        MaterialButton btnConfirm = view.findViewById(R.id.btn_confirm);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }
}
