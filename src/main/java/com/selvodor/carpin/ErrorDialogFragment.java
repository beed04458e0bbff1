/*
 * Builds a dialog with no title bar and a see-through window from fragment_error_dialog. It reads
 * its message from the fragment arguments and dismisses itself from the OK button. SignUpFragment
 * shows it when a call fails.
 */
package com.selvodor.carpin;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Message dialog: shows the text given to newInstance under "message" and closes on OK.
 */
public class ErrorDialogFragment extends DialogFragment {

  /**
   * The framework recreates fragments through this no-argument constructor, so newInstance must be
   * used to pass the message.
   */
  public ErrorDialogFragment() {
  }

  /**
   * The message goes into the arguments bundle, which is kept when the fragment is recreated.
   */
  public static ErrorDialogFragment newInstance(String message) {
    ErrorDialogFragment fragment = new ErrorDialogFragment();
    Bundle args = new Bundle();
    args.putString("message", message);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // The title feature must be requested before the dialog's content view is set.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A transparent window background leaves only the inflated layout visible.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    return inflater.inflate(R.layout.fragment_error_dialog, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    TextView messageView = view.findViewById(R.id.tv_message);
    messageView.setText(getArguments().getString("message"));

    Button okButton = view.findViewById(R.id.btn_ok);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

}
