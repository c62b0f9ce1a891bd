/*
 * Shows one picture full screen: the URL comes from the "pictureUrl" intent extra, and Picasso
 * loads it into the layout's image view.
 */
package com.zentara.tickerapp.activities.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.zentara.tickerapp.R;
import com.squareup.picasso.Picasso;

public class PictureFullscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_fullscreen);

        ImageView fullImageView = (ImageView) findViewById(R.id.pictureFullscreenImageView);
        String pictureUrl = (String) getIntent().getSerializableExtra("pictureUrl");
        Picasso.with(getBaseContext())
                .load(pictureUrl)
                .into(fullImageView);

    }
}
