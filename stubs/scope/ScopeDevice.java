package scope;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in oscilloscope: not a real device. It answers the SCPI commands that the program sends,
 * framed by the stub VISA library (stubs/visa), on a TCP port, and streams its screen over a
 * WebSocket on port 8081. Its screen is rendered from its state, so a run can be checked by eye.
 *
 * Settings (system properties): scope.address (127.0.0.1), scope.port (5025), scope.wsPort (8081),
 * scope.model (FDS1104), scope.version (V1.0.2.5.0), scope.width (800), scope.height (480).
 */
public class ScopeDevice {

    public final String address = System.getProperty("scope.address", "127.0.0.1");
    public final int port = Integer.getInteger("scope.port", 5025);
    public final int wsPort = Integer.getInteger("scope.wsPort", 8081);
    public final int width = Integer.getInteger("scope.width", 800);
    public final int height = Integer.getInteger("scope.height", 480);
    public volatile String model = System.getProperty("scope.model", "FDS1104");
    public volatile String version = System.getProperty("scope.version", "V1.0.2.5.0");
    public volatile String lanIp = address, wiFiIp = "";

    // the device's state
    public volatile boolean running = true;
    public volatile int autoCount, singleCount, homeCount, touchLockCount;
    public volatile boolean capture;
    public volatile String touchKind = "none";
    public volatile int touchX, touchY;
    public volatile int frameCount;
    public volatile int beatCount;

    private final ScheduledExecutorService streams = Executors.newScheduledThreadPool(2);
    private ServerSocket server;
    private Streamer streamer;

