/*
 * Shows a plain dialog with the retention layout, no title and a transparent window background, so
 * only the layout's own drawing is visible. It reads no arguments and sets no listeners.
 */
package com.selvodor.carpin.home;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.selvodor.carpin.R;

public class RetentionDialogFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_retention_dialog_fragment, container, false);
    }

}
