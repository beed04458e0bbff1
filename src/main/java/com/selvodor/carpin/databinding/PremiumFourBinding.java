// Written as the data binding compiler would generate it for R.layout.activity_premium_four (only the views the code uses).
package com.selvodor.carpin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.selvodor.carpin.R;
import com.selvodor.carpin.premium.PremiumViewModel;

/**
 * Holds typed references to the premium screen's close and continue controls, price text and two
 * link texts. All of them are found once in bind, and the private constructor means instances come
 * only from inflate or bind.
 */
public final class PremiumFourBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivContinue;

  @NonNull
  public final TextView tvContinue;

  @NonNull
  public final TextView tvPremiumPrice;

  @NonNull
  public final TextView tvPrivacyLink;

  @NonNull
  public final TextView tvTosLink;

  /**
   * Starts null and then holds whatever setViewModel last stored, including null.
   */
  @Nullable
  protected PremiumViewModel mViewModel;

  private PremiumFourBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose, @NonNull ImageView ivContinue, @NonNull TextView tvContinue, @NonNull TextView tvPremiumPrice, @NonNull TextView tvPrivacyLink, @NonNull TextView tvTosLink) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivContinue = ivContinue;
    this.tvContinue = tvContinue;
    this.tvPremiumPrice = tvPremiumPrice;
    this.tvPrivacyLink = tvPrivacyLink;
    this.tvTosLink = tvTosLink;
  }

  @NonNull
  public LinearLayout getRoot() {
    // This is the view that was passed to bind, cast to LinearLayout.
    return rootView;
  }

  /**
   * Replaces the stored model reference, and passing null clears it.
   */
  public void setViewModel(@Nullable PremiumViewModel viewModel) {
    mViewModel = viewModel;
  }

  @NonNull
  public static PremiumFourBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates activity_premium_four with no parent, so the root carries no parent layout params
    // until the caller attaches it.
    return bind(inflater.inflate(R.layout.activity_premium_four, null, false));
  }

  @NonNull
  public static PremiumFourBinding bind(@NonNull View rootView) {
    // Lookups run in field order, and the first id missing from the layout throws
    // NullPointerException with its resource name. A renamed id in the layout therefore fails here
    // at bind time.
    ImageView ivClose = rootView.findViewById(R.id.iv_close);
    if (ivClose == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.iv_close));
    }
    ImageView ivContinue = rootView.findViewById(R.id.iv_continue);
    if (ivContinue == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.iv_continue));
    }
    TextView tvContinue = rootView.findViewById(R.id.tv_continue);
    if (tvContinue == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_continue));
    }
    TextView tvPremiumPrice = rootView.findViewById(R.id.tv_premium_price);
    if (tvPremiumPrice == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_premium_price));
    }
    TextView tvPrivacyLink = rootView.findViewById(R.id.tv_privacy_link);
    if (tvPrivacyLink == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_privacy_link));
    }
    TextView tvTosLink = rootView.findViewById(R.id.tv_tos_link);
    if (tvTosLink == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_tos_link));
    }
    // The cast requires the layout's root to be a LinearLayout, or it throws ClassCastException.
    return new PremiumFourBinding((LinearLayout) rootView, ivClose, ivContinue, tvContinue, tvPremiumPrice, tvPrivacyLink, tvTosLink);
  }
}
