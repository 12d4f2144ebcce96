package com.oblanix.gateway2.ui.device.gowild;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in: adding a Gowild robot through its maker's service cannot be done here, so the screen
 * says so and closes.
 */
public class AddGowild extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "Gowild robots are not supported", Toast.LENGTH_SHORT).show();
        // Finishing in onCreate closes the screen before it draws; the toast still shows after.
        finish();
    }
}
