/*
 * Shows a password dialog and passes the result on. Confirm starts DoorLockStatus with the same
 * device and the trimmed password and then finishes this activity. Cancel, the back key or a tap
 * outside goes through the cancel listener, which also finishes it, so leaving the dialog either
 * way closes the activity.
 */
package com.oblanix.gateway2.ui.device.doorlock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.model2.DoorLockDevice;
import com.oblanix.gateway2.ui.base.BaseActivity;

/**
 * Asks for the lock's password, then hands the lock ("device") and the password to DoorLockStatus,
 * which sends the unlock.
 */
public class OpenDoorLock extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DoorLockDevice device = (DoorLockDevice) getIntent().getSerializableExtra("device");
        // Inflated without a parent because the dialog supplies the container.
        View view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_edittext, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_content);
        ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.prompt_password));
        editText.setHint(getString(R.string.prompt_password));
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finish();
            }
        });
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss so the cancel listener runs and the activity
                // finishes.
                dialog.cancel();
            }
        });
        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not run the cancel listener, so finish is called explicitly below,
                // after the next screen has been started.
                dialog.dismiss();
                // Spaces around the entry are dropped; an empty password is still passed on.
                startActivity(new Intent(OpenDoorLock.this, DoorLockStatus.class)
                        .putExtra("device", device)
                        .putExtra("password", editText.getText().toString().trim()));
                finish();
            }
        });
        dialog.show();
    }
}
