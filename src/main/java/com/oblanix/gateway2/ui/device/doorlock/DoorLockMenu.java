/*
 * Menu for one door lock: it reads the device extra, titles the toolbar with its name, and its
 * three buttons open DoorControl, DoorLockRecord and DoorLockUser, each receiving the same device
 * under "device".
 */
package com.oblanix.gateway2.ui.device.doorlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.model2.DoorLockDevice;
import com.oblanix.gateway2.ui.base.BaseActivity;

public class DoorLockMenu extends BaseActivity {
    /**
     * This stays null until onCreate reads the extra; the button handlers forward it unchanged.
     */
    DoorLockDevice device = null;
    TextView statusText;
    Button doorControlButton; ///开关锁
    Button enterButton; ///进入记录
    Button irisButton; ///用户权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorlock_menu); ///门锁菜单

        // The extra must be present, because getName is called on it right below.
        device = (DoorLockDevice) getIntent().getSerializableExtra("device");

        doorControlButton = (Button)findViewById(R.id.btn_goto_door_control);
        enterButton = (Button)findViewById(R.id.btn_goto_enter);
        irisButton = (Button)findViewById(R.id.btn_goto_iris);
        statusText = (TextView)findViewById(R.id.doorlock_in_status);

        setupToolbarTitle(device.getName());
        // This only sets the status text and wires the button clicks, and the views must be
        // bound first.
        setupMenu();
    }

    private void setupMenu()
    {
    	
        // The status text is set to the online string every time; it is not derived from the
        // device.
        statusText.setText(R.string.kr_doorlock_online);
        //菜单内的逻辑
        doorControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each screen is started with the same "device" key that it reads in its own
                // onCreate.
                Intent intent = new Intent(getApplicationContext(), DoorControl.class);
                intent.putExtra("device", device);
                startActivity(intent);
            }
        });
        
        enterButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DoorLockRecord.class);
                intent.putExtra("device", device);
                startActivity(intent);
            }
        });
        
        irisButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DoorLockUser.class);
                intent.putExtra("device", device);
                startActivity(intent);
            }
        });
    }
}
