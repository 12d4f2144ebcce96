/*
 * Sends one command to a door lock and shows its result. onCreate reads the password and device,
 * shows the waiting text and calls sendOpenCommand. On a background thread, that call sets the
 * device key, sends the device's submit JSON through the gateway client, then waits up to 5
 * seconds on the shared ResponseHolder. onResponse stores a "3003" reply in the holder, wakes the
 * thread and shows the head status as the result; if the holder is still empty after the wait,
 * result 4 (no response) is shown.
 */
package com.oblanix.gateway2.ui.device.doorlock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model2.DoorLockDevice;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.dialog.log.AnalyticsHandler;

public class DoorLockStatus extends BaseActivity {

    Button okButton;
    ImageView resultImage;
    TextView resultText;

    /**
     * This becomes the device key before the command is built; DoorControl passes "1".
     */
    String password;
    DoorLockDevice device;

    Button closeButton;
    ProgressBar progressBar;

    private ResponseHolder responseHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_status);

        password = getIntent().getStringExtra("password");
        device = (DoorLockDevice) getIntent().getSerializableExtra("device");

        setupToolbarTitle("Open Result");
        resultImage = (ImageView) findViewById(R.id.image_open_result);
        resultText = (TextView) findViewById(R.id.text_open_result);
        okButton = (Button) findViewById(R.id.btn_open_result_ok);
        progressBar = (ProgressBar) findViewById(R.id.opendoorlock_progress);

        resultText.setText(getString(R.string.result_open_wait));
        // This uses the same view id as okButton, so both fields are one button. It stays hidden
        // until showResult runs, and a click finishes the activity.
        closeButton = (Button) findViewById(R.id.btn_open_result_ok);

        resultImage.setVisibility(View.INVISIBLE);
        okButton.setVisibility(View.INVISIBLE);

        responseHolder = new ResponseHolder();
        // The send and the 5-second wait run on their own thread, so the UI thread is not blocked.
        sendOpenCommand(1);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void sendOpenCommand(int index) {
        // The key is set before toSubmitJson builds the payload.
        device.setKey(password);
        new Thread(new Runnable() {
	        @Override
	        public void run() {
	            GatewayClient.getInstance(currentActivity).handleDeviceReport(device.toSubmitJson(), device.getGatewayId());
	            // This locks the same object that onResponse locks before filling it.
	            synchronized (responseHolder) {
	                try {
	                    // 最多等待 5 秒，无响应则显示超时
	                    responseHolder.wait(5000);
	                    // Only a 3003 reply counts as a response and stops the timeout result.
	                    if (responseHolder.response == null) {
	                        // The response field is checked rather than trusting the wake-up. A
	                        // reply can arrive between the send and entering this block; its
	                        // notify then wakes no one and the wait runs the full 5 s with the
	                        // response already set.
	                        runOnUiThread(new Runnable() {
	                            @Override
	                            public void run() {
	                                showResult(4);
	                            }
	                        });
	                    }
	                } catch (Exception e) {
	                    // An exception here is only printed and no result is shown.
	                    e.printStackTrace();
	                }
            	}
        	}
    	}).start();
	}

    @Override
    protected void onResponse(String json) {
        super.onResponse(json);
        AnalyticsHandler.log(json);
        EntityContainer container = GatewayParser.parseGateway(json);
        // Replies with any other method are ignored on this screen.
        if (container != null && container.getHead().getMethod().equals("3003")) {
            synchronized(responseHolder) {
                responseHolder.method = container.getHead().getMethod();
                responseHolder.response = json;
                // This wakes the waiting thread before its 5 seconds are up.
                responseHolder.notify();
            }

            // The 3003 reply sets the visible result, using the head status as the code.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The head status is used directly as the result code for showResult.
                    showResult(container.getHead().getStatus());
                }
            });

            ToastHelper.showError(currentActivity, container.getHead().getStatus());
        }
    }

    /**
     * Codes 1, 0, 2, 518 and 4 each reveal OK and an image. Any other code only hides the progress
     * bar, leaving the waiting text and OK hidden.
     */
    private void showResult(int resultCode) {
        progressBar.setVisibility(View.GONE);
        if (resultCode == 1) {
            okButton.setVisibility(View.VISIBLE);
            resultImage.setImageResource(R.mipmap.open_by_smartphone);
            resultImage.setVisibility(View.VISIBLE);
            resultImage.postInvalidate();
            resultText.setText(getString(R.string.result_open_ok));
        } else if (resultCode == 0) {   ///成功
            okButton.setVisibility(View.VISIBLE);
            resultImage.setImageResource(R.mipmap.open_by_smartphone);
            resultImage.setVisibility(View.VISIBLE);
            resultImage.postInvalidate();
            // DoorControl sets onOff to 0 before opening this screen to lock, so success code 0
            // then shows the closed text.
            if (device.getOnOff() == 0) {
                resultText.setText("门锁关闭");
            } else {
                resultText.setText(getString(R.string.result_open_success));
            }
        } else if (resultCode == 2) {
            okButton.setVisibility(View.VISIBLE);
            resultImage.setImageResource(R.mipmap.door_deadbolt);
            resultImage.setVisibility(View.VISIBLE);
            resultImage.postInvalidate();
            resultText.setText(getString(R.string.result_open_dead_bolt));
        } else if(resultCode == 518) {     ///密码错误
            okButton.setVisibility(View.VISIBLE);
            resultImage.setImageResource(R.mipmap.invalid_password);
            resultImage.setVisibility(View.VISIBLE);
            resultImage.postInvalidate();
            resultText.setText(getString(R.string.result_open_invalid_pw));
        } else if (resultCode == 4) { ///无响应
            okButton.setVisibility(View.VISIBLE);
            resultImage.setImageResource(R.mipmap.unlockdoorlock_icon);
            resultImage.setVisibility(View.VISIBLE);
            resultImage.postInvalidate();
            resultText.setText(getString(R.string.result_open_no_response));
        }
    }

    /**
     * Both fields are written under the lock by onResponse; only response is read, as the
     * reply-received flag.
     */
    class ResponseHolder {
        String method;
        String response;
    }
}
