package com.selvodor.carpin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Tells the user the check-in went out, with the address given as the "locationAddress" argument.
 * A platform dialog fragment, shown through the activity's platform fragment manager.
 */
public class CheckInResultDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String address = getArguments() != null ? getArguments().getString("locationAddress") : null;
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.check_in_done)
                .setMessage(address)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
