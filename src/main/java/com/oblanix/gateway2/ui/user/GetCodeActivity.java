/*
 * Lets a new user get and confirm a registration code before signing up. The code button checks
 * that the username is a phone number and calls requestVCode. The next button checks both fields
 * and calls verifyVCode. Replies arrive in onResponse, which branches on the head's method code:
 * "1000" starts the 60-second resend countdown, and "1001" takes the session from the body and
 * opens RegisterActivity with the username and session, then closes this screen. The agreement
 * text opens ServiceAgreenmentActivity, and a non-zero status is shown as an error toast.
 */
package com.oblanix.gateway2.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.command.ServerRequester;
import com.oblanix.gateway2.util.AppDialogs;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.ui.base.BaseActivity;

public class GetCodeActivity extends BaseActivity {

    EditText usernameInput;
    EditText authCodeInput;

    Button nextButton;
    Button getCodeButton;

    TextView agreementView;

    private GetCodeTimer resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_code);
        // 60 000 ms in total with 1000 ms ticks; the timer is started only from onResponse.
        resendTimer = new GetCodeTimer(60 * 1000, 1000);
        initViews();
    }


    private void initViews() {
        setupToolbarTitle(getString(R.string.prompt_authCode));
        usernameInput = (EditText) findViewById(R.id.et_username);
        authCodeInput = (EditText) findViewById(R.id.et_authCode);

        nextButton = (Button) findViewById(R.id.btnNext);

        // Bound to the view id btn_forget_password in activity_get_code; this button requests the
        // registration code.
        getCodeButton = (Button) findViewById(R.id.btn_forget_password);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAuthCode();
            }

        });
        agreementView = (TextView) findViewById(R.id.user_server_agreement);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAuthCode();
            }
        });
        // Opens the service agreement screen without finishing this one, so back returns to the
        // filled-in form.
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GetCodeActivity.this, ServiceAgreenmentActivity.class));


            }
        });

    }



    /**
     * Only the username is needed to ask for a code. An empty or non-phone value sets an error,
     * focuses the field and sends nothing.
     */
    private void requestAuthCode() {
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

            //request for code
            ServerRequester.getInstance(currentActivity).requestVCode(username);
        }
    }

    /**
     * Both fields are validated before verifying. When both fail, focus lands on the code field
     * because that check runs last.
     */
    private void submitAuthCode() {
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
            // A successful reply with method "1001" leads on to registration.
            ServerRequester.getInstance(currentActivity).verifyVCode(username, authCode);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Callbacks run against getCodeButton: every tick disables it and shows the remaining seconds,
     * and onFinish restores the resend label and clickability.
     */
    class GetCodeTimer extends CountDownTimer {




        public GetCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText(getString(R.string.forgetpassword_resend));
            getCodeButton.setClickable(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            // For example, 42 700 ms left shows 42 followed by the seconds string, because of
            // integer division.
            getCodeButton.setText(millisUntilFinished / 1000 + getString(R.string.second));

        }

    }

    @Override
    protected void onResponse(String responseIn) {
        super.onResponse(responseIn);

        // A null container means the reply could not be parsed, and it is ignored.
        EntityContainer container = GatewayParser.parseGateway(responseIn);
        if (container != null) {
            if (container.getHead().getStatus() == 0) {
                if (container.getHead().getMethod().equals("1001")) {
                    // The session is read from the raw JSON body; a successful "1001" reply
                    // without a body object would fail in this chain.
                    String session = JSON.parseObject(responseIn)
                            .getJSONObject("body")
                            .getString("session");
                    Intent registerIntent = new Intent(currentActivity, RegisterActivity.class);
                    // The username is read from the field at reply time, so RegisterActivity gets
                    // whatever the field holds then.
                    registerIntent.putExtra("username", usernameInput.getText().toString());
                    registerIntent.putExtra("session", session);
                    startActivity(registerIntent);
                    // Finishing removes this screen, so back from RegisterActivity skips the code
                    // step.
                    finish();
                } else if (container.getHead().getMethod().equals("1000")) {
                    // Starting the countdown only on a successful "1000" reply means a failed
                    // request leaves the button usable right away.
                    resendTimer.start();
                }

            } else {
                // On failure only a toast is shown; nothing moves on and no countdown starts.
                ToastHelper.showError(currentActivity, container.getHead().getStatus());
            }

        }

    }



}
