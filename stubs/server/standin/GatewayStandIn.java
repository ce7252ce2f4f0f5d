/*
 * Stand-in for the gateway device (not packaged into the app): a loopback TCP server that takes one
 * JSON line {"ssid":...,"pwd":...} a connection and answers {"code":"0"}, or a non-zero code with a
 * msg for an empty network name or a password of 1 to 7 characters.
 *
 * Start: java -cp target/test-classes:ANDROID-ALL-JAR standin.GatewayStandIn [PORT, default 8266]
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class GatewayStandIn {
    private final ServerSocket serverSocket;
    /**
     * The network name and password of the last line taken.
     */
    public volatile String ssid;
    public volatile String pwd;

    public GatewayStandIn(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(this::serve, "gateway stand-in").start();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                OutputStream out = socket.getOutputStream();
                out.write((answer(line) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // closed, or the client went away: take the next connection
            }
        }
    }

    private String answer(String line) {
        try {
            JSONObject settings = new JSONObject(line);
            ssid = settings.getString("ssid");
            pwd = settings.getString("pwd");
        } catch (JSONException | NullPointerException e) {
            return "{\"code\":\"1\",\"msg\":\"bad settings\"}";
        }
        if (ssid.isEmpty()) {
            return "{\"code\":\"2\",\"msg\":\"empty network name\"}";
        }
        if (pwd.length() > 0 && pwd.length() < 8) {
            return "{\"code\":\"3\",\"msg\":\"password of 1 to 7 characters\"}";
        }
        return "{\"code\":\"0\"}";
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws IOException {
        new GatewayStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8266);
        System.out.println("gateway stand-in on 127.0.0.1");
    }
}
