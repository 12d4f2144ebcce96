package com.oblanix.gateway2.ui.device.doorlock;

import android.os.Bundle;

import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.LockDevice;
import com.oblanix.gateway2.ui.device.DoorConfigActivity;

/**
 * The lock's users, opened from DoorLockMenu with the lock as "device": the lock configuration screen,
 * which lists and edits a lock's users by its id and gateway id. That screen takes a LockDevice, so the
 * lock is handed on as one.
 */
public class DoorLockUser extends DoorConfigActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Needs the "device" extra; it is swapped out before super.onCreate so DoorConfigActivity
        // reads a LockDevice.
        Device lock = (Device) getIntent().getSerializableExtra("device");
        // Only the common Device fields carry over; zone type, zone status and onOff are not
        // copied.
        getIntent().putExtra("device", new LockDevice(lock.getOffline(), lock.getId(), lock.getName(), lock.getMac(),
                lock.getGatewayId(), lock.getGatewayName(), lock.getType(), lock.getTypeName()));
        super.onCreate(savedInstanceState);
    }
}
