/*
 * Shows the event history of one alarm zone. The zone arrives as the "device" intent extra, its
 * type picks the header image, and a list backed by records shows one row per event. onCreate
 * builds the views before it calls GatewayCommandSender. onResponse handles only successful "9006"
 * replies: it clears records, turns each entry into a map of time, icon and text using
 * appendAlarmText and getAlarmIcon, sorts the maps by time, and then refreshes the header and the
 * list. Both helpers read and change tamperActive, so the order in which entries are decoded
 * affects what they return.
 */
package com.oblanix.gateway2.ui.device;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model2.AlertZone;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.device.AlarmZoneType;
import com.oblanix.gateway2.ui.adapter.SensorAdapter;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorActivity extends BaseDeviceActivity {

    ListView listView;
    ImageView portraitImage;
    TextView portraitText, statusText;
    LinearLayout portraitLayout, statusLayout;
    SensorAdapter adapter;
    /**
     * The zone passed in the "device" intent extra. onCreate also stores it in the base class's
     * device field. Its sub type chooses the header image and decides whether onResponse sets
     * header texts.
     */
    AlertZone alarmZone;
    /**
     * Carries the tamper bit from one decoded record to the next, in array order and across
     * responses, since nothing resets it when a reply arrives. Both appendAlarmText and
     * getAlarmIcon read and change it.
     */
    boolean tamperActive = false;

    /**
     * Backing list of the adapter. Each entry maps "time" (formatted as yyyy-MM-dd HH:mm:ss),
     * "icon" (a resource id as text) and "name" (the alarm text). An entry whose text is empty is
     * never added.
     */
    List<HashMap<String, String>> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor);

        alarmZone = (AlertZone) getIntent().getSerializableExtra("device");
        device = alarmZone;
        setupToolbarTitle(alarmZone.getName());

        // initViews runs before the command below, so records, the adapter and the text views that
        // onResponse uses already exist.
        initViews();

        GatewayCommandSender.getInstance(currentActivity).removeDevice(alarmZone.getId(), alarmZone.getGatewayId());
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list);
        portraitImage = (ImageView) findViewById(R.id.iv_portrait);
        portraitText = (TextView) findViewById(R.id.tv_portrait);
        portraitLayout = (LinearLayout) findViewById(R.id.ll_portrait);

        statusLayout = (LinearLayout) findViewById(R.id.ll_status);
        statusText = (TextView) findViewById(R.id.tv_status);

        // The header image is chosen once from the zone's sub type; getSensorImage supplies the
        // fallback for unlisted types.
        portraitImage.setImageResource(getSensorImage(alarmZone.getSubType()));

        adapter = new SensorAdapter(currentActivity, records);
        listView.setAdapter(adapter);
    }





    @Override
    protected void onResponse(String json) {
        super.onResponse(json);
        Log.d(SensorActivity.class.getName(), "Json=" + json);
        // The parsed container is used only for its head (status and method); the body is read
        // again from the raw JSON below.
        EntityContainer ec = GatewayParser.parseGateway(json);


        // A null parse result is ignored. A status of 0 means success, and on success only method
        // "9006" is handled. Any other status is shown as an error toast carrying that status
        // code.
        if (ec == null) {
        }else if(ec.getHead().getStatus() == 0){
            // sensor record list response
            if (ec.getHead().getMethod().equals("9006")) {
                JSONObject body = JSON.parseObject(json).getJSONObject("body");

                // Replies arrive on the UI thread, so runOnUiThread runs this clear at once, before
                // the loop below adds the new records.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only door contacts and motion sensors get a header text: alarm 0 shows
                        // the disarmed string, 1 shows the deployed string, and any other value
                        // leaves the previous text. When alarm is 0 or 1, setText replaces the old
                        // text, so the character appended at the end of this method starts from a
                        // fresh text.
                        if(alarmZone.getSubType() == AlarmZoneType.ContactSwitch.getValue() || alarmZone.getSubType()== AlarmZoneType.MotionSensor.getValue()){
                            if(body.getIntValue("alarm") == 0  ){
                                portraitText.setText(alarmZone.getName() + ": " +currentActivity.getString(R.string.gateway_defence_disarm)+"  ");
                            }else if(body.getIntValue("alarm") == 1 ){
                                portraitText.setText(alarmZone.getName()+": "+currentActivity.getString(R.string.gateway_defence_deploy)+"  ");
                            }
                        }
                        records.clear();
                    }
                });
                // When the body has no records array, the loop, the sort and the final refresh are
                // all skipped after the clear.
                JSONArray array = body.getJSONArray("records");
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        HashMap<String,String> map = new HashMap<String,String>();
                        StringBuffer message = new StringBuffer();
                        JSONObject record;
                        // Any exception while reading an entry, such as a missing body or a
                        // non-numeric time, is swallowed. If it happens before appendAlarmText
                        // runs, message stays empty and the check below drops the entry.
                        try {
                            record = array.getJSONObject(i).getJSONObject("body");
                            String time = record.getString("time");
                            int alarm = record.getIntValue("alarm");
                            int zonetype = record.getIntValue("zonetype");
                            // time holds whole seconds. Multiplying by 1000L gives milliseconds as
                            // a long: "1700000000" becomes 1700000000000, a value that would
                            // overflow in int arithmetic.
                            map.put("time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Integer.parseInt(time)*1000L)));
                            Log.d(SensorActivity.class.getName(), "alarm=" + alarm + "   message="+message + "   zonetype="+zonetype);
                            // appendAlarmText appends into message and returns the same buffer. It
                            // runs before getAlarmIcon on the same record, so it sees tamperActive
                            // first and may reset it.
                            message =  appendAlarmText(alarm,message,zonetype);
                            // An icon of -1 (no branch matched) is stored as the text "-1".
                            map.put("icon",getAlarmIcon(alarm,zonetype)+"");
                        } catch (Exception e) {
                        }
                        if(!message.toString().equals("")){
                            // The status line shows the last two characters of this record's text.
                            // Each record posts its own update, so the last entry in array order
                            // sets the final value.
                            final String text = message.toString().substring(message.length()-2);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    statusText.setText(text);
                                }
                            });
                            if(!message.toString().equals("")) {
                                map.put("name", message.toString());
                                records.add(map);
                            }
                        }
                    }
                    // Sorted oldest first once all entries are added, so the newest record ends up
                    // last, which the header update below relies on.
                    sortRecords();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For door contacts, the last character of the newest record's name
                            // (the last after sorting) is appended to the portrait text.
                            if(alarmZone.getSubType() == AlarmZoneType.ContactSwitch.getValue()){
                                if( !records.isEmpty() && records.size() != 0) {
                                    String text = records.get(records.size() - 1).get("name");
                                    String s = text.substring(text.length() - 1);
                                    portraitText.append(s);
                                }
                            }
                            // Tells the list that records changed after the clear, the adds and
                            // the sort above.
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }else {
            ToastHelper.showError(currentActivity, ec.getHead().getStatus());
        }
    }

    /**
     * Orders records oldest first by parsing the "time" strings back with the same pattern used to
     * write them, so comparisons have one-second resolution. Collections.sort is stable, so
     * records within the same second keep their array order.
     */
    private void sortRecords() {
        Collections.sort(records, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareRecords((Map)o1, (Map)o2);
            }
            public int compareRecords(Map map1 , Map map2){
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date date1 = null;
                Date date2 = null;
                try {
                    date1 = format.parse(map1.get("time")+"");
                    date2 = format.parse(map2.get("time")+"");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Equal times return 0.
                if (date1.after(date2)) {
                    return 1;
                }
                return date1.before(date2) ? -1 : 0;
            }
        });
    }

    /**
     * Maps a zone sub type to its header image. Both SOS types share one image, and the motion
     * sensor image is also the fallback for any sub type not listed here.
     */
    private int getSensorImage(int subtype) {
        int img = R.mipmap.ic_record_motion_sensor;

        if (AlarmZoneType.ContactSwitch.getValue() == subtype) {
            img = R.mipmap.ic_record_door_sensor;
        } else if (AlarmZoneType.FireSensor.getValue() == subtype) {
            img = R.mipmap.ic_record_fire_sensor;
        } else if (AlarmZoneType.WaterSensor.getValue() == subtype) {
            img = R.mipmap.ic_record_water_sensor;
        } else if (AlarmZoneType.GasSensor.getValue() == subtype) {
            img = R.mipmap.ic_record_gas_sensor;
        } else if (AlarmZoneType.SosSensor.getValue() == subtype ||AlarmZoneType.SosSensor2.getValue() == subtype)     {
            img = R.mipmap.ic_record_sos;
        }

        return img;
    }

    // each bit of the alarm state flags one condition; the matching texts are appended in bit order
    public StringBuffer appendAlarmText(int state,StringBuffer message,int zonetype) {
        // Bits 4 and 5 have no case and are ignored. Example: state 9 (binary 1001) for a gas
        // sensor appends the excessive combustible gas text for bit 0, nothing for bit 1, the
        // tamper-closed text for bit 2 only if tamper was active, then the low battery text for
        // bit 3.
        for (int i = 0; i < 8; i++) {
            switch (i) {
                case 0:
                    if (((1 << i) & state) > 0) {
                        if(zonetype == AlarmZoneType.ContactSwitch.getValue()){
                            message.append(currentActivity.getResources().getString(R.string.entrance1_open_alarm));
                        }else if(zonetype == AlarmZoneType.FireSensor.getValue()){
                            message.append(currentActivity.getResources().getString(R.string.excessive_smoke));
                        }else if(zonetype == AlarmZoneType.WaterSensor.getValue()){
                            message.append(currentActivity.getResources().getString(R.string.alert_water));
                        }else if(zonetype == AlarmZoneType.GasSensor.getValue()){
                            message.append(currentActivity.getResources().getString(R.string.excessive_combustible_gas));
                        }else if(zonetype == AlarmZoneType.MotionSensor.getValue()){
                            message.append(currentActivity.getResources().getString(R.string.invade_alarm));
                        }else if(zonetype == AlarmZoneType.SosSensor.getValue() ||zonetype == AlarmZoneType.SosSensor2.getValue() ){
                            message.append(currentActivity.getResources().getString(R.string.testing_alert));
                        }
                    } else {
                        // With bit 0 clear, contact, fire, water and gas zones append their
                        // normal-state text, a motion sensor empties the whole buffer, and SOS
                        // types append nothing. Bit 0 is handled first, so emptying removes only
                        // what the caller passed in.
                        if(zonetype == AlarmZoneType.ContactSwitch.getValue()){
                            message.append(currentActivity.getResources().getString(R.string.entrance1_close_alarm));
                        }else if(zonetype == AlarmZoneType.FireSensor.getValue()){
                            message.append(currentActivity.getResources().getString(R.string.normal_smoke));
                        }else if(zonetype == AlarmZoneType.WaterSensor.getValue()){
                            message.append(currentActivity.getResources().getString(R.string.normal_water));
                        }else if(zonetype == AlarmZoneType.GasSensor.getValue()){
                            message.append(currentActivity.getResources().getString(R.string.normal_combustible_gas));
                        }else if(zonetype == AlarmZoneType.MotionSensor.getValue()){
                            message.replace(0,message.length(),"");
                        }else if(zonetype == AlarmZoneType.SosSensor.getValue() ||zonetype == AlarmZoneType.SosSensor2.getValue()){
                        }
                    }
                    break;
                case 1:
                    // A set bit 1 adds text only for gas, motion and both SOS types, and the clear
                    // branch below appends nothing for any type.
                    if (((1 << i) & state) > 0) {
                        if(zonetype == AlarmZoneType.ContactSwitch.getValue() ||zonetype == AlarmZoneType.FireSensor.getValue()  || zonetype == AlarmZoneType.WaterSensor.getValue()){

                        }else if(zonetype == AlarmZoneType.GasSensor.getValue()){
                            message.append(currentActivity.getResources().getString(R.string.cocking));
                        }else if(zonetype == AlarmZoneType.MotionSensor.getValue()){
                            message.append(currentActivity.getResources().getString(R.string.somebody_alarm));
                        }else if(zonetype == AlarmZoneType.SosSensor.getValue() ||zonetype == AlarmZoneType.SosSensor2.getValue() ){
                            message.append(currentActivity.getResources().getString(R.string.testing_alert));
                        }
                    } else {
                        if(zonetype == AlarmZoneType.ContactSwitch.getValue() ||zonetype == AlarmZoneType.FireSensor.getValue()  ||zonetype == AlarmZoneType.WaterSensor.getValue()  || zonetype == AlarmZoneType.GasSensor.getValue() ||zonetype == AlarmZoneType.MotionSensor.getValue()||zonetype == AlarmZoneType.SosSensor.getValue() ){

                        }else if(zonetype == AlarmZoneType.SosSensor2.getValue()){
                        }
                    }
                    break;
                case 2:
                    // Bit 2 is tamper. When set, it appends the tamper alert and records it in
                    // tamperActive. When clear, it appends the tamper-closed text only if the last
                    // call saw tamper set, then resets the flag. Both texts begin with "-".
                    if (((1 << i) & state) > 0) {
                        message.append("-"+currentActivity.getResources().getString(R.string.doorlock_disassemble_alert));
                        tamperActive = true;
                    } else {
                        if (tamperActive) {
                            message.append("-"+currentActivity.getResources().getString(R.string.close_tamper));
                            tamperActive = false;
                        }
                    }
                    break;
                case 3:
                    // Bits 3, 6 and 7 add the low battery, fault and AC fault texts for every zone
                    // type.
                    if (((1 << i) & state) > 0) {
                        message.append(currentActivity.getResources().getString(R.string.low_battery));
                    }
                    break;
                case 6:
                    if (((1 << i) & state) > 0) {
                        message.append(currentActivity.getResources().getString(R.string.trouble));
                    }
                    break;
                case 7:
                    if (((1 << i) & state) > 0) {
                        message.append(currentActivity.getResources().getString(R.string.AC_trouble));
                    }
                    break;
            }
        }
        return message;
    }

    // each bit of the alarm state selects an icon; the highest set condition wins
    public int getAlarmIcon(int state,int zonetype) {
        // -1 remains when nothing below assigns an icon, for example for an unlisted zone type
        // with bits 2, 3, 6 and 7 all clear.
        int icon =-1;
        // Later bits overwrite the icon set by earlier ones. Example: state 9 for a gas sensor
        // sets the alert icon at bit 0, then bit 3 replaces it with the low battery icon, which is
        // returned.
        for (int i = 0; i < 8; i++) {
            switch (i) {
                case 0:
                    if (((1 << i) & state) > 0) {
                        if(zonetype == AlarmZoneType.ContactSwitch.getValue()){
                            icon = R.mipmap.sensor_door_open_icon;
                        }else if(zonetype == AlarmZoneType.FireSensor.getValue()){
                            icon = R.mipmap.sensor_alert_icon;
                        }else if(zonetype == AlarmZoneType.WaterSensor.getValue()){
                            icon = R.mipmap.sensor_alert_icon;
                        }else if(zonetype == AlarmZoneType.GasSensor.getValue()){
                            icon = R.mipmap.sensor_alert_icon;
                        }else if(zonetype == AlarmZoneType.MotionSensor.getValue()){
                            icon = R.mipmap.sensor_alert_icon;
                        }else if(zonetype == AlarmZoneType.SosSensor.getValue() ||zonetype == AlarmZoneType.SosSensor2.getValue() ){
                            icon = R.mipmap.sensor_alert_icon;
                        }
                    } else {
                        // With bit 0 clear, every listed type gets its idle icon (door closed for
                        // contacts), which later bits may still replace.
                        if(zonetype == AlarmZoneType.ContactSwitch.getValue()){
                            icon = R.mipmap.sensor_door_close_icon;
                        }else if(zonetype == AlarmZoneType.FireSensor.getValue()){
                            icon = R.mipmap.sensor_enable_icon;
                        }else if(zonetype == AlarmZoneType.WaterSensor.getValue()){
                            icon = R.mipmap.sensor_enable_icon;
                        }else if(zonetype == AlarmZoneType.GasSensor.getValue()){
                            icon = R.mipmap.sensor_enable_icon;
                        }else if(zonetype == AlarmZoneType.MotionSensor.getValue()){
                            icon = R.mipmap.sensor_enable_icon;
                        }else if(zonetype == AlarmZoneType.SosSensor.getValue() ||zonetype == AlarmZoneType.SosSensor2.getValue()){
                            icon = R.mipmap.sensor_enable_icon;
                        }
                    }
                    break;
                case 1:
                    // A set bit 1 gives contacts the open-door icon and gives gas, motion and SOS
                    // types the alert icon. Fire and water keep their bit 0 icon, and a clear bit
                    // 1 changes nothing.
                    if (((1 << i) & state) > 0) {
                        if(zonetype == AlarmZoneType.ContactSwitch.getValue() ){
                            icon = R.mipmap.sensor_door_open_icon;
                        }else if(zonetype == AlarmZoneType.FireSensor.getValue()  || zonetype == AlarmZoneType.WaterSensor.getValue()){

                        }else if(zonetype == AlarmZoneType.GasSensor.getValue()){
                            icon = R.mipmap.sensor_alert_icon;
                        }else if(zonetype == AlarmZoneType.MotionSensor.getValue()){
                            icon = R.mipmap.sensor_alert_icon;
                        }else if(zonetype == AlarmZoneType.SosSensor.getValue() ||zonetype == AlarmZoneType.SosSensor2.getValue() ){
                            icon = R.mipmap.sensor_alert_icon;
                        }
                    } else {
                        if(zonetype == AlarmZoneType.ContactSwitch.getValue() ||zonetype == AlarmZoneType.FireSensor.getValue()  ||zonetype == AlarmZoneType.WaterSensor.getValue()|| zonetype == AlarmZoneType.GasSensor.getValue() ||zonetype == AlarmZoneType.MotionSensor.getValue()||zonetype == AlarmZoneType.SosSensor.getValue() ){
                        }else if(zonetype == AlarmZoneType.SosSensor2.getValue()){
                        }
                    }
                    break;
                case 2:
                    // When this runs after appendAlarmText for the same record, as it does in
                    // onResponse, a clear bit 2 finds tamperActive already reset, so the idle icon
                    // in the else branch is not set in that flow.
                    if (((1 << i) & state) > 0) {
                        tamperActive = true;
                        icon = R.mipmap.sensor_alert_icon;
                    } else {
                        if (tamperActive) {
                            tamperActive = false;
                            icon = R.mipmap.sensor_enable_icon;
                        }
                    }
                    break;
                case 3:
                    if (((1 << i) & state) > 0) {
                        icon = R.mipmap.sensor_low_battery_icon;
                    }
                    break;
                case 6:
                    if (((1 << i) & state) > 0) {
                        icon = R.mipmap.sensor_device_fault_icon;
                    }
                    break;
                case 7:
                    if (((1 << i) & state) > 0) {
                        icon = R.mipmap.sensor_power_failure_icon;
                    }
                    break;
            }
        }
        return icon;
    }

}