    public static void main(String[] args) throws Exception {
        ScopeDevice device = new ScopeDevice();
        device.start();
        System.out.println("Stand-in scope " + device.model + " " + device.version + " on " + device.address + ":"
                + device.port + ", WebSocket on port " + device.wsPort);
    }

    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(address), port));
        Thread acceptor = new Thread(this::accept, "scope-accept");
        acceptor.start();
        streamer = new Streamer();
        streamer.setReuseAddr(true);
        streamer.start();
    }

    /** Closes every WebSocket stream from the device's side. */
    public void closeStreams() {
        streamer.getConnections().forEach(WebSocket::close);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> serve(socket), "scope-connection").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One VISA session: framed messages in, one framed reply for every query. */
    private void serve(Socket socket) {
        try (socket;
             DataInputStream in = new DataInputStream(socket.getInputStream());
             DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
            while (true) {
                byte[] message = new byte[in.readInt()];
                in.readFully(message);
                byte[] reply = handle(new String(message, StandardCharsets.UTF_8).trim());
                if (reply != null) {
                    out.writeInt(reply.length);
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the session closed
        }
    }

    /** Runs one SCPI message; returns the reply of a query, null for a command. */
    public byte[] handle(String message) {
        System.out.println("SCPI: " + message);
        String command = message.toUpperCase(Locale.ROOT);
        if (command.equals("*IDN?")) {
            return text("STUB," + model + ",SIM00001," + version);
        } else if (command.equals(":PC:SCREEN:HEIGHT?")) {
            return text(String.valueOf(height));
        } else if (command.equals(":PC:SCREEN:WIDTH?")) {
            return text(String.valueOf(width));
        } else if (command.equals(":PC:MINICAP:START")) {
            capture = true;
        } else if (command.equals(":PC:MINICAP:CANCEL")) {
            capture = false;
        } else if (command.equals(":PC:MINICAP:GET?")) {
            return capture ? image("png") : new byte[0];
        } else if (command.equals(":PC:IP?")) {
            return text("{\"lanIp\":\"" + lanIp + "\",\"wiFiIp\":\"" + wiFiIp + "\"}");
        } else if (command.equals(":PC:SYSTEMKEY:HOME")) {
            homeCount++;
        } else if (command.equals(":FPANEL:PRESS KEYTOUCH")) {
            touchLockCount++;
        } else if (command.equals(":FPANEL:PRESS AUTOSET")) {
            autoCount++;
            running = true;
        } else if (command.equals(":FPANEL:PRESS RUNSTOP")) {
            running = !running;
        } else if (command.equals(":FPANEL:PRESS SINGLESEQ")) {
            singleCount++;
            running = false;
        } else if (command.startsWith(":PC:MINITOUCH:")) {
            String[] parts = command.substring(":PC:MINITOUCH:".length()).split("[ ,]");
            touch(parts[0].toLowerCase(Locale.ROOT), parts.length > 2 ? parts[1] : null, parts.length > 2 ? parts[2] : null);
        } else if (command.equals(":DATA:WAVE:SCREEN:BMP?") || command.equals("HCOPY:SDUMP:DATA?")) {
            return image("bmp");
        } else if (command.endsWith("?")) {
            return new byte[0];
        }
        return null;
    }

    private void touch(String kind, String x, String y) {
        touchKind = kind;
        if (x != null) {
            touchX = Integer.parseInt(x.trim());
            touchY = Integer.parseInt(y.trim());
        }
    }

    private static byte[] text(String reply) {
        return (reply + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /** The screen, rendered from the state, encoded as png or bmp. */
    public synchronized byte[] image(String format) {
        frameCount++;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0x101418));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x303840));
        for (int x = 0; x <= width; x += width / 10) g.drawLine(x, 0, x, height);
        for (int y = 0; y <= height; y += height / 8) g.drawLine(0, y, width, y);
        // the trace moves while running and stands still while stopped
        g.setColor(Color.YELLOW);
        g.setStroke(new BasicStroke(2));
        double phase = running ? frameCount / 5.0 : 0;
        int lastY = height / 2;
        for (int x = 1; x < width; x++) {
            int y = (int) (height / 2 - height / 4 * Math.sin(x / 40.0 + phase));
            g.drawLine(x - 1, lastY, x, y);
            lastY = y;
        }
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        g.drawString(model + " " + version + "   " + (running ? "RUN" : "STOP"), 16, 30);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
        g.drawString("Auto " + autoCount + "   Single " + singleCount + "   Home " + homeCount + "   TouchLock "
                + touchLockCount, 16, 56);
        g.drawString("Touch " + touchKind + " " + touchX + "," + touchY + "   Frame " + frameCount, 16, 80);
        g.setColor(Color.CYAN);
        g.fillOval(touchX - 8, touchY - 8, 16, 16);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The WebSocket side: JSON requests shaped like RequestBean, PNG frames back. */
    private class Streamer extends WebSocketServer {
        Streamer() {
            super(new InetSocketAddress(address, wsPort));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            System.out.println("WebSocket open: " + conn.getRemoteSocketAddress());
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            System.out.println("WebSocket: " + message);
            JsonObject request = JsonParser.parseString(message).getAsJsonObject();
            String order = request.has("order") ? request.get("order").getAsString() : "";
            if (order.equals(":WSCMD:REMOTE:START")) {
                stop(conn);
                conn.setAttachment(streams.scheduleAtFixedRate(() -> {
                    if (conn.isOpen()) conn.send(image("png"));
                }, 0, 200, TimeUnit.MILLISECONDS));
            } else if (order.equals(":WSCMD:REMOTE:CLOSE")) {
                stop(conn);
                conn.close();
            } else if (order.equals(":WSCMD:BEAT")) {
                beatCount++;
            } else if (order.equals(":WSCMD:TOUCH")) {
                String[] data = request.get("data").getAsString().split(",");
                touch(data[0], data[1], data[2]);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            stop(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            System.out.println("WebSocket error: " + ex.getMessage());
        }

        @Override
        public void onStart() {
        }

        private void stop(WebSocket conn) {
            ScheduledFuture<?> stream = conn.getAttachment();
            if (stream != null) stream.cancel(false);
            conn.setAttachment(null);
        }
    }
}
