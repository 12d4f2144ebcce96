/*
 * Shows outdoor weather from the JSON string passed in the intent's "data" extra, plus indoor
 * sensor devices fetched from the gateway, each drawn with a PM2.5 or comfort level. initViews
 * binds the nested list adapter over devices, fills the outdoor panel through parseWeather and
 * then requests the device list. The 9009 reply replaces devices and refreshes the list. A swipe
 * delete asks for confirmation, removes the device locally and sends it to the gateway, and a 900A
 * reply with status 0 shows a success dialog. The add button opens AddWeatherDeviceActivity with
 * request code 2001, and a RESULT_OK return triggers a fresh fetch.
 */
package com.oblanix.gateway2.ui.environment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.device.DeviceType;
import com.oblanix.gateway2.process.device.ClusterType;
import com.dialog.log.AnalyticsHandler;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.process.bean.WeatherDevice;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.widget.view.nestlistview.NestedListView;
import com.oblanix.gateway2.ui.widget.view.nestlistview.NestedListViewAdapter;
import com.oblanix.gateway2.ui.widget.view.nestlistview.NestedViewHolder;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentMonitoringActivity extends BaseActivity {

    private LinearLayout backgroundLayout;
    private ImageView weatherIcon;
    private TextView weatherText;
    private TextView humidityText;
    private TextView temperatureText;
    private TextView pm25Text;
    private TextView outsideLabel;
    private RelativeLayout rootLayout;
    private NestedListView deviceList;
    private NestedListViewAdapter<WeatherDevice.DevicesBean> deviceAdapter;
    /**
     * Shared by the adapter, the delete confirmation and the 9009 handler; each change to it is
     * shown by calling deviceList.updateUI.
     */
    private List<WeatherDevice.DevicesBean> devices = new ArrayList<>();
    /**
     * Raw weather JSON read once in onCreate and parsed by parseWeather.
     */
    private String intentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviroment_monitoring);
        intentData = getIntent().getStringExtra("data");
        // Besides finding the views, this binds the adapter, fills the outdoor panel and asks the
        // gateway for the device list.
        initViews();
    }

    private void initViews() {
        ImageView exitButton = (ImageView) findViewById(R.id.iv_enviromentmonitoring_exit);
        ImageView addButton = (ImageView) findViewById(R.id.img_enviromentmonitoring_add);
        rootLayout = (RelativeLayout)findViewById(R.id.layout_outside);
        backgroundLayout = (LinearLayout) findViewById(R.id.layout_background_environment);
        outsideLabel = (TextView) findViewById(R.id.tv_outside);
        weatherIcon = (ImageView) findViewById(R.id.img_weather);
        weatherText = (TextView) findViewById(R.id.tv_weather);
        humidityText = (TextView) findViewById(R.id.tv_humidity);
        temperatureText = (TextView) findViewById(R.id.tv_temperature);
        pm25Text = (TextView) findViewById(R.id.tv_pm25);
        deviceList = (NestedListView) findViewById(R.id.list);
        // The adapter is created raw, so items reach onBind as Object and are cast to DevicesBean
        // there.
        deviceAdapter = new NestedListViewAdapter(R.layout.item_environment_monitoring_device, devices) {


            @Override
            public void onBind(final int position, final Object item, final NestedViewHolder holder) {
                bindItem(position, (WeatherDevice.DevicesBean) item, holder);
            }
            public void bindItem(final int position, final WeatherDevice.DevicesBean item, final NestedViewHolder holder){
                ImageView mImg = (ImageView) holder.getView(R.id.img_weather);
                TextView mValue = (TextView) holder.getView(R.id.tv_value);
                final TextView mTemperatureText = (TextView) holder.getView(R.id.tv_in_temperature);
                final TextView mHumidityText = (TextView) holder.getView(R.id.tv_in_humidity);
                TextView mName = (TextView) holder.getView(R.id.tv_group_name);
                final TextView mText = (TextView) holder.getView(R.id.tv_in_weather);
                final TextView mCondText = (TextView) holder.getView(R.id.tv_in_weather_txt);
                final TextView mLabel = (TextView) holder.getView(R.id.tv_outside);
                final RelativeLayout mLayout = (RelativeLayout) holder.getView(R.id.layout_outside);
                mName.setText(item.gname);
                // A PM2.5 device writes the same views for each status entry, so the last entry
                // decides what is shown. The value is truncated to int; for example, 75.6 becomes
                // 75, which lands in the good band.
                if (item.type == DeviceType.PM25.getValue()) {
                    for (WeatherDevice.DevicesBean.StatusBean statusBean : item.status) {
                        mText.setText("PM2.5");
                        mCondText.setText((int) statusBean.value+"");
                        mImg.setImageResource(R.drawable.bg_environment_pm);
                        int value = (int) statusBean.value;
                        updatePmStatus(mTemperatureText,mValue,mLabel, mLayout,value);
                    }
                } else if (item.type == DeviceType.Humiture.getValue()) {
                    // Both stay 0 when the matching cluster is absent from status.
                    int realTemperature = 0;
                    int realHumidity = 0;
                    for (WeatherDevice.DevicesBean.StatusBean status : item.status) {
                        // Only the humidity and temperature clusters are read; entries for any
                        // other cluster are ignored.
                        if (status.clusterid == ClusterType.Humidity.getValue()) {
                            realHumidity = (int) status.value;
                            mHumidityText.setText(currentActivity.getString(R.string.weather_humidity) + (int) status.value + "%");
                        } else if (status.clusterid == ClusterType.Temperature.getValue()) {
                            realTemperature = (int) status.value;
                            mTemperatureText.setText(currentActivity.getString(R.string.weather_temperature) + (int) status.value + "℃");
                            mText.setText((int) status.value + "℃");
                        }
                    }
                    // A zero also stands for a missing reading. These lines write the 0 text
                    // explicitly so the row never keeps whatever text the view held before.
                    if(realTemperature == 0) {
                        mTemperatureText.setText(currentActivity.getString(R.string.weather_temperature)+"0℃");
                        mText.setText("0℃");
                    }
                    if(realHumidity ==0 ) {
                        mHumidityText.setText(currentActivity.getString(R.string.weather_humidity)+"0%");
                    }
                    // The classification uses the truncated ints; for example, 25.9℃ counts as 25
                    // and stays in the middle temperature band.
                    updateTempHumidity(mValue,mImg,mCondText,mLabel,mLayout,realTemperature,realHumidity);
                }
                // The click uses the position captured at bind time. After the dialog opens, the
                // swipe menu is closed, which needs the row's convert view to be a
                // SwipeMenuLayout.
                holder.setOnClickListener(R.id.btn_delete_enviroment_device, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDelete(position);
                        SwipeMenuLayout swipeMenuLayout =(SwipeMenuLayout) holder.getConvertView();
                        swipeMenuLayout.smoothClose();
                    }
                });
            }
        };
        deviceList.setAdapter(deviceAdapter);

        parseWeather(intentData);
        requestDeviceList();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(currentActivity,AddWeatherDeviceActivity.class);
                currentActivity.startActivityForResult(intent,2001);
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigateBack();
            }
        });
    }

    /**
     * Shows a warning dialog. Only the confirm button changes anything; cancel just dismisses it.
     */
    private void confirmDelete(final int position) {
        final SweetAlertDialog  dialog = new SweetAlertDialog(currentActivity,SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(currentActivity.getString(R.string.are_you_sure))
                .setContentText(currentActivity.getString(R.string.won_not_be_able_to_recover))
                .setConfirmText(getString(R.string.gateway_delete))
                .setCancelText(currentActivity.getString(R.string.cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialog.cancel();
                        // The item is read before removal so it can still be sent after the list
                        // has shrunk.
                        WeatherDevice.DevicesBean item = devices.get(position);
                        devices.remove(position);
                        deviceList.updateUI();
                        // The local list is already updated before the gateway answers. The
                        // gateway's reply to the delete is handled in onResponse.
                        GatewayCommandSender.getInstance(EnvironmentMonitoringActivity.this).sendWeatherDevice(item);
                    }
                }).show();
    }

    /**
     * Expects an object holding the HeWeather5 array. Each element supplies aqi.city.pm25,
     * now.cond.code, now.cond.txt, now.tmp and now.hum. With more than one element the views are
     * overwritten, so the last element wins.
     */
    private void parseWeather(String intentData) {


            JSONObject jsonObject = JSON.parseObject(intentData);
            JSONArray jsonArray = jsonObject.getJSONArray("HeWeather5");
            int pm = 0;
            for (int i = 0; i < jsonArray.size(); i++) {
                // getInteger returns an Integer that is unboxed here into the int pm.
                pm = jsonArray.getJSONObject(i).getJSONObject("aqi").getJSONObject("city").getInteger("pm25");
                setPm25Level(pm);
                JSONObject nowObj = jsonArray.getJSONObject(i).getJSONObject("now");
                int code = nowObj.getJSONObject("cond").getInteger("code");
                showWeatherIcon(code);
                String text = nowObj.getJSONObject("cond").getString("txt");
                int temp = nowObj.getInteger("tmp");
                // For example, tmp 23 and txt "Sunny" give "23℃      Sunny".
                weatherText.setText(temp + "℃" + "      " + text);
                int hum = nowObj.getInteger("hum");
                humidityText.setText(currentActivity.getString(R.string.weather_humidity) + hum+"%");
                temperatureText.setText(currentActivity.getString(R.string.weather_temperature) + temp+"℃");
                pm25Text.setText("Pm2.5:" + pm);
            }

    }

    @Override
    protected void onResponse(String response) {
        EntityContainer container = GatewayParser.parseGateway(response);
        if(container != null) {
            // Any nonzero status goes straight to an error toast, whatever the method.
            if (container.getHead().getStatus() == 0) {
                if (response != null) {
                    JSONObject jsonObject;
                    switch (container.getHead().getMethod()) {
                        case "900A":
                            // The success dialog is posted through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new SweetAlertDialog(EnvironmentMonitoringActivity.this,SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText(getString(R.string.deleted))
                                            .setContentText(getString(R.string.confirm))
                                            .show();
                                    }
                            });
                            break;
                        case "9009":
                                jsonObject = GatewayParser.parseBody(response);
                                if (jsonObject != null) {
                                    // The whole list is replaced with the reply's devices rather
                                    // than merged.
                                    devices.clear();
                                    Gson gson = new Gson();
                                    WeatherDevice weatherDevice = gson.fromJson(jsonObject.toString(), WeatherDevice.class);
                                    devices.addAll(weatherDevice.devices);
                                    deviceList.updateUI();
                                }
                            break;
                    }
                } else {
                    ToastHelper.showError(this, container.getHead().getStatus());
                }
            } else {
                ToastHelper.showError(this, container.getHead().getStatus());
            }
        }

    }

    /**
     * Bands: up to 50 excellent, 51 to 100 good, 101 to 150 mild, 151 to 200 moderate, 201 to 300
     * serious, above 300 extreme. For example, 120 shows the mild label on the pm25_low color.
     * Zero and negative values fall into the first band.
     */
    public void setPm25Level(int pm) {
        if (pm <= 50) {
            outsideLabel.setText(currentActivity.getString(R.string.pm_excellent));
            rootLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.pm25_excellent));
        } else if (pm > 50 && pm <= 100) {
            outsideLabel.setText(currentActivity.getString(R.string.pm_good));
            rootLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.pm25_good));
        } else if (pm > 100 && pm <= 150) {
            outsideLabel.setText(currentActivity.getString(R.string.pm_mild));
            rootLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.pm25_low));
        } else if (pm > 150 && pm <= 200) {
            outsideLabel.setText(currentActivity.getString(R.string.pm_moderate));
            rootLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.pm25_middle));
        } else if (pm > 200 && pm <= 300) {
            outsideLabel.setText(currentActivity.getString(R.string.pm_serious));
            rootLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.pm25_high));
        } else{
            outsideLabel.setText(currentActivity.getString(R.string.pm_extreme));
            rootLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.pm25_serious));
        }
    }

    /**
     * Glide loads the condition icon from a URL built from the code and shows the unknown icon on
     * failure. The background depends on the code's first decimal digit. For example, 104 gives
     * cloudy, 101 gives fine, 305 gives rain, and a code starting with any digit other than 1 to 5
     * gives unknown.
     */
    private void showWeatherIcon(int code) {
        String urlCode = "https://cdn.heweather.com/cond_icon/"+code+".png";
        Glide.with(currentActivity).load(urlCode).error(R.mipmap.weather_icon_unknown).into(weatherIcon);
        // Takes the leading digit by turning the code into text and parsing its first character.
        int n1=Integer.parseInt(String.valueOf(code).substring(0,1));
        switch (n1) {
            case 1:
                if (code == 104)
                    backgroundLayout.setBackgroundResource(R.mipmap.weather_cloudy);
                else
                backgroundLayout.setBackgroundResource(R.mipmap.weather_fine);
                break;
            case 2:
                backgroundLayout.setBackgroundResource(R.mipmap.weather_windstorm);
                break;
            case 3:
                backgroundLayout.setBackgroundResource(R.mipmap.weather_rain);
                break;
            case 4:
                backgroundLayout.setBackgroundResource(R.mipmap.weather_snow);
                break;
            case 5:
                backgroundLayout.setBackgroundResource(R.mipmap.weather_fog);
                break;
            default:
                backgroundLayout.setBackgroundResource(R.mipmap.weather_unknown);
        }

    }

    /**
     * Uses the same bands as setPm25Level, but for one list row. It writes the band name into the
     * label and value views and the band name plus its range, such as ": 51~100", into the row's
     * temperature view. It makes the value view visible.
     */
    private void updatePmStatus(TextView mTemperatureText,final TextView mValue, final TextView mLabel, final RelativeLayout mLayout, int value) {
        AnalyticsHandler.log();
        mValue.setVisibility(View.VISIBLE);
        if (value <= 50) {
            mTemperatureText.setText(currentActivity.getString(R.string.pm_excellent) + ": 0~50");
            mLabel.setText(currentActivity.getString(R.string.pm_excellent));
            mValue.setText(currentActivity.getString(R.string.pm_excellent));
            mLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.pm25_excellent));
        } else if (50< value && value <= 100) {
            mTemperatureText.setText(currentActivity.getString(R.string.pm_good) + ": 51~100");
            mLabel.setText(currentActivity.getString(R.string.pm_good));
            mValue.setText(currentActivity.getString(R.string.pm_good));
            mLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.pm25_good));
        } else if (100 < value && value <= 150) {
            mTemperatureText.setText(currentActivity.getString(R.string.pm_mild) + ": 101~150");
            mLabel.setText(currentActivity.getString(R.string.pm_mild));
            mValue.setText(currentActivity.getString(R.string.pm_mild));
            mLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.pm25_low));
        } else if (150 < value && value <= 200) {
            mTemperatureText.setText(currentActivity.getString(R.string.pm_moderate) + ": 151~200");
            mLabel.setText(currentActivity.getString(R.string.pm_moderate));
            mValue.setText(currentActivity.getString(R.string.pm_moderate));
            mLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.pm25_middle));
        } else if  (200 <value && value <= 300) {
            mTemperatureText.setText(currentActivity.getString(R.string.pm_serious) + ": 201~300");
            mLabel.setText(currentActivity.getString(R.string.pm_serious));
            mValue.setText(currentActivity.getString(R.string.pm_serious));
            mLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.pm25_high));
        }else {
            mTemperatureText.setText(currentActivity.getString(R.string.pm_extreme) + ": >300");
            mLabel.setText(currentActivity.getString(R.string.pm_extreme));
            mValue.setText(currentActivity.getString(R.string.pm_extreme));
            mLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.pm25_serious));
        }

    }

    /**
     * Temperature splits at 17 and 25 into three bands, and humidity splits at 45 and 65 into
     * three bands. That gives nine cells, and the middle cell (18 to 25℃ with 46 to 65%) is
     * reached only through the final else, which shows comfortable. For example, 28℃ with 70% is
     * hot and humid, and 20℃ with 50% is comfortable. The value view is hidden for these rows.
     */
    private void updateTempHumidity(final TextView mValue, ImageView mImg, final TextView mCondText, final TextView mLabel, final RelativeLayout mLayout, int realTemperature, int realHumidity) {
        AnalyticsHandler.log();
        mValue.setVisibility(View.GONE);
        if (realTemperature > 25  && realHumidity <=45) {
            mImg.setImageResource(R.mipmap.weather_dry_heat);
            mCondText.setText(currentActivity.getString(R.string.tem_hum_dry_heat));
            mLabel.setText(currentActivity.getString(R.string.tem_hum_dry_heat));
            mLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.tem_hum_dry_heat));
        } else if (realTemperature > 25 && realHumidity > 65){
            mImg.setImageResource(R.mipmap.weather_hot_and_humid);
            mCondText.setText(currentActivity.getString(R.string.tem_hum_hot_and_humid));
            mLabel.setText(currentActivity.getString(R.string.tem_hum_hot_and_humid));
            mLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.tem_hum_hot_and_humid));
        }else if (realTemperature <= 17 && realHumidity <= 45){
            mImg.setImageResource(R.mipmap.weather_dry_and_cold);
            mCondText.setText(currentActivity.getString(R.string.tem_hum_dry_and_cold));
            mLabel.setText(currentActivity.getString(R.string.tem_hum_dry_and_cold));
            mLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.tem_hum_dry_and_cold));
        } else if (realTemperature <= 17 && realHumidity > 65){
            mImg.setImageResource(R.mipmap.weather_humidicold);
            mCondText.setText(currentActivity.getString(R.string.tem_hum_humidicold));
            mLabel.setText(currentActivity.getString(R.string.tem_hum_humidicold));
            mLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.tem_hum_humidicold));
        } else if (realTemperature>17 && realTemperature <=25 && realHumidity > 65){
            mImg.setImageResource(R.mipmap.weather_damp);
            mCondText.setText(currentActivity.getString(R.string.tem_hum_damp));
            mLabel.setText(currentActivity.getString(R.string.tem_hum_damp));
            mLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.tem_hum_damp));
        } else if (realTemperature>17 && realTemperature <=25 && realHumidity <=45){
            mImg.setImageResource(R.mipmap.weather_dry);
            mCondText.setText(currentActivity.getString(R.string.tem_hum_dry));
            mLabel.setText(currentActivity.getString(R.string.tem_hum_dry));
            mLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.tem_hum_dry));
        }else if (realTemperature <= 17 && realHumidity > 45 && realHumidity <=  65){
            mImg.setImageResource(R.mipmap.weather_a_cold);
            mCondText.setText(currentActivity.getString(R.string.tem_hum_a_cold));
            mLabel.setText(currentActivity.getString(R.string.tem_hum_a_cold));
            mLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.tem_hum_a_cold));
        } else if (realTemperature > 25 && realHumidity > 45 && realHumidity <=  65){
            mImg.setImageResource(R.mipmap.weather_hot_coke);
            mCondText.setText(currentActivity.getString(R.string.tem_hum_hot_coke));
            mLabel.setText(currentActivity.getString(R.string.tem_hum_hot_coke));
            mLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.tem_hum_hot_coke));
        }
        else {
            mImg.setImageResource(R.mipmap.weather_comfortable);
            mCondText.setText(currentActivity.getString(R.string.tem_hum_comfortable));
            mLabel.setText(currentActivity.getString(R.string.tem_hum_comfortable));
            mLayout.setBackgroundColor(ContextCompat.getColor(currentActivity,R.color.tem_hum_comfortable));
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2001 matches the request code used when the add button opens AddWeatherDeviceActivity,
        // which returns RESULT_OK after a successful save.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            // After devices are added, the list is fetched again from the gateway.
            requestDeviceList();

        }
    }

    /**
     * Only sends the request; the reply is handled in onResponse, where the 9009 branch refills
     * devices.
     */
    public void requestDeviceList() {
        GatewayCommandSender.getInstance(this).requestWeather();

    }
}
