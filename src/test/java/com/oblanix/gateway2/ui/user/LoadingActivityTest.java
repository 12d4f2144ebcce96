package com.oblanix.gateway2.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;

import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the application, then the launcher, which links to the cloud and opens the login
 * form. The README's start command runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void launcherLinksToTheCloudAndOpensTheLoginForm() throws Exception {
        driver.startCloud();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.oblanix.gateway2");
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)) {
            launchers.add(info.activityInfo.name);
        }
        assertTrue(launchers.contains(LoadingActivity.class.getName()));
        launch.setClassName("com.oblanix.gateway2", LoadingActivity.class.getName());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        driver.waitUntil(() -> App.getInstance().getLinked());

        driver.advance(2000);
        assertTrue(loading.isFinishing());
        LoginActivity login = driver.next(loading, LoginActivity.class);

        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertTrue(login.findViewById(R.id.email).isShown());
        assertTrue(login.findViewById(R.id.password).isShown());
        assertEquals("登录", ((Button) login.findViewById(R.id.email_sign_in_button)).getText().toString());
    }
}
