// Written as the data binding compiler would generate it for R.layout.activity_privacy_activiy (only the views the code uses).
package com.selvodor.carpin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.selvodor.carpin.R;
import com.selvodor.carpin.privacy.PrivacyViewModel;

/**
 * Holds typed references to the privacy screen's accept button and its privacy and terms texts,
 * found once in bind. The constructor is private, so inflate and bind are the only ways to build
 * one.
 */
public final class PrivacyActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final TextView tvTerms;

  /**
   * Starts null and then holds whatever setViewModel last stored, including null.
   */
  @Nullable
  protected PrivacyViewModel mViewModel;

  private PrivacyActivityBinding(@NonNull LinearLayout rootView, @NonNull Button btnAccept, @NonNull TextView tvPrivacy, @NonNull TextView tvTerms) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.tvPrivacy = tvPrivacy;
    this.tvTerms = tvTerms;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Replaces the stored model reference, and passing null clears it.
   */
  public void setViewModel(@Nullable PrivacyViewModel viewModel) {
    mViewModel = viewModel;
  }

  @NonNull
  public static PrivacyActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates activity_privacy_activiy with no parent, so the returned root is detached until the
    // caller adds it to a view group.
    return bind(inflater.inflate(R.layout.activity_privacy_activiy, null, false));
  }

  @NonNull
  public static PrivacyActivityBinding bind(@NonNull View rootView) {
    // The three ids are checked in field order, and the first missing one throws
    // NullPointerException naming its resource.
    Button btnAccept = rootView.findViewById(R.id.btn_accept);
    if (btnAccept == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.btn_accept));
    }
    TextView tvPrivacy = rootView.findViewById(R.id.tv_privacy);
    if (tvPrivacy == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_privacy));
    }
    TextView tvTerms = rootView.findViewById(R.id.tv_terms);
    if (tvTerms == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_terms));
    }
    // The root must be a LinearLayout, or this cast throws ClassCastException.
    return new PrivacyActivityBinding((LinearLayout) rootView, btnAccept, tvPrivacy, tvTerms);
  }
}
