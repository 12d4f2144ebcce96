/*
 * An activity that only shows the activity_test layout and has no logic of its own.
 */
package com.oblanix.gateway2.ui.device.distribution;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.oblanix.gateway2.R;

public class Test extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
