/*
 * Builds the context once and caches it in a static field under the class lock: keytool writes a
 * PKCS12 key pair to a fresh temp path, and the trust store is given only that one certificate.
 */
package com.brivaro.icvss.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The doorbell-cloud stand-in's TLS: a self-signed certificate for 127.0.0.1 and localhost, made
 * once per run with the JDK's keytool. The one SSLContext serves the stand-in's HTTPS and WSS
 * servers and, given to the SDK's HttpsUtils.setSslContext, makes the SDK trust them.
 */
public final class CloudCertificate {
    private static final char[] PASSWORD = "doorbell-cloud".toCharArray();
    private static SSLContext context;

    public static synchronized SSLContext sslContext() throws Exception {
        if (context == null) {
            File store = File.createTempFile("doorbell-cloud", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "cloud", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                    "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASSWORD);
            }
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("cloud", keys.getCertificate("cloud"));
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        }
        return context;
    }
}
