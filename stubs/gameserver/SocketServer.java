// Stand-in for the game's live socket server (the app's own backend, which cannot be had): socket.io over Engine.IO 3, as socket.io-client 0.8.3 speaks it, on 127.0.0.1 beside GameServer.
package gameserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A client logs in with {@code loginDevice(token)}; a token of a registered user joins that user's room and is answered
 * {@code onReady(sessionId)}, any other gets no answer. Whenever GameServer changes a user, the user's logged-in clients get
 * {@code user_update("gg_update", gold)} when only gold moved, else {@code user_update("user_update", user)}, and an admin's
 * action also {@code admin_data("message", {message})}.
 */
public class SocketServer {
    private final GameServer game;
    private final SocketIOServer io;
    private final int port;

    private SocketServer(GameServer game, int port) {
        this.game = game;
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // Long-polling only, no websocket upgrade offered: the client's websocket (okhttp 3.5) cannot read the trust manager
        // of the app's SSLContext under Robolectric's Conscrypt, and throws on its event thread.
        config.setTransports(Transport.POLLING);
        io = new SocketIOServer(config);
        io.addEventListener("loginDevice", String.class, (client, token, ack) -> login(client, token));
        game.setUserChangeListener(this::changed);
    }

    public static SocketServer start(GameServer game) {
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        } catch (IOException e) { throw new UncheckedIOException(e); }
        SocketServer s = new SocketServer(game, port);
        s.io.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + port; }

    private void login(SocketIOClient client, String token) {
        GameServer.User u = token == null ? null : game.userByToken(token);
        if (u == null) return;
        client.set("user", u.id);
        client.joinRoom(room(u.id));
        client.sendEvent("onReady", client.getSessionId().toString());
    }

    /** Called by GameServer holding its lock, so the user's fields are read as they are. */
    private void changed(GameServer.User u, String kind, String note) {
        boolean goldOnly = kind.equals("admin_gold") || kind.equals("collect") || kind.equals("app_reward") || kind.equals("reference");
        if (goldOnly) {
            io.getRoomOperations(room(u.id)).sendEvent("user_update", "gg_update", u.gold);
        } else {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", u.id);
            user.put("name", u.name);
            user.put("gold", u.gold);
            user.put("tip", u.tip);
            user.put("_key", u.key);
            io.getRoomOperations(room(u.id)).sendEvent("user_update", "user_update", user);
        }
        if (kind.startsWith("admin_") && note != null && !note.isEmpty()) {
            io.getRoomOperations(room(u.id)).sendEvent("admin_data", "message", Map.of("message", note));
        }
    }

    private static String room(String userId) { return "user:" + userId; }
}
