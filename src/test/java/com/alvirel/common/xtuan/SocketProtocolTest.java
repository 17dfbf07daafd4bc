/*
 * Drives the client socket protocol against a loopback server thread that speaks its binary
 * framing, checking the handshake, heartbeats, encrypted requests and replies, and how failures
 * and closes reach the callback. Server reads each frame in its own thread into a queue; test code
 * takes frames from that queue in order and writes replies back on the same accepted socket. The
 * client side reports every callback into Heard's queues, which the test reads in the order the
 * events are expected. Every test starts from connect, which completes the key exchange whose
 * session key the later encrypted frames need.
 */
package com.alvirel.common.xtuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SocketProtocolTest {
    /**
     * Eight ASCII characters give the eight key bytes that DES needs; the server wraps this key
     * for the client during connect and then uses it for every secure frame in both directions.
     */
    static final String SESSION_KEY = "s3ss10nK";

    /** One frame as the server reads it. */
    static class Frame {
        /**
         * flag and secure are copied from the third and fourth bytes after the frame's first byte.
         */
        int flag, secure;
        /**
         * payload is filled only for secure frames, so an unencrypted frame keeps the empty
         * string; header is the text before the first zero byte of the header-and-body block.
         */
        String payload = "", header;
        /**
         * Stays empty when nothing follows the header's zero terminator.
         */
        byte[] body = new byte[0];
    }

    /** The server's side of the protocol, on this machine, for one client. */
    static class Server extends Thread {
        /**
         * Port 0 takes a free ephemeral port and the backlog of 1 fits the single client; tests
         * read the chosen port from getLocalPort.
         */
        final ServerSocket listener = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        /**
         * Filled by the reader thread and drained by next, so frames are seen in the order they
         * arrived.
         */
        final BlockingQueue<Frame> frames = new LinkedBlockingQueue<>();
        /**
         * Counts single zero bytes, which the reader treats as heartbeats rather than frame
         * starts.
         */
        final AtomicInteger heartbeats = new AtomicInteger();
        /**
         * Set by the reader thread after accept and read by the test thread in write, hence
         * volatile; write before a client connects would fail on null.
         */
        volatile Socket client;

        Server() throws Exception {
            // Daemon so a reader still blocked in accept or read does not keep the JVM alive after
            // the tests.
            setDaemon(true);
            // The thread starts in the constructor, so the listener is accepting before the test
            // hands its port to the client.
            start();
        }

        @Override
        public void run() {
            try {
                client = listener.accept();
                DataInputStream in = new DataInputStream(client.getInputStream());
                // Any non-zero first byte is taken as the start of a frame without checking its
                // value; end of stream ends the loop.
                for (int first; (first = in.read()) != -1; ) {
                    if (first == 0) {
                        heartbeats.incrementAndGet();
                        continue;
                    }
                    // The ten bytes after the first are two fixed bytes, flag, secure, a four-byte
                    // big-endian length and a two-byte payload length.
                    byte[] head = new byte[10];
                    in.readFully(head);
                    Frame frame = new Frame();
                    frame.flag = head[2];
                    frame.secure = head[3];
                    // The length field counts the two payload-length bytes plus payload and data,
                    // so 2 is removed; for a "{}" payload with 16 data bytes the field is 20 and
                    // total is 18.
                    int total = ((head[4] & 0xff) << 24 | (head[5] & 0xff) << 16 | (head[6] & 0xff) << 8 | (head[7] & 0xff)) - 2;
                    int payloadLength = (head[8] & 0xff) << 8 | (head[9] & 0xff);
                    byte[] data = new byte[total];
                    in.readFully(data);
                    // Everything after the payload is the header-and-body block, encrypted when
                    // the frame is secure.
                    byte[] headerBody = Arrays.copyOfRange(data, payloadLength, total);
                    if (frame.secure == 1) {
                        frame.payload = new String(data, 0, payloadLength, StandardCharsets.UTF_8);
                        // Only secure frames are decrypted, and only then is the payload kept, as
                        // the payload itself is sent in clear.
                        headerBody = des(Cipher.DECRYPT_MODE, headerBody);
                    }
                    int zero = 0;
                    while (zero < headerBody.length && headerBody[zero] != 0) zero++;
                    // With no zero byte in the block, zero reaches its length and the whole block
                    // becomes the header.
                    frame.header = new String(headerBody, 0, zero, StandardCharsets.UTF_8);
                    if (zero + 1 < headerBody.length) frame.body = Arrays.copyOfRange(headerBody, zero + 1, headerBody.length);
                    frames.add(frame);
                }
            } catch (Exception e) {
                // the client went away
            }
        }

        /**
         * Returns null after five seconds with no frame, so a missing frame fails the test at its
         * next assertion instead of hanging it.
         */
        Frame next() throws InterruptedException {
            return frames.poll(5, TimeUnit.SECONDS);
        }

        void send(int flag, int secure, String payload, String header, byte[] body) throws Exception {
            write(frame(flag, secure, payload, header, body));
        }

        /**
         * Builds a frame in the layout the reader parses; static so a test can join several frames
         * into one write.
         */
        static byte[] frame(int flag, int secure, String payload, String header, byte[] body) throws Exception {
            ByteArrayOutputStream headerBody = new ByteArrayOutputStream();
            headerBody.write(header.getBytes(StandardCharsets.UTF_8));
            // The zero byte ends the header so the receiver can split header from body.
            headerBody.write(0);
            headerBody.write(body);
            // Header and body are encrypted together as one block; the payload is never encrypted.
            byte[] data = secure == 1 ? des(Cipher.ENCRYPT_MODE, headerBody.toByteArray()) : headerBody.toByteArray();
            byte[] payloadBytes = payload.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(frame);
            out.write(new byte[]{(byte) 0xFF, 1, 0, (byte) flag, (byte) secure});
            // Same count the reader subtracts 2 from: the two payload-length bytes plus payload
            // plus data; a 2-byte payload with 16 data bytes gives 20.
            out.writeInt(2 + payloadBytes.length + data.length);
            out.writeShort(payloadBytes.length);
            out.write(payloadBytes);
            out.write(data);
            return frame.toByteArray();
        }

        void write(byte[] bytes) throws Exception {
            client.getOutputStream().write(bytes);
            client.getOutputStream().flush();
        }

        /**
         * ECB with PKCS5 padding rounds output up to 8-byte blocks, so a 5-byte block encrypts to
         * 8 bytes and 8 bytes to 16.
         */
        static byte[] des(int mode, byte[] data) throws Exception {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(SESSION_KEY.getBytes(StandardCharsets.UTF_8), "DES"));
            return cipher.doFinal(data);
        }
    }

    /** What the caller's SharkConnectionCallback heard. */
    static class Heard implements SharkConnectionCallback {
        /**
         * Each callback appends one line such as "close 3" or "response true", which tests compare
         * as whole strings.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final BlockingQueue<JSONObject> responses = new LinkedBlockingQueue<>();

        public void onClose(int type) { events.add("close " + type); }
        public void onReady() { events.add("ready"); }
        public void onRequest(boolean isSuccess) { events.add("request " + isSuccess); }
        public void onError(int status, String message) { events.add("error " + status + " " + message); }
        public void onResponse(boolean isSuccess, JSONObject jsonObject) {
            // The JSON is queued before the event line, so once a test has seen "response true"
            // the matching object is already waiting and can be taken without a timeout.
            responses.add(jsonObject);
            events.add("response " + isSuccess);
        }

        /**
         * Returns null after five seconds, which lets a test assert that no further event came.
         */
        String next() throws InterruptedException {
            return events.poll(5, TimeUnit.SECONDS);
        }
    }

    Server server;
    Heard heard;
    SocketProtocolInterface protocol;
    KeyPair keys;

    @Before
    public void setUp() throws Exception {
        server = new Server();
        heard = new Heard();
        protocol = new SocketProtocol();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A fresh 1024-bit RSA pair per test is passed to the client as Base64 strings in connect.
        keys = generator.generateKeyPair();
    }

    @After
    public void tearDown() throws Exception {
        // Destroying the protocol first drops the client connection, and closing the listener ends
        // a server thread still waiting in accept; the exception it then throws is swallowed in
        // run.
        protocol.onDestroy();
        server.listener.close();
    }

    /** Connects and registers: 80, 60, the server's 61, then 62. */
    void connect(long heartbeatMillis) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("info1", "device-1");
        data.put("info2", "{\"uid\":42}");
        data.put("PUBLIC_KEY", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        data.put("PRIVATE_KEY", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        // The two 10000 values and heartbeatMillis are handed to the client as given; the map
        // carries the device text, the JSON merged into the key frame and the RSA pair.
        protocol.StartConnection("127.0.0.1", server.listener.getLocalPort(), heartbeatMillis, 10000, data, heard);

        // Frames must arrive in this order: 80 carrying info1, 60 carrying info2 as "d" and the
        // public key as "p".
        Frame register = server.next();
        assertEquals(80, register.flag);
        assertEquals("device-1", register.header);
        Frame key = server.next();
        assertEquals(60, key.flag);
        JSONObject keyJson = new JSONObject(key.header);
        assertEquals(42, keyJson.getJSONObject("d").getInt("uid"));
        byte[] publicKey = Base64.getDecoder().decode(keyJson.getString("p"));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The public key from frame 60 is X.509-encoded, so it can be rebuilt with KeyFactory and
        // used to wrap the session key with PKCS#1 padding.
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)));
        String wrapped = Base64.getEncoder().encodeToString(rsa.doFinal(SESSION_KEY.getBytes(StandardCharsets.UTF_8)));
        // Replies unencrypted with flag 61: "a" is the wrapped session key and "b" and "t" are
        // values the client must echo in frame 62.
        server.send(61, 0, "", "{\"a\":\"" + wrapped + "\",\"b\":\"B1\",\"t\":\"T1\"}", new byte[0]);
        Frame confirm = server.next();
        assertEquals(62, confirm.flag);
        JSONObject confirmJson = new JSONObject(confirm.header);
        assertEquals("B1", confirmJson.getString("b"));
        assertEquals("T1", confirmJson.getString("t"));
        // The client reports ready only after frame 62 is sent, so every later test may send
        // secure frames at once.
        assertEquals("ready", heard.next());
    }

    @Test
    public void connectionRegistersAndKeepsHeartbeat() throws Exception {
        connect(50);
        // Waits up to 100 rounds of 20 ms, about two seconds, for three heartbeats at the 50 ms
        // interval.
        for (int i = 0; i < 100 && server.heartbeats.get() < 3; i++) Thread.sleep(20);
        assertTrue(server.heartbeats.get() >= 3);
    }

    @Test
    public void secureRequestAndReplyPassThrough() throws Exception {
        // A one-minute interval keeps heartbeats out of the way while frames are being checked.
        connect(60000);
        // The request body is given as Base64 text and must arrive at the server as the decoded
        // bytes.
        String body = Base64.getEncoder().encodeToString("{\"q\":1}".getBytes(StandardCharsets.UTF_8));
        protocol.PostHttpData("7", "https://api.example/x", "POST", "{\"Content-Type\":\"application/json\"}", body);
        Frame request = server.next();
        assertEquals(102, request.flag);
        assertEquals(1, request.secure);
        JSONObject payload = new JSONObject(request.payload);
        // The "b" value from the handshake and the request id travel in the clear payload; url,
        // method and headers travel in the encrypted header.
        assertEquals("B1", payload.getString("b"));
        assertEquals("7", payload.getString("i"));
        JSONObject header = new JSONObject(request.header);
        assertEquals("https://api.example/x", header.getString("u"));
        assertEquals("POST", header.getString("m"));
        assertEquals("application/json", header.getJSONObject("h").getString("Content-Type"));
        assertEquals("{\"q\":1}", new String(request.body, StandardCharsets.UTF_8));
        assertEquals("request true", heard.next());

        // A text reply body is handed to the callback as a UTF-8 string under "body", with "c" and
        // "i" renamed statusCode and id.
        server.send(103, 1, "{\"i\":\"7\"}", "{\"c\":200,\"s\":0,\"i\":7,\"h\":{\"Content-Type\":\"text/plain\"}}", "你好".getBytes(StandardCharsets.UTF_8));
        assertEquals("response true", heard.next());
        JSONObject response = heard.responses.poll();
        assertEquals(200, response.getInt("statusCode"));
        assertEquals(7, response.getInt("id"));
        assertEquals("text/plain", response.getJSONObject("headers").getString("Content-Type"));
        assertEquals("你好", response.getString("body"));

        server.send(103, 1, "{}", "{\"c\":200,\"i\":8,\"h\":{\"Content-Type\":\"image/png\"}}", new byte[]{1, 2, 3});
        assertEquals("response true", heard.next());
        // A non-text body comes back as Base64, and bytes 1, 2, 3 encode to "AQID"; trim allows
        // for a trailing line break in the encoded text.
        assertEquals("AQID", heard.responses.poll().getString("body").trim());

        // a reply over the 4 KB buffer and a small one in the same write both arrive whole
        char[] large = new char[6000];
        Arrays.fill(large, 'x');
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.write(Server.frame(103, 1, "{}", "{\"c\":200,\"i\":9,\"h\":{\"Content-Type\":\"text/plain\"}}", new String(large).getBytes(StandardCharsets.UTF_8)));
        both.write(Server.frame(103, 1, "{}", "{\"c\":200,\"i\":10,\"h\":{\"Content-Type\":\"text/plain\"}}", "small".getBytes(StandardCharsets.UTF_8)));
        server.write(both.toByteArray());
        // Both replies came in one write, so the client must split them by their length fields and
        // keep the first one until all of its 6000 body bytes are read.
        JSONObject first = heard.responses.poll(5, TimeUnit.SECONDS);
        JSONObject second = heard.responses.poll(5, TimeUnit.SECONDS);
        assertEquals(9, first.getInt("id"));
        assertEquals(new String(large), first.getString("body"));
        assertEquals(10, second.getInt("id"));
        assertEquals("small", second.getString("body"));
    }

    @Test
    public void failuresAndCloseReachCallback() throws Exception {
        SocketProtocolInterface refused = new SocketProtocol();
        Heard refusedHeard = new Heard();
        // Binding and then closing a socket yields a port with no listener, so the connection
        // attempt is refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        refused.StartConnection("127.0.0.1", port, 60000, 10000, new HashMap<>(), refusedHeard);
        // A refused connection is reported as close type 1 and no ready event comes before it.
        assertEquals("close 1", refusedHeard.next());

        connect(60000);
        // A frame whose length field is 2 holds no payload and no data; the client reports this as
        // error type 2.
        server.write(new byte[]{(byte) 0xFF, 9, 0, 103, 0, 0, 0, 0, 2, 0, 0});
        assertEquals("error 2 数据格式不正确", heard.next());
        // A lone byte that is neither a heartbeat nor a frame start is reported as error type 1.
        server.write(new byte[]{5});
        assertEquals("error 1 未知数据", heard.next());
        protocol.onDestroy();
        // Destroying the protocol reports close type 4, and the poll below checks that no second
        // close or error follows it.
        assertEquals("close 4", heard.next());
        assertEquals(null, heard.events.poll(300, TimeUnit.MILLISECONDS));

        // the server goes away in the middle of a frame
        server.listener.close();
        // The first server and protocol were used up by the destroy above, so a new pair is
        // connected for the last case.
        server = new Server();
        protocol = new SocketProtocol();
        heard = new Heard();
        connect(60000);
        server.write(new byte[]{(byte) 0xFF, 1, 0});
        // Ending the stream after three bytes of a frame makes the client see end of stream
        // mid-frame, which it reports as close type 3.
        server.client.shutdownOutput();
        assertEquals("close 3", heard.next());
    }
}
