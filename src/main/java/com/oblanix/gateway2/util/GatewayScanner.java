/*
 * Finds gateways and the Wi-Fi networks they can see on the phone's current Wi-Fi subnet by UDP
 * broadcast, and asks a gateway to join a chosen network. Each request takes the DHCP gateway
 * address from getGatewayIp, replaces its last octet with 255 and sends one JSON datagram. For the
 * two scans it then keeps receiving replies on a new background thread until a receive times out
 * or fails. Replies are trimmed to the received length and to the first closing "}}", then parsed
 * with fastjson. Every accepted item is appended to a list owned by that scan, and the callback is
 * handed a fresh copy.
 */
package com.oblanix.gateway2.util;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.Gateway;
import com.oblanix.gateway2.process.model.MessageHead;
import com.oblanix.gateway2.process.model.WifiNetwork;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.dialog.log.AnalyticsHandler;
import com.oblanix.gateway2.command.ToastHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class GatewayScanner {
    private Context context;
    private static GatewayScanner instance;

    public GatewayScanner(Context appContext) {
        this.context = appContext;
    }

    /**
     * Returns the first instance created and ignores the context given on later calls, so the
     * first caller's context is the one used for Wi-Fi lookups and the no-Wi-Fi toast.
     */
    public static GatewayScanner getInstance(Context appContext) {
        if (instance == null) {
            instance = new GatewayScanner(appContext);
            return instance;
        }
        return instance;
    }

    // command "6001" sends head "6001", any other command sends head "6002"
    public void searchGateways(final String command, final GatewayListCallback gatewayListCallback) {
        // The whole exchange runs on a new thread, so the method returns at once and results
        // arrive only through the callback, on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message = null;
                List<Gateway> devices = new ArrayList<Gateway>();
                JSONObject request = new JSONObject();
                if ("6001".equals(command)) {
                    request.put("head", new MessageHead("6001"));
                } else {
                    request.put("head", new MessageHead("6002"));
                }
                message = request.toJSONString();

                byte[] hello = message.getBytes();
                try {
                    String resultIp = getGatewayIp();
                    InetAddress serverAddress = null;
                    // An empty address means Wi-Fi is off. Then nothing is sent and a toast is
                    // posted to the UI thread, which needs the context to be an Activity because
                    // it is cast to one.
                    if (!TextUtils.isEmpty(resultIp)) {
                        serverAddress = InetAddress.getByName(resultIp.substring(0, resultIp.lastIndexOf(".")) + ".255");
                        DatagramPacket sendPacket = new DatagramPacket(hello, hello.length, serverAddress, 8977);
                        byte receiveData[] = new byte[1024];
                        DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                        // A fresh socket for each search, bound to a free local port, so replies
                        // to this request arrive on it.
                        DatagramSocket clientDatagramSocket = new DatagramSocket();
                        try {
                        // The 5000 ms timeout applies to each receive, so every reply restarts the
                        // wait. The scan ends 5 s after the last reply, when receive throws
                        // SocketTimeoutException, an IOException caught below once the finally
                        // block has closed the socket.
                        clientDatagramSocket.setSoTimeout(5000);
                        clientDatagramSocket.send(sendPacket);
                             /*阻塞式接收*/
                        while (true) {
                            clientDatagramSocket.receive(receivePacket);

                            if (receivePacket != null && receivePacket.getData().length > 0) {
                                String getMessage = new String(receivePacket.getData(), "utf-8");
                                AnalyticsHandler.log("Client", "Received: " + getMessage + "receivePacket.getLength()=  " + receivePacket.getLength());

                                // Only replies shorter than the 1024-byte buffer are handled; one
                                // that fills it exactly is passed over, since a longer datagram
                                // would have been cut to that size.
                                if (receivePacket != null && receivePacket.getData().length > receivePacket.getLength()) {
                                    String ROUTER = new String(receivePacket.getData(), "utf-8");
                                    // getData returns the whole reused buffer, so bytes from a
                                    // longer earlier reply remain past this reply's length;
                                    // cutting to getLength discards them.
                                    String cutMessage = ROUTER.substring(0, receivePacket.getLength());
                                    // A reply with no closing "}}" is ignored and the loop waits
                                    // for the next one.
                                    if (cutMessage.indexOf("}}") < 0) {
                                        continue;
                                    }
                                    // Keeps the text up to and including the first "}}" and drops
                                    // anything after it. For
                                    // {"head":{...},"body":{"gateway":"a"}}xyz the result ends at
                                    // the body's closing brace.
                                    String resultStr = cutMessage.substring(0, cutMessage.indexOf("}}")) + "}}";
                                    AnalyticsHandler.log("Client", "Received: " + resultStr);
                                    AnalyticsHandler.log("Client", "Received: " + cutMessage);
                                    AnalyticsHandler.log("Client", "Received: ip" + receivePacket.getAddress().getHostAddress());
                                    // Only replies for which GatewayParser.parseGateway returns
                                    // non-null are kept; the fields are then read again from the
                                    // body object below.
                                    if (GatewayParser.parseGateway(resultStr) != null) {
                                        String address = receivePacket.getAddress().getHostAddress();
                                        String sn =  JSON.parseObject(resultStr).getJSONObject("body").getString("gateway");
                                        String version =  JSON.parseObject(resultStr).getJSONObject("body").getString("model");
                                        String firmware_version =  JSON.parseObject(resultStr).getJSONObject("body").getString("firmwire");
                                        String hardware_version =  JSON.parseObject(resultStr).getJSONObject("body").getString("software");
                                        String name =  JSON.parseObject(resultStr).getJSONObject("body").getString("name");
                                        // Constructor order is the sender address, then the body's
                                        // model, firmwire, software and gateway values.
                                        Gateway deviceInfo = new Gateway( address,version,firmware_version,hardware_version,sn);
                                        deviceInfo.setName(name);
                                        // There is no duplicate check, so a gateway that answers
                                        // twice appears twice in the list.
                                        devices.add(deviceInfo);
                                        gatewayListCallback.onGatewayList(new ArrayList<Gateway>(devices));
                                    }
                                }
                            }

                        }
                        } finally {
                            clientDatagramSocket.close();
                        }
                    } else {
                        //没有连接WIFI
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.getInstance().show(context, "当前没有连接WiFi");
                            }
                        });
                    }
                } catch (SocketException e) {
                    // Every failure, including the normal end by timeout, ends the scan silently,
                    // and the callback gets no signal that the search is over.
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 搜索SSId
    public void scanWifi(final WifiListCallback gatewayListCallback) {
        // Same broadcast exchange as searchGateways, sending head scan_wifi, but on port 12345
        // with an 8 KB buffer and a 25 s per-receive timeout. Each reply carries a body.wifi_list
        // array.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message = null;
                ArrayList<WifiNetwork> networks = new ArrayList<WifiNetwork>();
                JSONObject request = new JSONObject();
                request.put("head", new MessageHead("scan_wifi"));
                message = request.toJSONString();

                byte[] hello = message.getBytes();
                try {
                    String resultIp = getGatewayIp();
                    InetAddress serverAddress = null;
                    if (!TextUtils.isEmpty(resultIp)) {
                        String ssIpAddress = resultIp.substring(0, resultIp.lastIndexOf(".")) + ".255";
                        AnalyticsHandler.log(ssIpAddress);
                        serverAddress = InetAddress.getByName(ssIpAddress);
                        DatagramPacket sendPacket = new DatagramPacket(hello, hello.length, serverAddress, 12345);
                        byte receiveData[] = new byte[1024*8];
                        DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                        DatagramSocket clientDatagramSocket = new DatagramSocket();
                        try {
                        clientDatagramSocket.setSoTimeout(25000);
                        clientDatagramSocket.send(sendPacket);
                             /*阻塞式接收*/
                        while (true) {
                            clientDatagramSocket.receive(receivePacket);

                            if (receivePacket != null && receivePacket.getData().length > 0) {
                                String getMessage = new String(receivePacket.getData(), "utf-8");
                                AnalyticsHandler.log("Client", "Received: " + getMessage + "receivePacket.getLength()=  " + receivePacket.getLength());

                                // As in the gateway search, a reply that fills the whole 8192-byte
                                // buffer is skipped.
                                if (receivePacket != null && receivePacket.getData().length > receivePacket.getLength()) {
                                    String ROUTER = new String(receivePacket.getData(), "utf-8");
                                    String cutMessage = ROUTER.substring(0, receivePacket.getLength());
                                    if (cutMessage.indexOf("}}") < 0) {
                                        continue;
                                    }
                                    String resultStr = cutMessage.substring(0, cutMessage.indexOf("}}")) + "}}";
                                    AnalyticsHandler.log("Client", "Received: " + resultStr);
                                    AnalyticsHandler.log("Client", "Received: " + cutMessage);
                                    AnalyticsHandler.log("Client", "Received: ip" + receivePacket.getAddress().getHostAddress());
                                    // The callback fires once per network, not once per reply. A
                                    // first reply listing three networks produces three calls with
                                    // lists of one, two and three entries, and networks from later
                                    // replies are appended after them.
                                    for (int i = 0; i < JSON.parseObject(resultStr).getJSONObject("body").getJSONArray("wifi_list").size(); i++) {
                                        JSONObject jsonData = (JSONObject) JSON.parseObject(resultStr).getJSONObject("body").getJSONArray("wifi_list").get(i);
                                        // Every entry records the address of the gateway that sent
                                        // the reply.
                                        String address = receivePacket.getAddress().getHostAddress();
                                        String BSSID = jsonData.getString("BSSID");
                                        String ESSID = jsonData.getString("ESSID");
                                        // getIntValue gives 0 when Channel is absent.
                                        int channel = jsonData.getIntValue("Channel");
                                        String encryption = jsonData.getString("Encryption");
                                        String key = jsonData.getString("key");
                                        WifiNetwork wifiNetwork = new WifiNetwork(address, BSSID, ESSID, channel, encryption, key);
                                        networks.add(wifiNetwork);
                                        gatewayListCallback.onWifiList(new ArrayList<WifiNetwork>(networks));
                                    }

                                }
                            }

                        }
                        } finally {
                            clientDatagramSocket.close();
                        }
                    } else {
                        //没有连接WIFI
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.getInstance().show(context, "当前没有连接WiFi");
                            }
                        });
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //桥接WIFI
    public void bridgeWifi(final WifiNetwork wifiNetwork) {
        // Unlike the scans, this runs on the calling thread and sends one datagram to port 12345
        // on the broadcast address. It does not wait for any reply, and the outcome is not
        // reported back.
        String message = null;
        final JSONObject request = new JSONObject();
        request.put("head", new MessageHead("bridge_wifi"));
        JSONObject bodyData = new JSONObject();
        bodyData.put("BSSID", wifiNetwork.getBssid());
        bodyData.put("ESSID", wifiNetwork.getEssid());
        bodyData.put("Channel", wifiNetwork.getChannel());
        // Encryption is always sent; key is added only when the network has one.
        if (wifiNetwork.getKey() == null) {
            bodyData.put("Encryption", wifiNetwork.getEncryption());
        } else {
            bodyData.put("Encryption", wifiNetwork.getEncryption());
            bodyData.put("key", wifiNetwork.getKey());
        }

        request.put("body", bodyData);
        message = request.toJSONString();

        final byte[] hello = message.getBytes();
        try {
            String resultIp = getGatewayIp();
            InetAddress serverAddress = null;
            // With Wi-Fi off the address is empty, lastIndexOf gives -1 and substring throws. The
            // catch below absorbs it, so nothing is sent and the caller is not told.
            serverAddress = InetAddress.getByName(resultIp.substring(0, resultIp.lastIndexOf(".")) + ".255");
            DatagramPacket sendPacket = new DatagramPacket(hello, hello.length, serverAddress, 12345);
            DatagramSocket clientDatagramSocket = new DatagramSocket();
            try {
                clientDatagramSocket.setSoTimeout(1000);
                clientDatagramSocket.send(sendPacket);
            } finally {
                clientDatagramSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取手机WIFI网关
     */
    private String getGatewayIp() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String gatewayStr;
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            //wifi已开启
            DhcpInfo dhcpInfo = null;
            dhcpInfo = wifiManager.getDhcpInfo();
            gatewayStr = intToIp(dhcpInfo.gateway);
            AnalyticsHandler.log("Client", gatewayStr + "网关");
        } else {
            gatewayStr = "";
            //wifi未开启
        }

        return gatewayStr;
    }

    /**
     * 把整型转换为IP
     */
    private static String intToIp(int i) {
        // The lowest byte becomes the first octet, so 0x0101A8C0 gives 192.168.1.1. Masking with
        // 0xFF after each shift keeps octets of 128 and above positive even though >> carries the
        // sign.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    // Both callbacks get a copy of what was found so far, taken on the scanning thread, which goes
    // on filling its own list; a callback may hand the copy to the UI thread.
    public interface GatewayListCallback{
        public void onGatewayList(List<Gateway> gateways);
    }

    public interface WifiListCallback{
        /**
         * Called once for every network entry, so one reply can trigger several calls in a row.
         */
        public void onWifiList(ArrayList<WifiNetwork> wifiNetworks);
    }
}
