/*
 * Bridges Weex page sockets to OkHttp. The factory returns a new OkHttpSocket for each request.
 * connect opens an OkHttp WebSocket and forwards its open, text message, close and failure events
 * to the Weex listener. send, close and destroy act on the stored socket, so send and close need
 * connect to have run first; destroy cancels the socket and forgets it.
 */
package learn.com.gaosi.weexadapter;

import android.text.TextUtils;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.appfram.websocket.IWebSocketAdapter;
import com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Gives each Weex page socket an OkHttp WebSocket.
 */
public class WeexWebSocketAdapter implements IWebSocketAdapterFactory {

    @Override
    public IWebSocketAdapter createWebSocketAdapter(WXSDKInstance instance) {
        return new OkHttpSocket();
    }

    private static class OkHttpSocket implements IWebSocketAdapter {
        private WebSocket webSocket;

        @Override
        public void connect(String url, String protocol, final EventListener listener) {
            Request.Builder builder = new Request.Builder().url(url);
            if (!TextUtils.isEmpty(protocol)) {
                // The subprotocol header is sent only when a protocol is given.
                builder.header("Sec-WebSocket-Protocol", protocol);
            }
            // Each connect builds its own OkHttpClient, so the sockets share no connection pool or
            // settings.
            webSocket = new OkHttpClient().newWebSocket(builder.build(), new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    listener.onOpen();
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    // Only text frames are forwarded. Binary messages reach OkHttp's default
                    // onMessage(ByteString), which does nothing.
                    listener.onMessage(text);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    // The peer closes: answer its close frame so the socket ends cleanly.
                    webSocket.close(code, reason);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    // Passing true marks the close as clean.
                    listener.onClose(code, reason, true);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    // String.valueOf turns a null message into the text null, so the listener
                    // never receives a null message.
                    listener.onError(String.valueOf(t.getMessage()));
                }
            });
        }

        @Override
        public void send(String data) {
            webSocket.send(data);
        }

        @Override
        public void close(int code, String reason) {
            webSocket.close(code, reason);
        }

        @Override
        public void destroy() {
            if (webSocket != null) {
                // cancel drops the connection at once, without a close handshake. Clearing the
                // field makes a second destroy do nothing.
                webSocket.cancel();
                webSocket = null;
            }
        }
    }
}
