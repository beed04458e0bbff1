/*
 * Shows a fixed message dialog for a failed place deletion, without a title and on a transparent
 * window. It registers no click handlers and reads no arguments, so the dialog's standard cancel
 * behavior is its only way to close.
 */
package com.selvodor.carpin.places;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.selvodor.carpin.R;

public class PlaceDeletionFailureDialogFragment extends DialogFragment {

  public PlaceDeletionFailureDialogFragment() {
  }

  public static PlaceDeletionFailureDialogFragment newInstance() {
    PlaceDeletionFailureDialogFragment fragment = new PlaceDeletionFailureDialogFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // This must run before the dialog's content is set. The clear window lets the layout draw its
    // own background.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    return inflater.inflate(R.layout.fragment_place_deletion_failure_dialog, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

}
