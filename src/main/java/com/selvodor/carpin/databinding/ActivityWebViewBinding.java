// Written as the data binding compiler would generate it for R.layout.activity_web_view (only the views the code uses).
package com.selvodor.carpin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import com.selvodor.carpin.R;

/**
 * Holds the web view screen's root FrameLayout and its single WebView, both fixed once bind has
 * built the instance through the private constructor.
 */
public final class ActivityWebViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView webView;

  private ActivityWebViewBinding(@NonNull FrameLayout rootView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // The null parent means the returned root is not yet attached to any view group.
    return bind(inflater.inflate(R.layout.activity_web_view, null, false));
  }

  @NonNull
  public static ActivityWebViewBinding bind(@NonNull View rootView) {
    // If the layout lacks web_view, this throws NullPointerException naming that id's resource
    // name.
    WebView webView = rootView.findViewById(R.id.web_view);
    if (webView == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.web_view));
    }
    // The root must be a FrameLayout, or the cast throws ClassCastException.
    return new ActivityWebViewBinding((FrameLayout) rootView, webView);
  }
}
