/*
 * Runs one process-wide Socket.IO connection: getOrCreate builds the single instance with URL,
 * token and Activity, and later calls only replace the Activity. getSocket lazily opens a TLS
 * connection, attaching every event handler before socket.connect(), and the first connect event
 * emits loginDevice with the token. Incoming server events are handed to the Activity's UI thread
 * (or run inline when there is none), parsed with the shared Gson, and passed to the listener
 * field for that event kind when it is set. Connection changes fan out to every registered
 * ConnectionListener, and disconnect drops the socket and resets the handler flag.
 */
package com.talrator.freegames.socket;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talrator.freegames.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;

public class SocketClient {
    /**
     * Callbacks in this interface are invoked through runOnUi, each one wrapped in its own
     * try/catch.
     */
    public interface ConnectionListener {
        void onDisconnected();
        void onReady(String sessionId);
        void onConnected();

        // Advances the shared id sequence once, when the interface is initialized
        boolean initialized = ConnectionListener.initialize();
        public static boolean initialize() {
            next_id();
            return true;
        }
    }
    /**
     * Single shared client, created by getOrCreate and returned unchanged by current.
     */
    @Expose(serialize = false)
    private static SocketClient instance = null;
    /**
     * next_id returns the current value and then increments it, so the interface initializer's
     * call consumes 1 and a later caller would see 2.
     */
    private static int sequence = 1;
    @Expose(serialize = false)
    private static String tag = "MSocket";
    @Expose(serialize = false)
    private static Gson gson = null;

    @Expose(serialize = false)
    private String url;
    @Expose(serialize = false)
    private String token;
    @Expose(serialize = false)
    private Socket socket = null;
    @Expose(serialize = false)
    private Activity activity;
    @Expose(serialize = false)
    private List<ConnectionListener> listeners = new ArrayList<>();

    /**
     * Callers pass the literals true or false, which box to the shared Boolean constants, so the
     * reference comparison in setConnected behaves as a value comparison.
     */
    @Expose(serialize = false)
    private Boolean connected = false;
    /**
     * Each handler checks this flag and returns before dispatching anything while it is true.
     */
    @Expose(serialize = false)
    private boolean closed = false;
    /**
     * Filled in by the onReady event and replayed to listeners added later while connected; null
     * until that event arrives.
     */
    @Expose(serialize = false)
    private String sessionId = null;

    /**
     * Cleared by disconnect so that the socket built by the next connect gets its handlers
     * attached.
     */
    private boolean handlersRegistered = false;
    /**
     * The server sends the session id as the first argument; it is cast to String, stored, then
     * sent to every listener.
     */
    private Emitter.Listener onReadyHandler = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (closed) return;
            runOnUi(new Runnable() {
                @Override public void run() {
                    final String id = (String) args[0];
                    sessionId = id;
                    for (int i = 0; i < listeners.size(); i++) {
                        try {
                            listeners.get(i).onReady(id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    /**
     * Only the transition from not connected to connected notifies listeners and emits
     * loginDevice, so a repeated connect event does not log the device in twice.
     */
    private Emitter.Listener onConnectHandler = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (closed) return;

            Log.d(tag, "call: onConnect");
            if (!connected) {
                setConnected(true);
                loginDevice();
            }
        }
    };

    /**
     * Marks the client disconnected; setConnected notifies listeners only if it was connected
     * before.
     */
    private Emitter.Listener onDisconnectHandler = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (closed) return;

            Log.d(tag, "call: onDisconnect");
            setConnected(false);
        }
    };

    /**
     * Shared by connect_error and connect_timeout: both mark the client disconnected and log the
     * URL plus each error argument.
     */
    private Emitter.Listener onErrorHandler = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (closed) return;

            setConnected(false);
            Log.d(tag, "ApiError connecting url : " + getUrl());
            for (int i = 0; i < args.length; i++) {
                Log.d(tag, "ApiError connecting: " + args[i]);
            };
        }
    };

    /**
     * args[0] names the action and args[1] carries the payload: "add" and "update" parse one
     * Session, "list" parses a Session array into a mutable list, "delete" passes the payload text
     * to onError, and any other action is ignored.
     */
    private Emitter.Listener roomsSyncHandler = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d(tag, "call: roomsSync1 " + args.length);
            // Like the other room events, nothing is passed on while no listener is set.
            if (closed || roomsListener == null) return;

            runOnUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Serializing the action string to JSON logs it wrapped in quotes, such as
                        // "list".
                        Log.d(tag, "roomsSync: " + getGson().toJson(args[0].toString()));
                        String data = args[0].toString();
                        if(data.equals("add")){
                            // A payload that is not a String throws ClassCastException here, which
                            // the catch below logs.
                            roomsListener.onSessionAdded(getGson().fromJson((String) args[1], Session.class));
                        }else if(data.equals("update")){
                            roomsListener.onSessionUpdated(getGson().fromJson((String) args[1], Session.class));
                        }else if(data.equals("delete")){
                            roomsListener.onError(args[1].toString());
                        }else if(data.equals("list")){
                            List<Session> result = new ArrayList<>();
                            result.addAll(Arrays.asList(getGson().fromJson((String) args[1], Session[].class)));
                            roomsListener.onListUpdated(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(tag, "run roomsSync Exception2 : " + e.toString());
                    }
                }
            });
        }
    };

    /**
     * args[0] is session JSON; the flag is true only when args[1].toString() equals "true", so
     * both a Boolean true and the text "true" qualify.
     */
    private Emitter.Listener newRoomHandler = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (closed) return;

            runOnUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(tag, "newRoom: " + getGson().toJson(args));
                        if(newRoomListener != null){
                            newRoomListener.onStatusChanged(getGson().fromJson(args[0].toString(), Session.class), args[1].toString().equals("true"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(tag, "run Exception2 : " + e.toString());
                    }
                }
            });
        }
    };
    /**
     * Passes the parsed session with the flag fixed at false.
     */
    private Emitter.Listener loginRoomHandler = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (closed) return;

            runOnUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(tag, "loginedGameRoom: " + getGson().toJson(args));
                        if(loginRoomListener != null){
                            loginRoomListener.onStatusChanged(getGson().fromJson(args[0].toString(), Session.class), false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(tag, "run Exception2 : " + e.toString());
                    }
                }
            });
        }
    };
    /**
     * Hands both arguments on as strings, in the order the server sent them.
     */
    private Emitter.Listener roomDataHandler = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (closed) return;

            runOnUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(tag, "roomData: " + getGson().toJson(args));
                        if(roomDataListener != null) {
                            roomDataListener.onMessage(args[0].toString(), args[1].toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(tag, "run Exception2 : " + e.toString());
                    }
                }
            });
        }
    };


    /**
     * Only the "message" action is handled; its payload is parsed into a SocketMessage, and other
     * actions are dropped.
     */
    private Emitter.Listener adminDataHandler = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (closed) return;
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(tag, "roomData: " + getGson().toJson(args));
                        if(messageListener != null){
                            if(args[0].toString().equals("message")){
                                messageListener.onMessage(getGson().fromJson(args[1].toString(), SocketMessage.class));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(tag, "run Exception2 : " + e.toString());
                    }
                }
            });
        }
    };

    /**
     * "gg_update" carries an integer gold total (a non-numeric value throws NumberFormatException,
     * caught below); "user_update" carries UserInfo JSON.
     */
    private Emitter.Listener userUpdateHandler = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (closed) return;
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(tag, "userUpdate: " + getGson().toJson(args));
                        if(messageListener != null){
                            if(args[0].toString().equals("gg_update")){
                                messageListener.onGoldUpdate(Integer.parseInt(args[1].toString()));
                            }else if(args[0].toString().equals("user_update")){
                                messageListener.onUserUpdate(getGson().fromJson(args[1].toString(), UserInfo.class));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(tag, "run Exception2 : " + e.toString());
                    }
                }
            });
        }
    };

    /**
     * URL and token are fixed by the first call; for example, a later call with a different token
     * still returns the instance holding the first token, updating only the Activity.
     */
    public static SocketClient getOrCreate(String url, String token, Activity activity, Context context) {
        if(instance == null){
            instance = new SocketClient();
            instance.setActivity(activity);
            instance.setUrl(url);
            instance.setContext(context);
            instance.setToken(token);
        }else{
            instance.setContext(context);
            instance.setActivity(activity);
        }
        return instance;
    }


    /**
     * Each of these starts null, and handlers skip dispatch for an event while its listener is
     * null.
     */
    private EventListener messageListener;
    private StatusListener loginRoomListener;
    private StatusListener newRoomListener;
    private SessionListener roomsListener;
    private MessageListener roomDataListener;

    private void setToken(String token){
        this.token = token;
    }

    /**
     * The flag makes handlers attach only once for each socket, no matter how often it is
     * called.
     */
    private void registerHandlers() {
        if (handlersRegistered) return;
        handlersRegistered = true;
        // By this point connect has assigned socket, so getSocket returns it without starting
        // another connection.
        getSocket().on("onReady", onReadyHandler);
        getSocket().on("roomsSync", roomsSyncHandler);
        getSocket().on("connect", onConnectHandler);
        getSocket().on("disconnect", onDisconnectHandler);
        // Both failure events share one handler so they leave the same state behind.
        getSocket().on("connect_error", onErrorHandler);
        getSocket().on("connect_timeout", onErrorHandler);
        getSocket().on("newRoomCreated", newRoomHandler);
        getSocket().on("loginedGameRoom", loginRoomHandler);
        getSocket().on("roomData", roomDataHandler);
        getSocket().on("admin_data", adminDataHandler);
        getSocket().on("user_update", userUpdateHandler);
    }

    /**
     * Acts only when the value changes, and the posted runnable reads the field when it runs
     * rather than the argument, so listeners see the state current at that moment.
     */
    private void setConnected(Boolean connected) {
        Log.d(tag, "setConnected: " + this.connected + " " + connected);
        if (this.connected != connected) {
            this.connected = connected;
            try {
                runOnUi(new Runnable() {
                    @Override public void run() {
                        if (SocketClient.this.connected) {
                            for (int i = 0; i < listeners.size(); i++) {
                                try {
                                    listeners.get(i).onConnected();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            for (int i = 0; i < listeners.size(); i++) {
                                try {
                                    listeners.get(i).onDisconnected();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Post-increment: returns the value before bumping the counter.
     */
    public static int next_id() {
        return sequence++;
    }

    public static SocketClient current() {
        return instance;
    }

    /**
     * Built lazily on first use, then reused for every parse and log; the pattern applies to any
     * Date fields read or written.
     */
    public static Gson getGson() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setDateFormat("M/d/yy hh:mm a");
            gson = gsonBuilder.create();
        }
        return gson;
    }

    /**
     * Activity.runOnUiThread runs the task at once on the UI thread or posts it there otherwise;
     * with no Activity it runs on the calling socket thread.
     */
    private void runOnUi(Runnable run) {
        if (activity != null) {
            activity.runOnUiThread(run);
        } else {
            run.run();
        }
    }

    /**
     * Goes through getSocket, which starts a connection if none exists.
     */
    private void loginDevice() {
        getSocket().emit("loginDevice", getToken());
    }

    public void setMessageListener(EventListener messageListener) {
        this.messageListener = messageListener;
    }

    public SocketClient setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void setContext(Context context) {
    }


    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Arguments are emitted in this exact order; getSocket starts a connection first if none
     * exists.
     */
    public void sendTip(int pay_type, int id, int amount, int uid, String token){
        getSocket().emit("tipSpend", pay_type, id, amount, uid, token);
    }

    /**
     * When already connected, the new listener gets onReady straight away on the caller's thread
     * with the stored sessionId, which is still null if the server has not yet sent onReady.
     */
    public SocketClient addListener(ConnectionListener listener) {
        listeners.add(listener);
        if (instance.isConnected()) {
            listener.onReady(instance.sessionId);
        }
        return this;
    }

    /**
     * Does not touch the connected field or notify listeners itself; the next getSocket call
     * builds a fresh socket.
     */
    public void disconnect(){
        if(socket != null) {
            if (socket.connected()) {
                socket.disconnect();
            }
        }
        socket = null;
        handlersRegistered = false;
    }

    /**
     * Returns early while the live socket reports connected; SSLContext.init with three nulls uses
     * the platform's default key managers, trust managers and random source, and forceNew makes
     * the library build a new manager instead of reusing one for the URL.
     */
    public void connect() {
        try {
            if (isConnected()) {
                return;
            }
            Log.d(tag, "connect: new connection");
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.sslContext = sslContext;
            socket = IO.socket(url, options);
            // Handlers are registered before connect() is called on the socket.
            registerHandlers();
            socket.connect();
        } catch (Exception e) {
            // Failures are only logged, so socket keeps its previous value, null after disconnect.
            Log.d(tag, "=== notifylistener error: ", e);
        }
    }

    /**
     * Can still return null when connect failed to build a socket.
     */
    public Socket getSocket() {
        if (socket == null) {
            connect();
        }
        return socket;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    /**
     * Reads the live socket state rather than the connected field, which only changes when events
     * arrive.
     */
    public boolean isConnected() {
        if(socket != null && socket.connected()){
            Log.d(tag, "connect: is connected");
            return true;
        }
        Log.d(tag, "connect: is not connected");
        return false;
    }
}
