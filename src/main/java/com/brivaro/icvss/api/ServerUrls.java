package com.brivaro.icvss.api;

import android.net.Uri;

/**
 * The doorbell cloud's addresses. The server address ("host:port") is the one brivaroLogin is
 * given; the address lookup there answers the signalling server's "ip" ("host:port").
 */
public class ServerUrls {

    public static String buildServerIpUrl(String userId, String appKey, String serverAddress) {
        return "https://" + serverAddress + "/serverip?appkey=" + Uri.encode(appKey) + "&user=" + Uri.encode(userId);
    }

    /** A server ip without a port takes the port of the server address. */
    public static String buildWebSocketUrl(String serverIp, String serverAddress) {
        // An ip without a port takes the address's suffix, colon included. For example, ip "h"
        // with address "s:443" gives "h:443". The server address must therefore hold a ':'.
        String host = serverIp.contains(":") ? serverIp : serverIp + serverAddress.substring(serverAddress.lastIndexOf(':'));
        return "wss://" + host + "/ws";
    }

    /**
     * Same path and query as buildUrl; only the scheme differs.
     */
    public static String buildSecureUrl(String serverIp, String sessionId, String token, String path, String query) {
        return "https://" + fileUrl(serverIp, sessionId, token, path, query);
    }

    public static String buildUrl(String serverIp, String sessionId, String token, String path, String query) {
        return "http://" + fileUrl(serverIp, sessionId, token, path, query);
    }

    private static String fileUrl(String serverIp, String sessionId, String token, String path, String query) {
        // The sid and token are encoded, while the query is appended raw after '&'. A null query
        // adds nothing.
        return serverIp + path + "?sid=" + Uri.encode(sessionId) + "&token=" + Uri.encode(token) + (query == null ? "" : "&" + query);
    }
}
