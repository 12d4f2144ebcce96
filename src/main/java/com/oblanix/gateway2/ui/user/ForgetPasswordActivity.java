/*
 * Runs the forgotten-password flow in two server round trips. The resend button checks that the
 * username is a phone number and calls queryUser. The next button checks both fields and calls
 * verifyUserVCode. Replies arrive in onResponse, which branches on the method code in the parsed
 * head: "1007" starts the 60-second resend countdown, and "1008" takes the session from the body
 * and hands it with the username to ResetPasswordActivity. A non-zero status is shown as an error
 * toast instead.
 */
package com.oblanix.gateway2.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.command.ServerRequester;
import com.oblanix.gateway2.util.AppDialogs;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.ui.base.BaseActivity;

public class ForgetPasswordActivity extends BaseActivity {

    EditText usernameInput;
    EditText authCodeInput;

    Button nextButton;
    Button forgetPasswordButton;

    private ForgetPasswordTimer resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // Created once per screen: 60 000 ms in total with a tick every 1000 ms, so the button
        // label counts down in whole seconds until onFinish restores the resend text.
        resendTimer = new ForgetPasswordTimer(60 * 1000, 1000);
        initViews();
    }


    private void initViews() {
        setupToolbarTitle(getString(R.string.title_forget_password));
        usernameInput = (EditText) findViewById(R.id.et_username);
        authCodeInput = (EditText) findViewById(R.id.et_authCode);

        nextButton = (Button) findViewById(R.id.btnNext);

        forgetPasswordButton = (Button) findViewById(R.id.btn_forget_password);
        // The button that requests a code only validates the username; the code field is ignored
        // until the next button is pressed.
        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestResetCode();
            }

        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitResetForm();
            }
        });
    }



    /**
     * If the username is empty, or AppDialogs.isPhoneNumber rejects it, the field gets an error
     * and focus, and no request is sent.
     */
    private void requestResetCode() {
        View focusView = null;
        boolean cancel = false;

        // Reset errors.
        usernameInput.setError(null);

        String username = usernameInput.getText().toString();

        if (TextUtils.isEmpty(username)) {
            usernameInput.setError(getString(R.string.error_field_required));
            focusView = usernameInput;
            cancel = true;
        } else if (!AppDialogs.isPhoneNumber(username)) {
            usernameInput.setError(getString(R.string.error_invalid_mobile));
            focusView = usernameInput;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // The countdown does not start here; it starts only when a successful "1007" reply
            // reaches onResponse, so a failed request leaves the button clickable.
            ServerRequester.getInstance(currentActivity).queryUser(username);
        }
    }

    /**
     * Username and code are checked separately, so both fields can show errors at once. When both
     * fail, focus ends on the code field because it is checked last.
     */
    private void submitResetForm() {
        View focusView = null;
        boolean cancel = false;

        // Reset errors.
        usernameInput.setError(null);
        authCodeInput.setError(null);
        String username = usernameInput.getText().toString();
        String authCode = authCodeInput.getText().toString();


        if (TextUtils.isEmpty(username)) {
            usernameInput.setError(getString(R.string.error_field_required));
            focusView = usernameInput;
            cancel = true;
        } else if (!AppDialogs.isPhoneNumber(username)) {
            usernameInput.setError(getString(R.string.error_invalid_mobile));
            focusView = usernameInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(authCode)) {
            authCodeInput.setError(getString(R.string.error_field_required));
            focusView = authCodeInput;
            cancel = true;
        }


        if (cancel) {
            focusView.requestFocus();
        } else {
            // A successful reply with method "1008" carries the session that the reset screen
            // needs.
            ServerRequester.getInstance(currentActivity).verifyUserVCode(username,authCode);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * An inner class so its callbacks can reach forgetPasswordButton. It disables the button on
     * every tick and re-enables it only in onFinish.
     */
    class ForgetPasswordTimer extends CountDownTimer {


        public ForgetPasswordTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            forgetPasswordButton.setText(R.string.forgetpassword_resend);
            forgetPasswordButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            forgetPasswordButton.setClickable(false);
            // Integer division truncates, so 9 999 ms left shows 9 followed by the seconds string.
            forgetPasswordButton.setText(millisUntilFinished / 1000 + getString(R.string.second));
        }

    }

    @Override
    protected void onResponse(String responseIn) {
        super.onResponse(responseIn);

        // A null container is ignored, so an unparsable reply changes nothing on screen.
        EntityContainer container = GatewayParser.parseGateway(responseIn);
        if (container != null) {
            if (container.getHead().getStatus() == 0) {
                if (container.getHead().getMethod().equals("1008")) {
                    // The session is read from the raw response's body object; getJSONObject
                    // yields null when "body" is absent, so this chain expects a body on every
                    // successful "1008" reply.
                    String session = JSON.parseObject(responseIn)
                            .getJSONObject("body")
                            .getString("session");
                    Intent resetPasswordIntent = new Intent(currentActivity, ResetPasswordActivity.class);
                    // The username is read from the field when the reply arrives, not when the
                    // request was sent.
                    resetPasswordIntent.putExtra("username", usernameInput.getText().toString());
                    resetPasswordIntent.putExtra("session", session);
                    startActivity(resetPasswordIntent);
                    // Finishing removes this screen, so pressing back from the reset screen does
                    // not return here.
                    finish();
                } else if (container.getHead().getMethod().equals("1007")) {
                    resendTimer.start();
                }

            } else {
                // ToastHelper turns the numeric status into a message; no navigation happens and
                // the timer is not started.
                ToastHelper.showError(currentActivity, container.getHead().getStatus());
            }

        }

    }


}
