/*
 * Shows the premium discount layout and holds no logic of its own.
 */
package com.selvodor.carpin.home;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvodor.carpin.R;

public class PremiumDiscountActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_premium_discount);
    }
}
