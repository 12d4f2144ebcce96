/*
 * Feeds hand-built gateway replies to GatewayParser.parseGateway and checks the objects it builds.
 * A 3004 reply yields a DeviceGroup whose devices get their classes from type, cluster ids and
 * zone type. A 4001 reply yields a Scene with its conditions, results and recover list.
 */
package com.oblanix.gateway2.process.deserializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model2.AlarmAction;
import com.oblanix.gateway2.process.model2.AlertZone;
import com.oblanix.gateway2.process.model2.BinaryLight;
import com.oblanix.gateway2.process.model2.BinarySwitch;
import com.oblanix.gateway2.process.model2.Condition;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.model2.HumitureDevice;
import com.oblanix.gateway2.process.model2.LevelLightDevice;
import com.oblanix.gateway2.process.model2.MeterDevice;
import com.oblanix.gateway2.process.model2.RemoteDevice;
import com.oblanix.gateway2.process.model2.Scene;
import com.oblanix.gateway2.process.model2.TimeCondition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GatewayParserTest {

    /**
     * Builds one device entry with name d<id>, mac m<id>, gateway gw1 and offline 0. extra is
     * appended as given, so it must be empty or begin with a comma. For example, device(3, 0x0101,
     * "") gives
     * {"id":3,"name":"d3","mac":"m3","gateway":"gw1","gatewayname":"Home","type":257,"offline":0}.
     */
    private static String device(int id, int type, String extra) {
        return "{\"id\":" + id + ",\"name\":\"d" + id + "\",\"mac\":\"m" + id + "\",\"gateway\":\"gw1\",\"gatewayname\":\"Home\","
                + "\"type\":" + type + ",\"offline\":0" + extra + "}";
    }

    @Test
    public void deviceListBuildsGroupsWithTheScreensClasses() {
        String reply = "{\"head\":{\"method\":\"3004\",\"status\":0},\"body\":{\"device_group\":[{\"gid\":7,\"gname\":\"Living\",\"devices\":["
                + device(1, 0x0100, ",\"status\":{\"onoff\":1}") + ","
                + device(2, 0x0101, ",\"status\":{\"level\":40},\"clusterid\":{\"in_clusterid\":[6,768]}") + ","
                + device(3, 0x0101, ",\"status\":{\"level\":40}") + ","
                + device(4, 0x0009, ",\"status\":{\"onoff\":0},\"clusterid\":{\"in_clusterid\":[2820]}") + ","
                + device(5, 0x0301, ",\"status\":{\"status\":[{\"clusterid\":1026,\"value\":\"21.5\"},{\"clusterid\":1029,\"value\":\"40\"}]}") + ","
                + device(6, 0x0402, ",\"zonetype\":21,\"zonestatus\":0,\"status\":{\"alert\":0}") + ","
                + device(7, 0x0402, ",\"zonetype\":271") + ","
                + device(8, 0x0200, ",\"status\":{\"onoff\":1}")
                + "]}]}}";

        EntityContainer container = GatewayParser.parseGateway(reply);

        assertEquals("3004", container.getHead().getMethod());
        DeviceGroup group = (DeviceGroup) container.getItems().get(0);
        assertEquals(7, group.getId());
        assertEquals("Living", group.getName());
        List<Device> devices = group.getDevices();
        // Eight entries go in and seven devices come out, so one entry yields no device; the last
        // device is still the entry with id 8.
        assertEquals(7, devices.size());
        assertEquals(1, ((BinaryLight) devices.get(0)).getOnoff());
        assertEquals(40, ((LevelLightDevice) devices.get(1)).getLevel());
        assertTrue(devices.get(2) instanceof MeterDevice);
        // The temperature comes from the status entry with cluster id 1026 and the humidity from
        // the one with 1029, both kept as strings.
        HumitureDevice humiture = (HumitureDevice) devices.get(3);
        assertEquals("21.5", humiture.getTemperature());
        assertEquals("40", humiture.getHumidity());
        // Type 0x0402 with zone type 21 gives an AlertZone of subtype 21, while the same type with
        // zone type 271 gives the RemoteDevice that follows.
        assertEquals(21, ((AlertZone) devices.get(4)).getSubType());
        assertTrue(devices.get(5) instanceof RemoteDevice);
        assertEquals(1, ((BinarySwitch) devices.get(6)).getOnoff());
        assertEquals("gw1", devices.get(6).getGatewayId());
        assertEquals(8, devices.get(6).getId());
    }

    @Test
    public void sceneListBuildsConditionsAndActions() {
        String reply = "{\"head\":{\"method\":\"4001\",\"status\":0},\"body\":{\"scenes\":[{\"id\":3,\"name\":\"Night\",\"onoff\":1,"
                + "\"conditions\":{\"devices\":[{\"id\":6,\"gateway\":\"gw1\",\"command\":{\"alert\":1}}],\"time\":{\"type\":2,\"value\":60},"
                + "\"defense\":[{\"alarm_group_id\":9,\"alarm\":1}]},"
                + "\"results\":{\"devices\":[{\"id\":1,\"gateway\":\"gw1\",\"command\":{\"onoff\":0}}],\"modes\":[{\"id\":4}]},"
                + "\"recover\":{}}]}}";

        // The reply holds a single scene, so it is item 0.
        Scene scene = (Scene) GatewayParser.parseGateway(reply).getItems().get(0);

        assertEquals(3, scene.getId());
        assertEquals("Night", scene.getName());
        List<Condition> conditions = scene.getConditions();
        // The device, time and defense parts become three conditions, in that order.
        assertEquals(3, conditions.size());
        assertEquals(1, ((Device) conditions.get(0)).toCommand().getIntValue("alert"));
        assertEquals(60, ((TimeCondition) conditions.get(1)).getValue());
        assertEquals(9, ((AlarmAction) conditions.get(2)).getAlarm_group_id());
        // The results list the device first, then the mode with id 4.
        assertEquals(0, ((Device) scene.getResults().get(0)).toCommand().getIntValue("onoff"));
        assertEquals(4, scene.getResults().get(1).getId());
        // An empty recover object gives an empty list.
        assertTrue(scene.getRecovers().isEmpty());
    }
}
