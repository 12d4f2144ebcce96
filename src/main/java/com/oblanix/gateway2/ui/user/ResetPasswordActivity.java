/*
 * Lets a user choose a new password for an account whose username and session are passed in by the
 * launching intent. attemptResetPassword validates the two password fields and, only when both
 * pass, asks ServerRequester to reset the password. The reply comes back through onResponse: a
 * status-0 answer for method 1009 shows a success toast and closes the screen, and any other
 * status shows an error toast.
 */
package com.oblanix.gateway2.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.ServerRequester;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.ui.base.BaseActivity;

public class ResetPasswordActivity extends BaseActivity {
    EditText             newPasswordEdit;
    EditText             againPasswordEdit;
    Button         confirmButton;
    String username;
    String session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initViews();
    }



    private void initViews() {
        setupToolbar(getString(R.string.reset_password));
        // Neither extra is shown or edited on this screen; both are forwarded unchanged to
        // resetPassword.
        username = getIntent().getStringExtra("username");
        session = getIntent().getStringExtra("session");
        againPasswordEdit = (EditText) findViewById(R.id.et_again_password);
        newPasswordEdit = (EditText) findViewById(R.id.ed_new_password);
        confirmButton = (Button) findViewById(R.id.btn_confirm);


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptResetPassword();
            }
        });


    }
    private void attemptResetPassword() {
        View focusView = null;

        // Reset errors.
        againPasswordEdit.setError(null);
        newPasswordEdit.setError(null);

        // Store values at the time of the reset attempt.
        final String password = newPasswordEdit.getText().toString();
        final String againPassword = againPasswordEdit.getText().toString();

        boolean cancel = false;

        // A valid password has 6 to 15 characters, uses only ASCII letters and digits, and
        // contains at least one of each: "abc123" passes, "123456" and "abcdef" fail the pattern,
        // and "ab1" fails on length.
        if (TextUtils.isEmpty(password) || !isPasswordLengthValid(password)||!password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$")) {
            newPasswordEdit.setError(getString(R.string.error_invalid_password));
            focusView = newPasswordEdit;
            cancel = true;
        }

        // This is checked separately from the rule above, so a mismatch is flagged even when the
        // new password is also invalid, and it takes focus because it is set last.
        if(!againPassword.equals(password)) {
            againPasswordEdit.setError(getString(R.string.error_password_not_match));
            focusView = againPasswordEdit;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            ServerRequester.getInstance(currentActivity).resetPassword(username, password,session);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private boolean isPasswordLengthValid(String password) {
        // Same bound as the registration screen: more than 5 and fewer than 16 characters.
        return password.length() > 5&&password.length() <16;
    }
  @Override
    protected void onResponse(String response) {
        super.onResponse(response);
      // Null parse results are dropped, and status-0 replies for other method codes are ignored
      // without closing the screen.
      EntityContainer requestBase   = GatewayParser.parseGateway(response);
      if (requestBase != null) {
            if (requestBase.getHead().getStatus() == 0) {
                if (requestBase.getHead().getMethod().equals("1009")) {
                    showToast(getString(R.string.reset_succeed));
                    finish();
                }
            }else {
                ToastHelper.showError(currentActivity, requestBase.getHead().getStatus());
            }
        }
      }
}
