package com.selvodor.carpin.settings;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.R;

/**
 * Neither button dismisses the dialog; each only shows a toast.
 */
public class DeleteAccountDialogFragment extends DialogFragment implements View.OnClickListener {

    public DeleteAccountDialogFragment() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_cancel: {
                Toast.makeText(getActivity(), "Cancel clicked", Toast.LENGTH_SHORT).show();
                break;
            }

            case R.id.btn_confirm: {
                Toast.makeText(getActivity(), "Confirm clicked", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No title and a transparent window, so only the inflated layout is visible.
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
