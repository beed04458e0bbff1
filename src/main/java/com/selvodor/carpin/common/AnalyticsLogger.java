/*
 * Sends analytics events through one FirebaseAnalytics instance: two fixed events with no
 * parameters, and a timed event whose bundle carries the whole seconds between startTimer and
 * logDuration.
 */
package com.selvodor.carpin.common;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
  private org.threeten.bp.Instant startTime;
  private org.threeten.bp.Instant endTime;
  private FirebaseAnalytics analytics;

  public AnalyticsLogger(Context context) {
    analytics = FirebaseAnalytics.getInstance(context);
  }

  public void logPremiumButtonPressed() {
    analytics.logEvent("android_premium_button_pressed", null);
  }

  public void logPremiumPageView() {
    analytics.logEvent("android_premium_page_view", null);
  }

  /**
   * startTimer must run first, or startTime is null and Duration.between throws. Fractions of a
   * second are dropped, so a 2.9 second span logs 2.
   */
  public void logDuration(String eventName) {
    endTime = org.threeten.bp.Instant.now();
    org.threeten.bp.Duration duration = org.threeten.bp.Duration.between(startTime, endTime);
    Bundle bundle = new Bundle();
    bundle.putLong("seconds", duration.getSeconds());
    analytics.logEvent(eventName, bundle);
  }

  public void startTimer() {
    startTime = org.threeten.bp.Instant.now();
  }
}
