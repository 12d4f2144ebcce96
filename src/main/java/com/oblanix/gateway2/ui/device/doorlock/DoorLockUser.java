package com.oblanix.gateway2.ui.device.doorlock;

import com.oblanix.gateway2.ui.device.DoorConfigActivity;

/**
 * The lock's users and settings, opened from DoorLockMenu: the lock configuration screen under the
 * name DoorLockMenu starts.
 */
public class DoorLockUser extends DoorConfigActivity {
}
