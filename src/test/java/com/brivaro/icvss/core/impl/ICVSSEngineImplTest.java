package com.brivaro.icvss.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivaro.icvss.api.ICVSSInstanceCreator;
import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.brivaro.icvss.server.CloudCertificate;
import com.brivaro.icvss.server.DoorbellCloud;
import com.brivaro.icvss.utils.HttpsUtils;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ICVSSEngineImplTest {
    /**
     * The listener fills this queue and reply() drains it. A blocking queue lets the test wait
     * with a timeout instead of spinning.
     */
    private final LinkedBlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<Integer> pongs = new LinkedBlockingQueue<>();
    private ICVSSEngineImpl engine;

    @Before
    public void createEngine() throws Exception {
        HttpsUtils.setSslContext(CloudCertificate.sslContext());
        engine = (ICVSSEngineImpl) ICVSSInstanceCreator.createUserInstance(ICVSSRoleType.CLIENT, new ICVSSListener() {
            @Override
            public void onMeaasgeResponse(JSONObject json) {
                replies.add(json);
            }

            @Override
            public void onDisconnect(int code) {
            }

            @Override
            public void onPingPong(int code) {
                pongs.add(code);
            }
        });
    }

    @After
    public void closeEngine() {
        ICVSSInstanceCreator.close();
    }

    /**
     * Discards replies for other methods, waiting up to 20 seconds for each one. Returns null once
     * a wait times out, so a missing reply makes the caller's getInt throw a NullPointerException
     * rather than fail an assertion.
     */
    private JSONObject reply(String method) throws InterruptedException {
        JSONObject json;
        do {
            json = replies.poll(20, TimeUnit.SECONDS);
        } while (json != null && !method.equals(json.optString("method")));
        return json;
    }

    @Test
    public void loginAtTheCloudEndsIn4000ThenTheDeviceListComesAndPingsArePonged() throws Exception {
        DoorbellCloud cloud = new DoorbellCloud(0, 0);
        try {
            cloud.bind("gateway01", "doorbell01");
            engine.brivaroLogin(RuntimeEnvironment.getApplication(), cloud.address(), "gateway01", "app-key");
            assertEquals(4000, reply("login").getInt("code"));
            assertTrue(engine.brivaroIsLogin());

            engine.brivaroGetDeviceList();
            JSONObject list = reply("bdylist");
            assertEquals("doorbell01", list.getJSONArray("bdylist").getJSONObject(0).getString("name"));

            // Keep-alive: two minutes after the login the SDK pings and the pong comes back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
            // The pong arrives through the listener, so after the simulated two minutes the queue
            // is polled with a real timeout.
            assertEquals(Integer.valueOf(4000), pongs.poll(20, TimeUnit.SECONDS));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void failedServerAddressLookupEndsIn4005() throws Exception {
        // Binding a socket and closing it again gives a port that was free and now has no
        // listener.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        engine.brivaroLogin(RuntimeEnvironment.getApplication(), "127.0.0.1:" + closedPort, "gateway01", "app-key");
        assertEquals(4005, reply("login").getInt("code"));
    }

    @Test
    public void incomingMessagesGoToTheModuleOfTheirMethod() throws Exception {
        // Settings replies count only from a device nid (16 characters) or a known buddy.
        engine.dispatchMessage(null, null, "{\"method\":\"deviceinfo_result\",\"from\":\"stranger\"}");
        engine.dispatchMessage(null, null, "{\"method\":\"deviceinfo_result\",\"from\":\"0123456789abcdef\"}");
        engine.dispatchMessage(null, null, "{\"method\":\"almlist\",\"alarms\":[]}");
        engine.dispatchMessage(null, null, "{\"method\":\"repass\",\"code\":4000}");

        // The stranger's deviceinfo_result never reaches the listener, so the first reply is the
        // one from the 16-character sender. The polls expect the remaining replies in the order
        // they were dispatched.
        assertEquals("0123456789abcdef", replies.poll(10, TimeUnit.SECONDS).getString("from"));
        assertEquals("almlist", replies.poll(10, TimeUnit.SECONDS).getString("method"));
        assertEquals("repass", replies.poll(10, TimeUnit.SECONDS).getString("method"));
    }
}
