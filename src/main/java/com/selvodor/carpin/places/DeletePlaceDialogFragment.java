/*
 * Shows a confirmation dialog with cancel and confirm buttons, without a title and on a
 * transparent window. It takes its listener from its parent fragment when created, reports
 * confirmation to that listener before dismissing, and drops the reference on detach.
 */
package com.selvodor.carpin.places;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.selvodor.carpin.R;

public class DeletePlaceDialogFragment extends DialogFragment
    implements View.OnClickListener {
  private DeletePlaceListener listener;

  public DeletePlaceDialogFragment() {
  }

  public static DeletePlaceDialogFragment newInstance() {
    DeletePlaceDialogFragment fragment = new DeletePlaceDialogFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_cancel:
        dismiss();
        break;
      case R.id.btn_confirm:
        // The listener is told before dismiss, while the fragment is still attached and the
        // reference is still set.
        listener.onDeleteConfirmed();
        dismiss();
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The cast requires the dialog to be shown from a PlaceSettingsFragment's child fragment
    // manager; any other parent throws ClassCastException, and having no parent leaves the
    // listener null.
    listener = (PlaceSettingsFragment) getParentFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // The title feature must be requested before the dialog's content is set, and this runs first.
    // The transparent window lets the inflated layout supply the visible background.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    return inflater.inflate(R.layout.fragment_delete_account_dialog, container, false);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Button btnCancel = view.findViewById(R.id.btn_cancel);
    Button btnConfirm = view.findViewById(R.id.btn_confirm);
    btnCancel.setOnClickListener(this);
    btnConfirm.setOnClickListener(this);
  }

  public interface DeletePlaceListener {
    void onDeleteConfirmed();
  }
}
