/*
 * Shows the service agreement text from a string resource in a TextView; the registration screen's
 * agreement link opens this screen.
 */
package com.oblanix.gateway2.ui.user;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.ui.base.BaseActivity;

public class ServiceAgreenmentActivity extends BaseActivity {
    TextView agreementText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_service__agreenment);
    setupToolbarTitle(getString(R.string.service_agreenment));
    agreementText = (TextView) findViewById(R.id.tv_service_agreenment);
    agreementText.setText(getString(R.string.serviceagreenment));
    // A movement method lets the TextView scroll its own text, so an agreement longer than the
    // view can still be read.
    agreementText.setMovementMethod(ScrollingMovementMethod.getInstance());

  }
}
