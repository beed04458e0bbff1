/*
 * Shows one photo from the photoUrl extra that ChatActivity.onImageClick sets. Picasso loads it
 * into the view, and fit() scales it to the view's size once the view is laid out. A missing or
 * empty URL leaves the view blank.
 */
package com.selvodor.carpin.chat;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvodor.carpin.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ViewImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        String photoUrl = getIntent().getStringExtra("photoUrl");
        ImageView photoView = findViewById(R.id.iv_photo);
        if (photoUrl != null && !photoUrl.isEmpty()) {
            RequestCreator requestCreator =  Picasso.get().load(photoUrl);
            requestCreator.fit();
            requestCreator.into(photoView);
        }
    }
}
