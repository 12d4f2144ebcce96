/*
 * Shows a scene selector device from the intent with three key icons, each toggled between two
 * states by a tap. The states live in leftState, middleState and rightState, all starting at 0.
 * Each click listener flips its own state and then calls the matching update method to swap that
 * icon's image. Images are set only after a tap, so until then each icon shows what the layout
 * gives it.
 */
package com.oblanix.gateway2.ui.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.model2.SceneAction;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

public class SceneSelectorActivity extends BaseDeviceActivity {

    ImageView keyLeftIcon;
    ImageView keyMiddleIcon;
    ImageView keyRightIcon;

    SceneAction sceneSelector;
    private int brightness = 255;
    /**
     * The click handlers only ever produce 0 or 1; the update methods show chang_on for 0 and
     * chang_off for anything else.
     */
    private int leftState = 0;
    private int middleState = 0;
    private int rightState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_sceneselector);
        sceneSelector = (SceneAction) getIntent().getSerializableExtra("device");
        device = sceneSelector;
        setupToolbarTitle(sceneSelector.getName());
        ImageView imageView = (ImageView) findViewById(R.id.xingchang);
        // Hands the favorite icon and this device to the base class.
        bindFavoriteButton(imageView,sceneSelector);
        initViews();
    }

    /**
     * 注册显示控件状态实时变化监听事件
     */
    private void initViews() {
        keyLeftIcon = (ImageView) findViewById(R.id.img_keyleft);
        keyMiddleIcon = (ImageView) findViewById(R.id.img_keymiddle);
        keyRightIcon = (ImageView) findViewById(R.id.img_keyright);

        keyLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips 0 to 1 and any other value to 0.
                if (leftState == 0) {
                    leftState = 1;
                } else {
                    leftState = 0;
                }
                updateLeftKeyIcon();
            }
        });
        keyMiddleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (middleState == 0) {
                    middleState = 1;
                } else {
                    middleState = 0;
                }
                updateMiddleKeyIcon();
            }
        });
        keyRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightState == 0) {
                    rightState = 1;
                } else {
                    rightState = 0;
                }
                updateRightKeyIcon();
            }
        });

    }

    /**
     * Reads only leftState, so calling it without a change redraws the same image.
     */
    public void updateLeftKeyIcon() {
        if(leftState == 0){
            keyLeftIcon.setImageResource(R.mipmap.chang_on);
        } else {
            keyLeftIcon.setImageResource(R.mipmap.chang_off);
        }
    }

    public void updateMiddleKeyIcon() {
        if(middleState == 0){
            keyMiddleIcon.setImageResource(R.mipmap.chang_on);
        } else {
            keyMiddleIcon.setImageResource(R.mipmap.chang_off);
        }
    }

    public void updateRightKeyIcon() {
        if(rightState == 0){
            keyRightIcon.setImageResource(R.mipmap.chang_on);
        } else {
            keyRightIcon.setImageResource(R.mipmap.chang_off);
        }
    }
}
