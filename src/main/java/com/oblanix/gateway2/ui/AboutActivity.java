/*
 * Shows the about screen: lays out the page, loads a bundled image into the logo view with Glide
 * and sets the toolbar title.
 */
package com.oblanix.gateway2.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.bumptech.glide.Glide;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ImageView logo = (ImageView) findViewById(R.id.img_about);

        // skipMemoryCache(true) makes Glide decode the image again each time rather than reuse a
        // bitmap held in its memory cache.
        Glide.with(this).load(R.mipmap.about)
                .centerCrop()
                .skipMemoryCache(true)
                .into(logo);

        setupToolbarTitle(getString(R.string.about));
    }
}
