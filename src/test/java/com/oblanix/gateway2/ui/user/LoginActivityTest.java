package com.oblanix.gateway2.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.server.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account jobs that start on the login form: register, forgotten password, a wrong password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * Returns the typed text so a caller can keep it for a later check, as the register test does
     * with the password it types.
     */
    private static String type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        return text;
    }

    /** Taps the button and waits for the stand-in's answer to start the next screen. */
    private void tapAndWaitForNext(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        driver.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
    }

    /** Types the phone number, taps "get code" and returns the code the stand-in sent by SMS. */
    private String requestCode(Activity screen, String phone) throws Exception {
        type(screen, R.id.et_username, phone);
        // On these screens the "get code" button carries the id btn_forget_password.
        screen.findViewById(R.id.btn_forget_password).performClick();
        JSONObject codes = CloudServer.state().getJSONObject("vcodes");
        driver.waitUntil(() -> codes.containsKey(phone));
        return codes.getString(phone);
    }

    @Test
    public void registeringWithTheSmsCodeFillsTheLoginFormAndAMismatchedPasswordIsRefused() throws Exception {
        LoginActivity login = LoadingActivityTest.openLogin(driver);
        login.findViewById(R.id.btn_register).performClick();
        GetCodeActivity getCode = driver.next(login, GetCodeActivity.class);
        getCode.findViewById(R.id.user_server_agreement).performClick();
        ServiceAgreenmentActivity agreement = driver.next(getCode, ServiceAgreenmentActivity.class);
        assertEquals(agreement.getString(R.string.serviceagreenment),
                ((TextView) agreement.findViewById(R.id.tv_service_agreenment)).getText().toString());

        // requestCode runs first as the argument, so the real code is in hand before the code
        // field is filled.
        type(getCode, R.id.et_authCode, requestCode(getCode, "13900000000"));
        tapAndWaitForNext(getCode, R.id.btnNext);
        RegisterActivity register = driver.next(getCode, RegisterActivity.class);
        String password = type(register, R.id.ed_password, "pass1234");
        // The last two digits are swapped, so the passwords differ. The form refuses this at once
        // with a field error, without waiting for any server reply.
        type(register, R.id.et_again_password, "pass1243");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.error_password_not_match),
                ((EditText) register.findViewById(R.id.et_again_password)).getError().toString());
        type(register, R.id.et_again_password, password);
        register.findViewById(R.id.btn_register).performClick();
        driver.waitUntil(register::isFinishing);

        // Index 1 is the newly registered account, after the seeded account at 0 (USER), whose
        // password the reset test changes.
        assertEquals(password, CloudServer.state().getJSONArray("accounts").getJSONObject(1).getString("password"));
        assertEquals("13900000000", ((EditText) login.findViewById(R.id.email)).getText().toString());
        assertEquals(password, ((EditText) login.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCodeAfterAWrongCodeIsRefused() throws Exception {
        LoginActivity login = LoadingActivityTest.openLogin(driver);
        login.findViewById(R.id.btn_forget_password).performClick();
        ForgetPasswordActivity forget = driver.next(login, ForgetPasswordActivity.class);
        String code = requestCode(forget, LoadingActivityTest.USER);
        // Appending a digit makes the code wrong. The refusal arrives only as a toast, so the test
        // waits for that text.
        type(forget, R.id.et_authCode, code + "0");
        forget.findViewById(R.id.btnNext).performClick();
        driver.waitUntil(() -> forget.getString(R.string.vcode_nomatch).equals(ShadowToast.getTextOfLatestToast()));

        type(forget, R.id.et_authCode, code);
        tapAndWaitForNext(forget, R.id.btnNext);
        ResetPasswordActivity reset = driver.next(forget, ResetPasswordActivity.class);
        String password = type(reset, R.id.ed_new_password, "newpass1");
        type(reset, R.id.et_again_password, password);
        reset.findViewById(R.id.btn_confirm).performClick();
        driver.waitUntil(reset::isFinishing);

        assertEquals(reset.getString(R.string.reset_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals(password, CloudServer.state().getJSONArray("accounts").getJSONObject(0).getString("password"));
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStaysOnTheForm() throws Exception {
        LoginActivity login = LoadingActivityTest.openLogin(driver);
        type(login, R.id.email, LoadingActivityTest.USER);
        type(login, R.id.password, "wrong123");
        login.findViewById(R.id.email_sign_in_button).performClick();
        driver.waitUntil(() -> login.getString(R.string.username_or_password_is_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in leaves the form open for another try.
        assertFalse(login.isFinishing());
    }
}
