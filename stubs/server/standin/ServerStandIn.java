/*
 * Stand-in for the app's server (not packaged into the app): device activation, member
 * authorization, and the update's ver.php with the APK that it names. It remembers activated
 * devices and relations in memory and refuses empty or repeated ones with a non-zero code and a
 * msg. The app's own host names reach it through the JVM's http.proxyHost/http.proxyPort, and
 * https:// ones, once startTls has run, through https.proxyHost/https.proxyPort: a CONNECT tunnel to
 * the same addresses over TLS, with a certificate that the JDK's keytool makes for the host.
 *
 * Start: java -cp target/test-classes standin.ServerStandIn PORT APK-FILE VERSION
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class ServerStandIn {
    private final HttpServer server;
    private final Set<String> activeDevices = new HashSet<>();
    private final Set<String> relations = new HashSet<>();
    private final File apk;
    private final String version;
    private HttpsServer tls;
    private ServerSocket tunnel;
    private SSLSocketFactory trusting;

    public ServerStandIn(int port, File apk, String version) throws IOException {
        this.apk = apk;
        this.version = version;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        serve(server);
    }

    private void serve(HttpServer server) {
        server.createContext("/deviceInfo/device_active", exchange -> send(exchange, activate(form(exchange))));
        server.createContext("/memberRelation/accredit", exchange -> send(exchange, accredit(form(exchange))));
        server.createContext("/app/ver.php", exchange -> send(exchange, ver(exchange)));
        server.createContext("/app/" + apk.getName(), exchange -> send(exchange, Files.readAllBytes(apk.toPath())));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Serves the same addresses over TLS as host, with a key pair made in dir; gives the port of the
     * CONNECT tunnel that leads there.
     */
    public int startTls(String host, File dir) throws Exception {
        File store = new File(dir, "standin.p12");
        char[] password = "standin".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host,
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", keys.getCertificate("standin"));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trustManagers.getTrustManagers(), null);
        trusting = clientContext.getSocketFactory();

        tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        serve(tls);
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket client = tunnel.accept();
                    daemon(() -> connect(client));
                }
            } catch (IOException closed) {
                // stop() closed the tunnel
            }
        });
        return tunnel.getLocalPort();
    }

    /**
     * Sockets that trust this stand-in's certificate alone.
     */
    public SSLSocketFactory trustingSocketFactory() {
        return trusting;
    }

    /**
     * Takes the CONNECT request's head, up to its empty line, then carries bytes both ways.
     */
    private void connect(Socket client) {
        try (Socket downstream = client;
             Socket upstream = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort())) {
            InputStream in = downstream.getInputStream();
            int last = 0;
            while (last != 0x0d0a0d0a) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                last = (last << 8) | b;
            }
            downstream.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                try {
                    in.transferTo(upstream.getOutputStream());
                    upstream.shutdownOutput();
                } catch (IOException closed) {
                    // either side went away
                }
            });
            upstream.getInputStream().transferTo(downstream.getOutputStream());
        } catch (IOException closed) {
            // either side went away
        }
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        server.stop(0);
        if (tls != null) {
            tls.stop(0);
            tunnel.close();
        }
    }

    private synchronized String activate(Map<String, String> form) {
        String user = form.getOrDefault("user_id", "");
        String device = form.getOrDefault("device_sn", "");
        if (user.isEmpty() || device.isEmpty()) {
            return answer("1", "用户或设备号为空");
        }
        if (!activeDevices.add(device)) {
            return answer("2", "设备已激活");
        }
        return answer("0", "激活成功");
    }

    private synchronized String accredit(Map<String, String> form) {
        String leader = form.getOrDefault("leader_user_id", "");
        String user = form.getOrDefault("user_id", "");
        if (leader.isEmpty() || user.isEmpty()) {
            return answer("1", "用户为空");
        }
        if (leader.equals(user)) {
            return answer("3", "不能授权给自己");
        }
        if (!relations.add(leader + "|" + user)) {
            return answer("2", "已授权");
        }
        return answer("0", "授权成功");
    }

    /**
     * The version, the APK's address on the host that was asked, and the MD5 of the APK's bytes.
     */
    private String ver(HttpExchange exchange) throws IOException {
        String url = (exchange instanceof HttpsExchange ? "https://" : "http://")
                + exchange.getRequestHeaders().getFirst("Host") + "/app/" + apk.getName();
        return "{\"ver\":\"" + version + "\",\"url\":\"" + url + "\",\"md5\":\"" + md5(Files.readAllBytes(apk.toPath()))
                + "\",\"content\":\"版本 " + version + "\"}";
    }

    private static String answer(String code, String msg) {
        return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        send(exchange, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ServerStandIn server = new ServerStandIn(Integer.parseInt(args[0]), new File(args[1]), args[2]);
        System.out.println("server stand-in on 127.0.0.1:" + server.getPort());
    }
}
