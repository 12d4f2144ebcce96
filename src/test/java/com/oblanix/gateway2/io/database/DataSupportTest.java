/*
 * Exercises DataSupport calls on the Counter, Favorites and Remote tables. It covers a
 * find-then-save counter, ordering, a conditional delete, saveAll, find by id and a one-column
 * select. It runs under LitePalApplication so the database layer has its application.
 */
package com.oblanix.gateway2.io.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The tables as GatewayClient (usage counts), HomeView/DeleteDevices (often used) and
 * RemoteDBHelper (the AC code table) use them through the LitePal replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class DataSupportTest {

    /**
     * Finds the row for the device and gateway. With none, it saves a new row at count 1;
     * otherwise it adds one to the loaded row and saves it again, which must update that row, not
     * insert a second.
     */
    private static void count(int deviceId, String gatewayId) {
        // Query arguments bind as strings, so the int id is turned into text.
        List<Counter> list = DataSupport.where("deviceId = ? and gatewayId = ?", deviceId + "", gatewayId).find(Counter.class);
        if (list.isEmpty()) {
            Counter counter = new Counter();
            counter.setDeviceId(deviceId);
            counter.setGatewayId(gatewayId);
            counter.setOperationCount(1);
            counter.save();
        } else {
            Counter counter = list.get(0);
            counter.setOperationCount(counter.getOperationCount() + 1);
            counter.save();
        }
    }

    @Test
    public void countsUpdateLoadedRowsOrderAndDelete() {
        // Device 1 is counted once and device 2 three times, which gives two rows with counts 1
        // and 3; descending order puts device 2 first.
        count(1, "gw");
        count(2, "gw");
        count(2, "gw");
        count(2, "gw");

        List<Counter> often = DataSupport.order("operationCount desc").find(Counter.class);
        assertEquals(2, often.size());
        assertEquals(2, often.get(0).getDeviceId());
        assertEquals(3, often.get(0).getOperationCount());

        // Removes only device 2's row, so device 1's row is the one left.
        DataSupport.deleteAll(Counter.class, "deviceId = ? and gatewayId = ?", "2", "gw");
        List<Counter> left = DataSupport.findAll(Counter.class);
        assertEquals(1, left.size());
        assertEquals(1, left.get(0).getDeviceId());

        new Favorites(5, "gw").save();
        assertEquals("gw", DataSupport.findAll(Favorites.class).get(0).getGatewayId());
    }

    @Test
    public void remoteTableKeepsInsertionIdsAndSelectsOneColumn() {
        // Ids follow insertion order, so the third row gets id 3, which the find below reads.
        DataSupport.saveAll(Arrays.asList(
                new Remote("001", "关机", "任意模式", "任意风量", "任意风向", "任意温度"),
                new Remote("002", "开机", "任意模式", "任意风量", "任意风向", "任意温度"),
                new Remote("003", "开机", "制冷", "自动", "自动", "16℃")));

        assertEquals("制冷", DataSupport.find(Remote.class, 3).getRemote_mode());
        // The first row differs in state and the third in the other four columns, so only the
        // second row matches.
        List<Remote> remotes = DataSupport.select("remote_number")
                .where("remote_state = ? and remote_mode = ? and remote_airvolume = ? and remote_winddirection = ? and remote_temperature = ?",
                        "开机", "任意模式", "任意风量", "任意风向", "任意温度")
                .find(Remote.class);
        assertEquals(1, remotes.size());
        assertEquals("002", remotes.get(0).getRemote_number());
        // Columns left out of the select stay null on the loaded object.
        assertNull(remotes.get(0).getRemote_mode());
    }
}
