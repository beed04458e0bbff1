/*
 * Shows the activity_account layout as this activity's content and does nothing else.
 */
package com.selvodor.carpin.account;

import android.app.Activity;
import android.os.Bundle;

import com.selvodor.carpin.R;

public class AccountActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
    }

}
