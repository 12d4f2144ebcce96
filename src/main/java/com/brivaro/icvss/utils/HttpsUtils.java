package com.brivaro.icvss.utils;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTPS connections of the SDK. They trust the platform's certificates, or the SSLContext given to
 * setSslContext (a server with its own certificate, such as the local doorbell-cloud stand-in).
 */
public class HttpsUtils {
    private static SSLContext sslContext;

    public static void setSslContext(SSLContext context) {
        sslContext = context;
    }

    public static SSLSocketFactory getSocketFactory() {
        // Read on each call, so setSslContext affects only connections opened after it.
        return sslContext != null ? sslContext.getSocketFactory() : (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    public static HttpsURLConnection openConnection(String url) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setSSLSocketFactory(getSocketFactory());
        // 10 s to connect and 10 s per read; past either, the call throws a timeout.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }
}
