/*
 * Adapts the Java-WebSocket client to a callback interface. Each open, close and message event is
 * forwarded to the JWSCallBack given at construction, and open, close and error are also printed
 * to standard output. Text and binary frames go to the matching onMessage overload. Errors are
 * only printed and are not forwarded.
 */
package com.brinodex.fds.socket;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class JWSClient extends WebSocketClient {
    private static final String TAG = JWSClient.class.getSimpleName();
    private JWSCallBack mCallBack;

    /**
     * The callback is assigned after the private constructor returns, and every forwarding method
     * dereferences it, so it has to be non-null before connect is called.
     */
    public JWSClient(URI serverUri, JWSCallBack callBack) {
        this(serverUri);
        this.mCallBack = callBack;
    }

    private JWSClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        System.out.println("onOpen: ");
        mCallBack.onOpen(handshakedata);
    }

    @Override
    public void onMessage(String message) {
        mCallBack.onMessage(message);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        // The base class handler runs first, and then the same buffer is handed to the callback.
        super.onMessage(bytes);
        mCallBack.onMessage(bytes);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        System.out.println("onClose: " + "code = " + code + ", reason = " + reason + ", remote = " + remote);
        mCallBack.onClose();
    }

    @Override
    public void onError(Exception ex) {
        System.out.println("onError: " + ex.getMessage());
    }

    public interface JWSCallBack {
        void onOpen(ServerHandshake handshakedata);

        void onMessage(String message);

        void onMessage(ByteBuffer bytes);

        void onClose();
    }
}
