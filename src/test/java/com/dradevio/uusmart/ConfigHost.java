/*
 * Builds an HTTPS MockWebServer on the standard TLS port, presenting the certificate from a PKCS12
 * key store on the test classpath, so the app's requests to its configured host reach this
 * process.
 */
package com.dradevio.uusmart;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockWebServer;

/**
 * The config host of BuildConfig.HOST on this machine: surefire's hosts file points
 * config.delivery.example at 127.0.0.1 and its trust store trusts tls/server.p12.
 */
public class ConfigHost {
    public static MockWebServer start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = ConfigHost.class.getResourceAsStream("/tls/server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are supplied; null trust managers and random source fall back to the
        // JVM defaults.
        context.init(keys.getKeyManagers(), null, null);
        MockWebServer server = new MockWebServer();
        // false makes it serve HTTPS directly rather than act as a CONNECT tunnel proxy.
        server.useHttps(context.getSocketFactory(), false);
        // Port 443 must be free and bindable by this process, or start throws.
        server.start(443);
        return server;
    }
}
