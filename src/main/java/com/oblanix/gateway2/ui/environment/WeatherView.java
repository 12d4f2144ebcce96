/*
 * Shows current weather in a panel inflated from a layout, filling it from a JSON weather string.
 * createView must run first, because it stores the Context and looks up every widget that the
 * other methods later write to. showWeather parses the JSON with Gson and takes the first entry of
 * the HeWeather5 list. It hands the PM2.5 value and condition code to two helpers that pick a
 * label, a colour, an icon and a background, and then it writes the temperature, humidity and
 * PM2.5 text.
 */
package com.oblanix.gateway2.ui.environment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.bean.Weather;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

/**
 * 名称：天气组件
 */
public class WeatherView {

    private ImageView weatherIcon;

    private TextView outsideText;
    private RelativeLayout outsideLayout;//室外表格布局
    private RelativeLayout backgroundLayout;//背景布局
    private TextView weatherText;
    private TextView humidityText;
    private TextView temperatureText;
    private TextView pm25Text;

    /**
     * Set by createView and used for strings, colours and Glide loads; it stays null until
     * createView runs, so no other method may be called before it.
     */
    Context context;

    public View createView(Context context) {
        this.context = context;
        // The cast requires the given context to be an Activity, since its layout inflater is
        // used.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.view_weather, null);
        outsideLayout = (RelativeLayout) view.findViewById(R.id.layout_outside);
        backgroundLayout = (RelativeLayout) view.findViewById(R.id.layout_background);
        outsideText = (TextView) view.findViewById(R.id.tv_outside);

        weatherIcon = (ImageView) view.findViewById(R.id.img_weather);

        weatherText = (TextView) view.findViewById(R.id.tv_weather);
        humidityText = (TextView) view.findViewById(R.id.tv_humidity);
        temperatureText = (TextView) view.findViewById(R.id.tv_temperature);
        pm25Text = (TextView) view.findViewById(R.id.tv_pm25);
        return view;
    }


    /**
     * str must be JSON whose HeWeather5 list has at least one entry, with aqi.city.pm25 and
     * now.cond.code as decimal integer strings; otherwise get(0) or parseInt throws.
     */
    public void showWeather(String str) {
        Gson gson = new Gson();
        Weather data = gson.fromJson(str, Weather.class);
        Weather.HeWeather5Bean weather = data.HeWeather5.get(0);

        // Both helpers run before any text is set, so a number that fails to parse here leaves all
        // four text fields unchanged.
        updatePm25Level(Integer.parseInt(weather.aqi.city.pm25));
        updateWeatherIcon(Integer.parseInt(weather.now.cond.code));

        weatherText.setText(weather.now.tmp + "℃      " + weather.now.cond.txt);
        humidityText.setText(context.getString(R.string.weather_humidity) + weather.now.hum + "%");
        temperatureText.setText(context.getString(R.string.weather_temperature) + weather.now.tmp + "℃");
        pm25Text.setText("Pm2.5:" + weather.aqi.city.pm25);
    }

    /**
     * Maps PM2.5 to six bands by inclusive upper bounds of 50, 100, 150, 200 and 300. For example,
     * 120 fails the 100 test and passes the 150 test, giving the mild label and the low colour.
     * Any value of 50 or less, negatives included, lands in the first band.
     */
    public void updatePm25Level(int pm25) {
        if (pm25 <= 50) {
            outsideText.setText(context.getString(R.string.pm_excellent));
            outsideLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.pm25_excellent));
        } else if (pm25 > 50 && pm25 <= 100) {
            outsideText.setText(context.getString(R.string.pm_good));
            outsideLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.pm25_good));
        } else if (pm25 > 100 && pm25 <= 150) {
            outsideText.setText(context.getString(R.string.pm_mild));
            outsideLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.pm25_low));
        } else if (pm25 > 150 && pm25 <= 200) {
            outsideText.setText(context.getString(R.string.pm_moderate));
            outsideLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.pm25_middle));
        } else if (pm25 > 200 && pm25 <= 300) {
            outsideText.setText(context.getString(R.string.pm_serious));
            outsideLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.pm25_high));
        } else {
            outsideText.setText(context.getString(R.string.pm_extreme));
            outsideLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.pm25_serious));
        }
    }

    private void updateWeatherIcon(int weatherIndex) {
        // Glide loads the icon from a remote URL built from the condition code; if the load fails,
        // the bundled unknown icon is shown instead.
        String site = "https://cdn.heweather.com/cond_icon/" + weatherIndex + ".png";
        Glide.with(context).load(site).error(R.mipmap.weather_icon_unknown).into(weatherIcon);

        // The background depends only on the code's first decimal digit. For 305, String.valueOf
        // gives "305" and substring(0, 1) gives "3", which selects the rain background. A code of
        // 0 gives "0" and falls to the default.
        switch (Integer.parseInt(String.valueOf(weatherIndex).substring(0, 1))) {
            case 1:
                // Within codes that start with 1, only 104 gets the cloudy background; every other
                // code in that group, such as 100, gets the fine one.
                if (weatherIndex == 104) {
                    backgroundLayout.setBackgroundResource(R.mipmap.weather_cloudy);
                } else {
                    backgroundLayout.setBackgroundResource(R.mipmap.weather_fine);
                }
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
            // First digits 0, 6, 7, 8 and 9 all end up here.
            default:
                backgroundLayout.setBackgroundResource(R.mipmap.weather_unknown);
                break;
        }
    }

}
