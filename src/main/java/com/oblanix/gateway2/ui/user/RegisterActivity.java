/*
 * Collects a password and its confirmation for a mobile number supplied by the launching intent,
 * validates them locally, and sends a registration request through ServerRequester together with
 * the intent's session value. The server's reply arrives later in onResponse, which BaseActivity
 * calls with the raw response text. A status-0 reply with method code 1002 posts the number and
 * password on the EventBus and closes the screen, while any non-zero status is shown as an error
 * toast. Tapping the agreement text opens ServiceAgreenmentActivity.
 */
package com.oblanix.gateway2.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.ServerRequester;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.util.AppDialogs;

import org.greenrobot.eventbus.EventBus;

public class RegisterActivity extends BaseActivity {
    EditText             passwordEdit;
    EditText             againPasswordEdit;
    Button         registerButton;
    TextView           agreementView;
    EditText             usernameEdit;
    String username;
    String session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
    }



    private void initViews() {
        setupToolbarTitle(getString(R.string.user_regiter));
        // Both extras come from the caller; username is kept in a field because onResponse reuses
        // it after the request returns.
        username = getIntent().getStringExtra("username");
        session = getIntent().getStringExtra("session");
        usernameEdit = (EditText) findViewById(R.id.et_username);
        usernameEdit.setText(username);
// The number is shown read-only, so the account that attemptRegister validates and sends is
// whatever the caller supplied.
usernameEdit.setEnabled(false);
        againPasswordEdit = (EditText) findViewById(R.id.et_again_password);
        passwordEdit = (EditText) findViewById(R.id.ed_password);
        agreementView = (TextView) findViewById(R.id.user_server_agreement);
        registerButton = (Button) findViewById(R.id.btn_register);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RegisterActivity.this, ServiceAgreenmentActivity.class));
            }
        });

    }
    private void attemptRegister() {
        View focusView = null;

        // Reset errors.
        usernameEdit.setError(null);
        againPasswordEdit.setError(null);
        passwordEdit.setError(null);

        // Store values at the time of the register attempt.
        final String account = usernameEdit.getText().toString();
        final String againPassword = againPasswordEdit.getText().toString();
        final String password = passwordEdit.getText().toString();

        // Every check runs even after an earlier one fails, so each invalid field gets its error
        // text in the same attempt; cancel records whether any check failed.
        boolean cancel = false;

        // Three checks must all pass: non-empty, length 6 to 15 from isPasswordLengthValid, and
        // the text as typed matching ASCII letters and digits, 6 to 18 long, not all digits and not
        // all letters. The length check is the tighter bound, so "abc1234567890123" (16 chars)
        // fails even though the pattern allows it.
        if (TextUtils.isEmpty(password) || !isPasswordLengthValid(password)||!password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$")) {
            passwordEdit.setError(getString(R.string.error_invalid_password));
            focusView = passwordEdit;
            cancel = true;
        }

        // Check for a valid mobile number.
        if (TextUtils.isEmpty(account)) {
            usernameEdit.setError(getString(R.string.error_field_required));
            focusView = usernameEdit;
            cancel = true;
        } else if (!AppDialogs.isPhoneNumber(account)) {
            usernameEdit.setError(getString(R.string.error_invalid_mobile));
            focusView = usernameEdit;
            cancel = true;
        }
        // Because this check runs last, a mismatch takes focus even when the password itself was
        // also rejected above.
        if (!againPassword.equals(password)) {
            againPasswordEdit.setError(getString(R.string.error_password_not_match));
            focusView = againPasswordEdit;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt registration and focus the last
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The account string fills both the first and third arguments, and the session taken
            // from the intent is passed unchanged.
            ServerRequester.getInstance(currentActivity).registerAccount(account, password,account, 1,session);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private boolean isPasswordLengthValid(String password) {
        // Accepts 6 to 15 characters: "abc123" (6) and "abcdefghij12345" (15) pass, while any
        // 16-character string fails.
        return password.length() > 5&&password.length() <16;
    }
  @Override
    protected void onResponse(String response) {
        super.onResponse(response);
        // A null parse result is ignored, with no toast and no change to the screen.
        EntityContainer requestBase = GatewayParser.parseGateway(response);
        if (requestBase != null) {
            if (requestBase.getHead().getStatus() == 0) {
                // A status-0 reply for any other method code is ignored, and the screen stays
                // open.
                if (requestBase.getHead().getMethod().equals("1002")) {
                    // The payload joins the intent's username and the password field's current
                    // text with a comma, so username u and password p give "u,p".
                    EventBus.getDefault().post(new TextPair("resister_callback", username + "," + passwordEdit.getText().toString()));
                    finish();
                }
            } else {
                ToastHelper.showError(currentActivity, requestBase.getHead().getStatus());
            }
        }
  }
}
