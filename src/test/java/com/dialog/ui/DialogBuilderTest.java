/*
 * Shows a bottom, cancelable DialogBuilder dialog on a plain activity and checks that its content
 * view is found in the activity's own hierarchy. It then checks that a back key press removes the
 * content while the activity's content root remains.
 */
package com.dialog.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.oblanix.gateway2.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {

    @Test
    public void showsHolderContentOnActivityAndBackDismissesIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DialogBuilder dialog = DialogBuilder.with(activity)
                .setContentHolder(new DialogViewHolder(R.layout.dialog_distribution_settings))
                .setGravity(Gravity.BOTTOM).setCancelable(true).create();

        dialog.show();
        // Runs posted work so the content is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View content = dialog.getHolderView();
        assertSame(content.findViewById(R.id.btn_sumbmit), activity.findViewById(R.id.btn_sumbmit));

        // Both the down and up events are sent, as a real key press would send them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Advances one second so any timed dismissal has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(activity.findViewById(R.id.btn_sumbmit));
        assertNotNull(activity.findViewById(android.R.id.content));
    }
}
