/*
 * Base screen for a single smart device, using the protected device field that subclasses must set
 * before status responses arrive. The favorite button records a liked flag in SharedPrefs under
 * the device id followed by the gateway id, and saves a Favorites row unless one equal to it
 * already exists. requestStatus sends a 3006 status request; onResponse picks out successful 3006
 * replies for this exact device and hands their status object to onStatusLoaded on the UI thread.
 * Any non-zero status shows an error toast. Leaving the screen, through the toolbar or the back
 * key, posts refresh_grid.
 */
package com.oblanix.gateway2.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.util.SharedPrefs;
import com.oblanix.gateway2.io.database.Favorites;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.process.model2.Device;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

/**
 * 智能设备基础类
 *
 */

public class BaseDeviceActivity extends BaseActivity {
    /**
     * onResponse dereferences this field on every successful 3006 reply, so it has to be set
     * first.
     */
    protected Device device;
    protected void bindFavoriteButton(final ImageView favoriteButton, final Device device) {

        // The key joins the id and the gateway id, for example id 12 and gateway "ab" give "12ab".
        boolean liked = SharedPrefs.getBoolean(getApplicationContext(), device.getId() + device.getGatewayId(), false);
        // When the flag is not set, the button keeps the image from its layout.
        if (liked) {
            favoriteButton.setImageResource(R.mipmap.icon_star_on);
        }

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 如果不存在被收藏, 那么收藏
                // The flag is read again at click time, so a favorite saved after binding is still
                // seen.
                boolean liked = SharedPrefs.getBoolean(getApplicationContext(), device.getId() + device.getGatewayId(), false);
                if (liked) {
                    Toast.makeText(BaseDeviceActivity.this,R.string.already_collection, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    favoriteButton.setImageResource(R.mipmap.icon_star_on);
                    SharedPrefs.put(getApplicationContext(), device.getId() + device.getGatewayId(), true);
                    // Whether a row already exists is decided by Favorites equality, checked
                    // against every stored row.
                    List<Favorites> favorites = DataSupport.findAll(Favorites.class);
                    Favorites mFavorites = new Favorites(device.getId(), device.getGatewayId());
                    if (!favorites.contains(mFavorites)) {
                        mFavorites.save();
                    }
                    // Tells grid subscribers to reload after a new favorite.
                    EventBus.getDefault().post(new TextPair("refresh_grid",""));
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 设备状态请求 (3006)
     *
     * @param device
     */
    protected void requestStatus(Device device) {
        // Sends the request through currentActivity; the reply comes back through
        // onMessageReceived and then onResponse.
        GatewayCommandSender.getInstance(currentActivity).requestStatus(device.getId(), device.getGatewayId());
    }


    /**
     * 处理设备状态的应答，出错时提示错误码
     *
     * @param result
     */
    @Override
    protected void onResponse(String result) {
        EntityContainer entityContainer = GatewayParser.parseGateway(result);
        if(entityContainer!=null){
            // A non-zero status shows its error code for any method, not only for 3006.
            if (entityContainer.getHead().getStatus() == 0) {
                if (entityContainer.getHead().getMethod().equals("3006")) {
                    // The body is parsed again for each field; body.status, body.id and
                    // body.gateway have to be present.
                    JSONObject statusObject = JSON.parseObject(result).getJSONObject("body").getJSONObject("status");
                    int deviceId = JSON.parseObject(result).getJSONObject("body").getInteger("id");
                    String gatewayId = JSON.parseObject(result).getJSONObject("body").getString("gateway");
                    // Both the id and the gateway must match, so a reply for the same id from
                    // another gateway is ignored.
                    if (BaseDeviceActivity.this.device.getId() == deviceId && BaseDeviceActivity.this.device.getGatewayId().equals(gatewayId)) {
                        // Hands the status object to onStatusLoaded on the UI thread, so
                        // subclasses can update views there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onStatusLoaded(statusObject);
                            }
                        });
                    }
                }
            } else {
                ToastHelper.showError(currentActivity, entityContainer.getHead().getStatus());
            }
        }

        // Continues to the base onResponse hook.
        super.onResponse(result);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same path as the toolbar back button, so refresh_grid
        // is posted in both cases.
        onNavigateBack();
    }

    @Override
    protected void onNavigateBack() {
        EventBus.getDefault().post(new TextPair("refresh_grid", ""));
        finish();
    }

    /**
     * Empty hook; it receives the body.status object of a matching reply.
     */
    protected void onStatusLoaded(JSONObject jsonObject) {
    }

}
