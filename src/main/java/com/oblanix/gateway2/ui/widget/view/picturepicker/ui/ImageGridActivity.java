/*
 * Starts the system content picker for one image, and when a picture comes back copies its bytes
 * into a new file under the app's cache dir and returns that file's path as the single ImageItem
 * of the result. A cancel, a failed copy or a missing picker app finishes without setting a
 * result, so the caller sees the default cancelled code rather than 1004.
 */
package com.oblanix.gateway2.ui.widget.view.picturepicker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.oblanix.gateway2.ui.widget.view.picturepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picks one picture from the device's pictures through the system picker, copies it into a file of
 * this app, and answers with result code 1004 and that file as the one ImageItem of "extra_result_items".
 */
public class ImageGridActivity extends Activity {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the picker launched the first time is still pending and answers through
        // onActivityResult, so starting it again would open a second picker.
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            // No app can handle the request; finishing leaves the result as cancelled.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File dir = new File(getCacheDir(), "picked");
            dir.mkdirs();
            // Each copy is named by the current time in milliseconds, so picks made in different
            // milliseconds do not overwrite each other.
            File file = new File(dir, "image_" + System.currentTimeMillis() + ".png");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    throw new IOException("no picture at " + data.getData());
                }
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                ImageItem item = new ImageItem();
                item.path = file.getAbsolutePath();
                ArrayList<ImageItem> items = new ArrayList<>();
                items.add(item);
                // Set only after the whole copy has succeeded; the caller must test for
                // RESULT_CODE_ITEMS, not RESULT_OK.
                setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, items));
            } catch (IOException e) {
                // Removes the partly written copy; no result is set, so the caller gets the
                // cancelled code.
                file.delete();
            }
        }
        finish();
    }
}
