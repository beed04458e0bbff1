/*
 * Shows one location summary passed in by the launching screen. onCreate reads a JSON string from
 * the intent extra "userLocationDetail", turns it into a UserLocationDetail with Gson, then copies
 * its image resource, place name, since text and last-update text into the layout's views.
 */
package com.selvodor.carpin.userLocationDetail;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvodor.carpin.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class DenemeActivity extends AppCompatActivity {

    private UserLocationDetail location;

    private CircleImageView profileImage;
    private TextView locationNameView;
    private TextView sinceView;
    private TextView lastUpdateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deneme);

        String jsonMyObject = getIntent().getStringExtra("userLocationDetail");
        // The extra must hold a JSON object whose keys match UserLocationDetail's field names.
        // Gson returns null for a missing extra, and every getter below reads straight from the
        // result.
        location = new Gson().fromJson(jsonMyObject, UserLocationDetail.class);

        profileImage = findViewById(R.id.iv_profile);
        profileImage.setImageResource(location.getResourceId());

        locationNameView = findViewById(R.id.tv_location_name);
        locationNameView.setText(location.getLocationName());

        sinceView = findViewById(R.id.tv_since);
        sinceView.setText(location.getSince());

        lastUpdateView = findViewById(R.id.tv_last_update);
        lastUpdateView.setText(location.getLastUpdate());
    }
}
