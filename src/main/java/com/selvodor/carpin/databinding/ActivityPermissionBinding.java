// Written as the data binding compiler would generate it for R.layout.activity_permission (only the views the code uses).
package com.selvodor.carpin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.selvodor.carpin.R;
import com.selvodor.carpin.permission.PermissionViewModel;

/**
 * Holds typed references to the permission screen's views, each found once in bind. The
 * constructor is private, so instances come only from inflate or bind, and the view fields never
 * change after that.
 */
public final class ActivityPermissionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final ImageView imgCameraTick;

  @NonNull
  public final ImageView imgGalleryPick;

  @NonNull
  public final ImageView imgLocationTick;

  @NonNull
  public final TextView tvCameraAllow;

  @NonNull
  public final TextView tvGalleryAllow;

  @NonNull
  public final TextView tvLocationAllow;

  /**
   * Starts null and then holds whatever setViewModel last stored, including null.
   */
  @Nullable
  protected PermissionViewModel mViewModel;

  private ActivityPermissionBinding(@NonNull LinearLayout rootView, @NonNull Button btnNext, @NonNull ImageView imgCameraTick, @NonNull ImageView imgGalleryPick, @NonNull ImageView imgLocationTick, @NonNull TextView tvCameraAllow, @NonNull TextView tvGalleryAllow, @NonNull TextView tvLocationAllow) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.imgCameraTick = imgCameraTick;
    this.imgGalleryPick = imgGalleryPick;
    this.imgLocationTick = imgLocationTick;
    this.tvCameraAllow = tvCameraAllow;
    this.tvGalleryAllow = tvGalleryAllow;
    this.tvLocationAllow = tvLocationAllow;
  }

  @NonNull
  public LinearLayout getRoot() {
    // This is the same view that was passed to bind, already cast to LinearLayout.
    return rootView;
  }

  /**
   * Replaces the stored model reference, and passing null clears it.
   */
  public void setViewModel(@Nullable PermissionViewModel viewModel) {
    mViewModel = viewModel;
  }

  @NonNull
  public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the inflater returns the layout's own root. That
    // root is not attached anywhere until the caller adds getRoot() to a parent.
    return bind(inflater.inflate(R.layout.activity_permission, null, false));
  }

  @NonNull
  public static ActivityPermissionBinding bind(@NonNull View rootView) {
    // Views are looked up by id under the root in field order. The first one that is missing
    // throws NullPointerException with that id's resource name, so a layout edit that drops or
    // renames an id fails here rather than at first use.
    Button btnNext = rootView.findViewById(R.id.btnNext);
    if (btnNext == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.btnNext));
    }
    ImageView imgCameraTick = rootView.findViewById(R.id.imgCameraTick);
    if (imgCameraTick == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.imgCameraTick));
    }
    ImageView imgGalleryPick = rootView.findViewById(R.id.imgGalleryPick);
    if (imgGalleryPick == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.imgGalleryPick));
    }
    ImageView imgLocationTick = rootView.findViewById(R.id.imgLocationTick);
    if (imgLocationTick == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.imgLocationTick));
    }
    TextView tvCameraAllow = rootView.findViewById(R.id.tvCameraAllow);
    if (tvCameraAllow == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tvCameraAllow));
    }
    TextView tvGalleryAllow = rootView.findViewById(R.id.tvGalleryAllow);
    if (tvGalleryAllow == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tvGalleryAllow));
    }
    TextView tvLocationAllow = rootView.findViewById(R.id.tvLocationAllow);
    if (tvLocationAllow == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tvLocationAllow));
    }
    // The cast assumes the layout's root is a LinearLayout, and any other root type throws
    // ClassCastException here.
    return new ActivityPermissionBinding((LinearLayout) rootView, btnNext, imgCameraTick, imgGalleryPick, imgLocationTick, tvCameraAllow, tvGalleryAllow, tvLocationAllow);
  }
}
