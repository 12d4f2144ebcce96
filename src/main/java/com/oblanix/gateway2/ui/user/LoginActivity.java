/*
 * Signs a user in with a phone number and password, then fills the app's gateway list and opens
 * MainActivity. onCreate registers for push and EventBus, restores the saved credentials and
 * starts a background task that reads earlier usernames for the dropdown. attemptLogin validates
 * the form, sends signIn, then either starts MQTT or, when App reports a link, shows a spinner for
 * up to 10 seconds. onResponse handles the "100A" reply: it saves the username history and
 * credentials, stores the session, adds each returned gateway to App and moves to MainActivity.
 * EventBus TextPair events can refill the form from the register flow.
 */
package com.oblanix.gateway2.ui.user;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.command.ServerRequester;
import com.oblanix.gateway2.util.AccountManager;
import com.oblanix.gateway2.util.AppDialogs;
import com.oblanix.gateway2.util.SharedPrefs;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.scoket.mqtt.MqttServiceDelegate;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.Gateway;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.ui.MainActivity;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends BaseActivity {


    // UI references.
    private AutoCompleteTextView usernameInput;
    /**
     * The username field is an AutoCompleteTextView so LoadUsernamesTask can feed it earlier
     * usernames.
     */
    private EditText passwordInput;
    private View progressView;
    private View loginFormView;

    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;

    /**
     * Not read or written anywhere in this class.
     */
    private Message pendingMessage = null;

    /**
     * Set in onResponse and never cleared in this class; the spinner timeout in attemptLogin reads
     * it to decide whether to show the retry toast.
     */
    private boolean responseReceived;

    String tag = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Push registration happens on every creation of this screen, before the user signs in.
        XGPushManager.registerPush(getApplicationContext());
        // Registering here pairs with the unregister in onDestroy; onEventMainThread only receives
        // events while the activity exists.
        EventBus.getDefault().register(this);
        usernameInput = (AutoCompleteTextView) findViewById(R.id.email);
        passwordInput = (EditText) findViewById(R.id.password);

        usernameLayout = (TextInputLayout)findViewById(R.id.TextInputLayout_username);
        passwordLayout = (TextInputLayout)findViewById(R.id.TextInputLayout_password);

        // Turning off hint animation stops the floating hints from animating when saved text is
        // set into the fields below.
        usernameLayout.setHintAnimationEnabled(false);
        passwordLayout.setHintAnimationEnabled(false);
        // The long-click handler consumes the event and does nothing else.
        findViewById(R.id.about).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The suggestions load off the main thread, and the dropdown is filled in onPostExecute.
        loadUsernameSuggestions();

        Button loginButton = (Button) findViewById(R.id.email_sign_in_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        Button registerButton = (Button) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(currentActivity, GetCodeActivity.class));
            }
        });

        Button forgetPasswordButton = (Button) findViewById(R.id.btn_forget_password);
        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(currentActivity, ForgetPasswordActivity.class));
            }
        });

        // Stored credentials come back from SharedPrefs; an empty string is the default, so a
        // first launch shows empty fields.
        String userName = SharedPrefs.getString(currentActivity, "username","");
        String password = SharedPrefs.getString(currentActivity, "password","");
        usernameInput.setText(userName);
        passwordInput.setText(password);
        loginFormView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);


        // Only IME_ACTION_DONE hides the keyboard and logs in. Every other action also returns
        // true, so all editor actions are consumed.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                    attemptLogin();
                    return true;
                }
                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy keeps EventBus from delivering to a finished activity.
        EventBus.getDefault().unregister(this);
    }

    private void loadUsernameSuggestions() {

        //usernename suggestions
        LoadUsernamesTask usernamesTask = new LoadUsernamesTask();
        // The (Void) null and null arguments are ignored; readUsernames reads only from
        // SharedPrefs.
        usernamesTask.execute((Void) null, null);
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (invalid mobile number, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Reset errors.
        usernameInput.setError(null);
        passwordInput.setError(null);

        // Store values at the time of the login attempt.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;


        // The password must be 6 to 18 letters or digits and contain at least one of each. For
        // example, "abc123" passes, while "123456" (digits only), "abcdef" (letters only) and
        // "abc_12" (underscore) fail.
        if (TextUtils.isEmpty(password) || !isValidPassword(password) || !password.trim().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$")) {
            passwordInput.setError(getString(R.string.error_invalid_password));
            focusView = passwordInput;
            cancel = true;
        }


        // Check for a valid mobile number.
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
            // There was an error; don't attempt sign in and focus the last
            // form field with an error.
            focusView.requestFocus();
        } else {
            // signIn is sent before the link check, so the request goes out whichever branch runs
            // next.
            ServerRequester.getInstance(currentActivity).signIn(username, password);

            // Without a link, MQTT is started and no spinner is shown; with a link, the spinner
            // covers the wait.
            if (!App.getInstance().getLinked()) {
                MqttServiceDelegate.startMqttService(currentActivity);
            } else {
                // Show a progress spinner until a response arrives or the timeout passes.
                showProgress(true);
                // After 10 000 ms the spinner is hidden whatever has happened. The retry toast
                // appears only if responseReceived is still false, which means no reply has
                // reached this screen since it was created.
                loginFormView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // cancel progressbar
                        showProgress(false);
                        if (!responseReceived)
                            Toast.makeText(currentActivity, R.string.try_login, Toast.LENGTH_SHORT).show();
                    }
                }, 10000);
            }

        }
    }

    @Override
    protected void onResponse(String responseIn) {
        super.onResponse(responseIn);
        // Any reply, including failures and other method codes, marks a response as received.
        responseReceived = true;
        EntityContainer container = GatewayParser.parseGateway(responseIn);

        if (container != null) {
            if (container.getHead().getStatus() == 0) {
                // Only method "100A" is handled on success; other successful methods are ignored.
                if (container.getHead().getMethod().equals("100A")) {
                    saveUsernameHistory();
                    // The trimmed credentials are saved and restored into the form on the next
                    // launch.
                    SharedPrefs.putString(currentActivity, "username",usernameInput.getText().toString().trim());
                    SharedPrefs.putString(currentActivity, "password",passwordInput.getText().toString().trim());

                    String session = JSON.parseObject(responseIn)
                            .getJSONObject("body")
                            .getString("session");
                    // The session goes to AccountManager under the key "session".
                    AccountManager.getInstance(this).putString("session", session);

                    JSONArray gateways = JSON.parseObject(responseIn)
                            .getJSONObject("body")
                            .getJSONArray("gateways");
                    // A missing or empty "gateways" array skips the loop, and login still
                    // continues to MainActivity.
                    if (gateways != null && gateways.size() > 0) {
                        for (int i = 0; i < gateways.size(); i++) {
                            String gatewayId;//gateway
                            String gatewayName;//name
                            String firmwire;//firmwire
                            String software;//software
                            int devnum;//devnum
                            int scenenum;//scenenum
                            int auth;//authority
                            int deviceStatus;

                            gatewayId = gateways.getJSONObject(i).getString("gateway");
                            gatewayName = gateways.getJSONObject(i).getString("name");
                            firmwire = gateways.getJSONObject(i).getString("firmwire");
                            software = gateways.getJSONObject(i).getString("software");
                            // getInteger returns an Integer that is unboxed to int, so a gateway
                            // without "devnum", "scenenum", "authority" or "status" would throw
                            // here.
                            devnum = gateways.getJSONObject(i).getInteger("devnum");
                            scenenum = gateways.getJSONObject(i).getInteger("scenenum");
                            auth = gateways.getJSONObject(i).getInteger("authority");
                            deviceStatus = gateways.getJSONObject(i).getInteger("status");
                            // Gateways are added to App in the order the array lists them.
                            App.getInstance().addGateway(
                                    new Gateway(gatewayId, gatewayName, auth, firmwire,software,devnum,scenenum,deviceStatus));

                        }

                    }

                    Intent signInIntent = new Intent(currentActivity, MainActivity.class);
                    // MainActivity gets the extra "login" set to 1.
                    signInIntent.putExtra("login", 1);

                    startActivity(signInIntent);
                    // Finishing means back from MainActivity does not return to the login form.
                    finish();
                }


            } else {

                ToastHelper.showError(currentActivity, container.getHead().getStatus());
                // The spinner is hidden on the UI thread, so it closes right after a failed login
                // instead of waiting for the 10-second timeout.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                    }

                });
            }

        }

    }

    /**
     * Usernames are kept as one comma-joined string under "Usernames". The first entry is stored
     * trimmed and later ones untrimmed.
     */
    private void saveUsernameHistory() {
        String usernames = SharedPrefs.getString(currentActivity, "Usernames");

        if (usernames == null)
            usernames = usernameInput.getText().toString().trim();
        else if (!usernames.contains(usernameInput.getText().toString()))
            usernames = usernames + "," + usernameInput.getText().toString();

        SharedPrefs.putString(currentActivity, "Usernames", usernames);

    }

    @Subscribe
    public void onEventMainThread(TextPair textPair) {
        // Only the "resister_callback" key is handled; other TextPair events fall through without
        // effect.
        switch (textPair.getFirst()) {
            case "resister_callback":

                String userNamePass = textPair.getSecond();
                if (userNamePass != null) {

                    String name;
                    String pass;
                    // The value is split at its first comma, for example "13800001111,abc123"
                    // gives name "13800001111" and password "abc123". A password with commas stays
                    // whole, but a value without a comma makes indexOf return -1, and substring(0,
                    // -1) throws.
                    name = userNamePass.substring(0, userNamePass.indexOf(","));
                    pass = userNamePass.substring(userNamePass.indexOf(",") + 1, userNamePass.length());
                    usernameInput.setText(name);
                    passwordInput.setText(pass);

                }
                break;

        }
    }


    private boolean isValidPassword(String password) {
        // Accepts lengths 6 to 18, the same range as the pattern in attemptLogin.
        return password.length() > 5 && password.length() <= 18;
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both views fade over the system's short animation time.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set both before the fade and again in onAnimationEnd, so the final
            // state holds even if the alpha animation is cut short.
            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            loginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }



    /**
     * The adapter takes the list as given, duplicates included, and replaces any earlier dropdown
     * list.
     */
    private void showUsernameSuggestions(List<String> usernameList) {
        ArrayAdapter<String> usernameAdapter = new ArrayAdapter<>(LoginActivity.this, android.R.layout.simple_dropdown_item_1line, usernameList);
        usernameInput.setAdapter(usernameAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // An open dialog is cancelled when the screen pauses.
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.cancel();
    }


    /**
     * Reads saved usernames in doInBackground and fills the dropdown in onPostExecute on the main
     * thread.
     */
    class LoadUsernamesTask extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
            return readUsernames(params);
        }

        @Override
        protected void onPostExecute(List<String> usernames) {
            showSuggestions(usernames);
        }

        protected List<String> readUsernames(Void... params) {

            List<String> usernames = new ArrayList<>();

            String listNames = SharedPrefs.getString(currentActivity, "Usernames");
            // A null value means no history has been saved yet, and an empty list is returned.
            if (listNames != null) {
                // String.split drops trailing empty strings, so a trailing comma adds no blank
                // entry.
                String[] array = listNames.split(",");
                for (String name : array) {
                    usernames.add(name);
                }
            }


            return usernames;
        }

        protected void showSuggestions(List<String> usernames) {
            showUsernameSuggestions(usernames);
        }
    }


}
