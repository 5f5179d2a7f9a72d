/*
 * Static helpers for the game session: the socket connection, cached sound and animation files,
 * and sound playback. loadGameConfig fetches the sound config and passes its first entry to
 * applyGameConfig. applyGameConfig caches each file and then gets or creates the socket client. On
 * connect, it installs a message listener that shows server messages as toasts and copies user and
 * gold updates into the stored user. The single static MediaPlayer is shared by playSound and
 * stopSound.
 */
package com.talrator.freegames;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import com.talrator.freegames.config.ApiUrls;
import com.talrator.freegames.config.LegacyUrls;
import com.talrator.freegames.model.SoundConfig;
import com.talrator.freegames.model.UserInfo;
import com.talrator.freegames.socket.EventListener;
import com.talrator.freegames.socket.SocketClient;
import com.talrator.freegames.socket.SocketMessage;

import app.network.request.CacheMode;
import app.network.request.CachedRequest;
import app.network.request.DownloadListener;
import app.network.request.Predicate;

import java.io.File;
import java.io.IOException;

public class AppSession {
    /**
     * Holds the current player; playSound replaces it after stopping any sound still playing.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Does nothing when no client exists, and any error while disconnecting is only printed.
     */
    public static void disconnectSocket(){
        try {
            if(SocketClient.current()!=null){
                SocketClient.current().disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays only a file that was already in the cache, and only when play is true. applyGameConfig
     * always passes false, so its calls only download the files.
     */
    private static void downloadAndPlay(String url, final boolean play){
        CachedRequest dRequest=new CachedRequest(AppHelper.getAppContext(), CacheMode.DOWNLOAD);
        dRequest.downloadFile(url,url, new DownloadListener() {
            @Override
            public void onProgress(int progress, long totalSize, long downloadedSize) {
                Log.d("KESTREL", "progress: "+downloadedSize);
            }

            @Override
            public void onComplete(File file, boolean fromCache) {
                Log.d("KESTREL", "finishDownload: "+fromCache);

                if(fromCache && play)
                    playSound(file.getPath());
            }
        });

    }

    private static void downloadFile(String url){
        CachedRequest dRequest=new CachedRequest(AppHelper.getAppContext(), CacheMode.DOWNLOAD);
        dRequest.downloadFile(url,url, new DownloadListener() {
            @Override
            public void onProgress(int progress, long totalSize, long downloadedSize) {
                Log.d("KESTREL", "progress: "+downloadedSize);
            }

            @Override
            public void onComplete(File file, boolean fromCache) {
                Log.d("KESTREL", "finishDownload: "+fromCache);
            }
        });

    }

    /**
     * False when no socket client has been created.
     */
    public static boolean isConnected() {
        if(SocketClient.current()!=null){
            return SocketClient.current().isConnected();
        }
        return false;
    }

    /**
     * SOFT_CACHE mode is passed to CachedRequest for this fetch; request errors are printed, not
     * thrown.
     */
    public static void loadGameConfig(){
        try {
            CachedRequest cachedRequest=new CachedRequest(AppHelper.getAppContext(), CacheMode.SOFT_CACHE);

            cachedRequest.withConverter(SoundConfig[].class, new Predicate<SoundConfig[]>() {
                @Override
                public boolean test(SoundConfig[] data) {
                    Log.d("NumberWarsUtil", "onData: ");

                    // An empty array passes null, so no files are fetched, but the socket still
                    // connects.
                    applyGameConfig(data.length>0 ? data[0] : null);

                    return false;
                }
            });
            cachedRequest.load(LegacyUrls.assetsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * prepare runs synchronously, so the file is read before start.
     */
    private static void playSound(String path) {
        stopSound();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The socket connects whether or not a config was given; its token comes from the stored user.
     */
    public static void applyGameConfig(SoundConfig soundConfig) {
        Log.d("NumberWarsUtil", "setGameConfig: "+(soundConfig==null));

        // The eight sound files go through downloadAndPlay with play false, and the six JSON files
        // only through downloadFile.
        if(soundConfig!=null){
            downloadAndPlay(soundConfig.getStartMp3(), false);
            downloadAndPlay(soundConfig.getConnectedMp3(), false);
            downloadAndPlay(soundConfig.getLoseMp3(), false);
            downloadAndPlay(soundConfig.getWinMp3(), false);
            downloadAndPlay(soundConfig.getUpMp3(), false);
            downloadAndPlay(soundConfig.getDownMp3(), false);
            downloadAndPlay(soundConfig.getAlarmMp3(), false);
            downloadAndPlay(soundConfig.getDonate(), false);

            downloadFile(soundConfig.getAlarmJson());
            downloadFile(soundConfig.getDownJson());
            downloadFile(soundConfig.getLoseJson());
            downloadFile(soundConfig.getUpJson());
            downloadFile(soundConfig.getWaitJson());
            downloadFile(soundConfig.getWinJson());
        }

        Log.d("NumberWarsUtil", "setGameConfig: ");
        SocketClient socketClient=SocketClient.getOrCreate(ApiUrls.siteUrl, AppHelper.getUser().getToken(), AppHelper.getMainActivity(), AppHelper.getAppContext());

        socketClient.addListener(new SocketClient.ConnectionListener() {
            @Override
            public void onDisconnected() {
                Log.d("NumberWarsUtil", "onDisconnectServer: ");
            }

            @Override
            public void onReady(String sessionId) {
                Log.d("NumberWarsUtil", "onReady: ");

            }

            @Override
            public void onConnected() {
                Log.d("NumberWarsUtil", "onConnectionServer: ");

                // The message listener is set only after the connection is up.
                SocketClient.current().setMessageListener(new EventListener() {

                    @Override
                    public void onMessage(SocketMessage message) {
                        try {
                            Toast.makeText(AppHelper.getAppContext(), message.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onUserUpdate(UserInfo userInfo){
                        Log.d("NumberWarsUtil", "userUpdate: ");
                        // Only gold, tip and key are copied, into the user already stored; the
                        // update is ignored when either user is null.
                        if(userInfo!=null){
                            try {
                                if(AppHelper.getUser()!=null){
                                    AppHelper.getUser().setGold(userInfo.getGold());
                                    AppHelper.getUser().setTip(userInfo.getTip());
                                    AppHelper.getUser().setKey(userInfo.getKey());

                                    AppHelper.getMainActivity().getNumberWarsManager().notifyListener();

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onGoldUpdate(int gold) {
                        Log.d("NumberWarsUtil", "ggUpdate: userUpdate "+gold);

                        try {
                            // Wrapped so a missing main activity or gold manager only logs
                            // instead of breaking the socket callback.
                            AppHelper.updateGold(gold);
                            AppHelper.getMainActivity().getNumberWarsManager().notifyListener();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
        socketClient.connect();
    }

    public static void stopSound() {
        // A player that has finished is no longer playing, so it stays set and playSound simply
        // replaces it.
        if(mediaPlayer!=null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            mediaPlayer=null;
        }
    }
}
