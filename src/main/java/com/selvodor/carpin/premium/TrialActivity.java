/*
 * Shows a trial offer screen. When the activity is created, it inflates its layout and then looks
 * up the start-trial button, the close icon and the conditions, privacy, restore and premium-info
 * texts.
 */
package com.selvodor.carpin.premium;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.R;

public class TrialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // This is set before the lookups below, which search this inflated hierarchy and would
        // otherwise return null.
        setContentView(R.layout.activity_trial);

        MaterialButton btn_start_trial = (MaterialButton) findViewById(R.id.btn_start_trial);

        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);

        TextView tv_conditions = (TextView) findViewById(R.id.tv_conditions);
        TextView tv_privacy = (TextView) findViewById(R.id.tv_privacy);
        TextView tv_restore = (TextView) findViewById(R.id.tv_restore);
        TextView tv_premium_info = (TextView) findViewById(R.id.tv_premium_info);
    }
}
