package server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the config server behind BuildConfig.HOST, which is not reachable here. It serves
 * {"AbridgedUrl": url} over HTTPS on this machine at /DriverAPP/AbridgedUrl.json, with a
 * certificate made at start for the config host, and writes that certificate to a trust store
 * file. The JVM is pointed at it by -Djdk.net.hosts.file (the host) and
 * -Djavax.net.ssl.trustStore (the certificate); the app's code does not change for it.
 */
public class ConfigServer {
    public static final String PATH = "/DriverAPP/AbridgedUrl.json";
    public static final String TRUST_STORE_PASSWORD = "changeit";

    private final HttpsServer server;
    private final int port;

    public ConfigServer(String host, int port, String abridgedUrl, String trustStoreFile) throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(host).rsa2048().build();
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry(host, certificate.certificate());
        try (FileOutputStream out = new FileOutputStream(trustStoreFile)) {
            trustStore.store(out, TRUST_STORE_PASSWORD.toCharArray());
        }
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate).build();

        this.port = port;
        server = HttpsServer.create();
        server.setHttpsConfigurator(new HttpsConfigurator(serverCertificates.sslContext()));
        final byte[] body = ("{\"AbridgedUrl\":\"" + abridgedUrl + "\"}").getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            boolean found = PATH.equals(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) out.write(body);
            }
        });
    }

    public void start() throws IOException {
        server.bind(new InetSocketAddress("127.0.0.1", port), 0);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
