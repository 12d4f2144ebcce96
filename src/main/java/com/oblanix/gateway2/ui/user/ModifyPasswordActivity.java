/*
 * Lets the user change their password. The submit button checks the three fields locally and, only
 * if all checks pass, asks ServerRequester to send the change with App's username and the old and
 * new passwords. The reply comes back in the overridden onResponse. There, a reply for method
 * "1005" with status 0 stores the new password in SharedPrefs and leaves the screen.
 */
package com.oblanix.gateway2.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.command.ServerRequester;
import com.oblanix.gateway2.util.SharedPrefs;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.ui.base.BaseActivity;

public class ModifyPasswordActivity extends BaseActivity {

    EditText oldPasswordInput;
    EditText newPasswordInput;
    EditText confirmPasswordInput;
    Button submitButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        initViews();
    }


    private void initViews() {
        setupToolbarTitle(getString(R.string.modify_password));
        oldPasswordInput = (EditText) findViewById(R.id.et_old_password);
        newPasswordInput = (EditText) findViewById(R.id.ed_new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.et_again_password);
        submitButton = (Button) findViewById(R.id.btn_modify_password);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChange();
            }
        });
    }



    /**
     * Every check runs even after one fails, so all bad fields show an error at once. Each failure
     * overwrites focusView, so focus lands on the last failing field. Because the confirm check
     * comes last, a mismatch always takes focus.
     */
    private void submitChange() {
        View focusView = null;
        boolean cancel = false;

        // Reset errors.
        oldPasswordInput.setError(null);
        newPasswordInput.setError(null);
        confirmPasswordInput.setError(null);

        String confirmPass = confirmPasswordInput.getText().toString();

        String newPass = newPasswordInput.getText().toString();
        String oldPass = oldPasswordInput.getText().toString();


        if (TextUtils.isEmpty(oldPass) || !isValidLength(oldPass)) {
            oldPasswordInput.setError(getString(R.string.error_invalid_password));
            focusView = oldPasswordInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(newPass) || !isValidLength(newPass)) {
            newPasswordInput.setError(getString(R.string.error_invalid_password));
            focusView = newPasswordInput;
            cancel = true;
        }

        // The lookaheads reject all-digit and all-letter strings. Combined with isValidLength, a
        // new password must be 6 to 15 letters and digits with at least one of each. For example,
        // "abc123" passes, "abcdef" fails here, and a 16-character mix passes this regex but fails
        // the length check.
        if (!newPass.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$")) {
            newPasswordInput.setError(getString(R.string.error_the_password_must_consist_of_letters_and_numbers));
            focusView = newPasswordInput;
            cancel = true;
        }
        if (!confirmPass.equals(newPass)) {
            confirmPasswordInput.setError(getString(R.string.error_password_not_match));
            focusView = confirmPasswordInput;
            cancel = true;
        }


        if (cancel) {
            // focusView is non-null here because every branch that sets cancel also sets it.
            focusView.requestFocus();
        } else {
            ServerRequester.getInstance(currentActivity).changePassword(App.getUsername(),oldPass,newPass);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Accepts lengths 6 through 15 inclusive.
     */
    private boolean isValidLength(String password) {
        return password.length() > 5 && password.length() < 16;
    }

    @Override
    protected void onResponse(String responseIn) {
        super.onResponse(responseIn);
        EntityContainer container = GatewayParser.parseGateway(responseIn);
        // Replies for other methods are ignored.
        if (container != null &&container.getHead().getMethod().equals("1005")) {
            ToastHelper.showError(currentActivity, container.getHead().getStatus());
            if(container.getHead().getStatus()==0) {
                //save new password
                SharedPrefs.putString(currentActivity,"password",newPasswordInput.getText().toString());
                onNavigateBack();
            }
        }
    }

}
