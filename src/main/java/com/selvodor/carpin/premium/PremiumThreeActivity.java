/*
 * Shows a premium subscription screen. When the activity is created, it inflates its layout and
 * then looks up the close icon, the restore, privacy and conditions texts, the continue button and
 * three renewal texts.
 */
package com.selvodor.carpin.premium;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.R;

public class PremiumThreeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The superclass call comes first so that the activity is initialised before any content
        // is set.
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, because findViewById searches the
        // inflated view hierarchy and would otherwise return null.
        setContentView(R.layout.activity_premium_theree);

        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        TextView tv_restore = (TextView) findViewById(R.id.tv_restore);
        TextView tv_privacy = (TextView) findViewById(R.id.tv_privacy);
        TextView tv_conditions = (TextView) findViewById(R.id.tv_conditions);

        MaterialButton btn_continue = (MaterialButton) findViewById(R.id.btn_continue);

        TextView tv_package_month_renew1 = (TextView) findViewById(R.id.tv_package_month_renew1);
        TextView tv_package_month_renew2 = (TextView) findViewById(R.id.tv_package_month_renew2);
        TextView tv_package_month_renew3 = (TextView) findViewById(R.id.tv_package_month_renew3);
    }
}
