package com.oblanix.gateway2.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.database.Remote;
import com.oblanix.gateway2.server.CloudServer;
import com.oblanix.gateway2.ui.MainActivity;
import com.oblanix.gateway2.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the application, then the launcher, which seeds the remote-code table, links to the
 * cloud and opens the login form; signing in there opens the main screen. The README's start
 * command runs this. Other jobs' tests reach the login form and sign in through the static
 * helpers, the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    /** The stand-in's account, with a password that the login form accepts (letters and digits). */
    public static final String USER = "13800000000", PASSWORD = "abc123";
    /**
     * With only the package set, this intent resolves the manifest's launcher activities.
     * openLogin adds an explicit class to it.
     */
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage("com.oblanix.gateway2");
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    /** Starts the stand-in and the app from its launcher and returns the login form it opens. */
    public static LoginActivity openLogin(AppDriver driver) throws Exception {
        driver.startCloud();
        Intent launch = new Intent(LAUNCH).setClassName("com.oblanix.gateway2", LoadingActivity.class.getName());
        // The launcher intent is passed so LoadingActivity starts with the same action and
        // category as a real launch.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        // Waits for the cloud link before the clock is moved, so the timed step below runs after
        // linking.
        driver.waitUntil(() -> App.getInstance().getLinked());
        // Moves the clock forward 2000 ms. The assertion below requires the launcher to have
        // finished within that time.
        driver.advance(2000);
        assertTrue(loading.isFinishing());
        return driver.next(loading, LoginActivity.class);
    }

    /** Types the account into the login form, taps sign in and returns the main screen it opens. */
    public static MainActivity signIn(AppDriver driver, LoginActivity login) throws Exception {
        ((EditText) login.findViewById(R.id.email)).setText(USER);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.email_sign_in_button).performClick();
        // Sign-in waits for the server's reply, so the next screen starts later. peek leaves the
        // start queued for driver.next.
        driver.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return driver.next(login, MainActivity.class);
    }

    @Test
    public void launcherSeedsTheRemoteCodesLinksToTheCloudAndOpensLoginWhichSignsIn() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(LAUNCH, 0)) {
            launchers.add(info.activityInfo.name);
        }
        assertTrue(launchers.contains(LoadingActivity.class.getName()));
        LoginActivity login = openLogin(driver);

        List<Remote> codes = DataSupport.findAll(Remote.class);
        // Seeding must produce exactly 602 rows. A change to the seed data has to change this
        // count.
        assertEquals(602, codes.size());
        assertEquals("关机", codes.get(0).getRemote_state());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertTrue(login.findViewById(R.id.email).isShown());
        assertTrue(login.findViewById(R.id.password).isShown());
        assertEquals("登录", ((Button) login.findViewById(R.id.email_sign_in_button)).getText().toString());

        MainActivity main = signIn(driver, login);
        assertTrue(login.isFinishing());
        assertEquals(USER, SharedPrefs.getString(main, "username", ""));
        // The session id the app holds must map to USER in the cloud's sessions.
        assertEquals(USER, CloudServer.state().getJSONObject("sessions").getString(App.getInstance().getSession()));
        // The first gateway of the signed-in user must be loaded before the main screen shows.
        assertEquals("GW00000001", App.getInstance().getGateways().get(0).getGateway());
        assertTrue(main.findViewById(R.id.tv_main_home).isSelected());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_horizontal_ntb)).getCurrentItem());
    }
}
