/*
 * Starts three paywall-style screens under Robolectric and checks that each shows its expected
 * text, which confirms the layout each activity inflates. The discount screen is read by position
 * rather than by id, taking the first child of the first child of the content frame.
 */
package com.selvodor.carpin.premium;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvodor.carpin.R;
import com.selvodor.carpin.home.PremiumDiscountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherPaywallsTest {

    /** The three declared screens start and show their layouts. */
    @Test
    public void trialThreeAndDiscountScreensShowTheirLayouts() {
        Activity three = Robolectric.buildActivity(PremiumThreeActivity.class).setup().get();
        assertEquals("Continue", ((TextView) three.findViewById(R.id.btn_continue)).getText().toString());
        assertEquals("Renews every month",
                ((TextView) three.findViewById(R.id.tv_package_month_renew1)).getText().toString());

        Activity trial = Robolectric.buildActivity(TrialActivity.class).setup().get();
        assertEquals("Start free trial", ((TextView) trial.findViewById(R.id.btn_start_trial)).getText().toString());
        assertEquals("Restore purchases", ((TextView) trial.findViewById(R.id.tv_restore)).getText().toString());

        Activity discount = Robolectric.buildActivity(PremiumDiscountActivity.class).setup().get();
        ViewGroup content = discount.findViewById(android.R.id.content);
        // The title is reached structurally, so if the discount layout gains a wrapper or reorders
        // its first view, this cast or the assertion below fails.
        TextView title = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("Premium at a discount", title.getText().toString());
    }
}
