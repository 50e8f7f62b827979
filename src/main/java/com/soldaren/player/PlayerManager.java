package com.soldaren.player;

import com.soldaren.base.bean.RingCacheData;
import com.soldaren.util.FileUtils;
import com.soldaren.util.PlayerServiceHolder;

import java.util.ArrayList;

public class PlayerManager {
    private final static String TAG = "PlayerManager";
    private MediaPlayerWrapper mediaPlayer = new MediaPlayerWrapper();
    private AudioTrackPlayer audioPlayer = new AudioTrackPlayer();
    private final ArrayList<PlayerNotifier.PcmListener> pcmListeners = new ArrayList<>();


    private PlayerManager() {

    }

    public static PlayerManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class creates the instance on the first getInstance() call. Class initialisation
     * makes that thread-safe.
     */
    private static class SingletonHolder {
        public static PlayerManager INSTANCE = new PlayerManager();
    }

    /**
     * Each player is stopped before release. The fields are kept, so the getters return these same
     * objects afterwards.
     */
    public void release() {

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
        }
    }

    public PlayerBase getAudioPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new AudioTrackPlayer();
        }
        return audioPlayer;
    }

    public PlayerBase getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayerWrapper();
        }
        return mediaPlayer;
    }

    /**
     * Listeners for the PCM blocks of the playing ring. Neither player held here hands its decoded
     * PCM out, so no block reaches them yet.
     */
    public void registerPcmListener(PlayerNotifier.PcmListener listener) {
        if (!pcmListeners.contains(listener)) {
            pcmListeners.add(listener);
        }
    }

    public void unregisterPcmListener(PlayerNotifier.PcmListener listener) {
        pcmListeners.remove(listener);
    }

    /**
     * Samples per PCM block sent to the listeners: 0 while no player sends blocks.
     */
    public int getChunkSize() {
        return 0;
    }

    /**
     * Duration in ms of the player in use: the audio player unless it is stopped.
     */
    public int getDuration() {
        PlayerBase player = getAudioPlayer().isStopped() ? getMediaPlayer() : getAudioPlayer();
        return player.getDuration();
    }

    /**
     * Cache file of the ring the player service is on, null without one.
     */
    public String getFilePath() {
        PlayerService service = PlayerServiceHolder.getInstance().getPlayerService();
        RingCacheData cache = service != null ? service.getCurrentCache() : null;
        return cache != null ? cache.getSongPath() : null;
    }

    /**
     * That ring's cache file in format ext: the cache names a ring's formats by extension.
     */
    public String getSourcePath(String ext) {
        String path = getFilePath();
        return path != null ? FileUtils.removeExtension(path) + "." + ext : null;
    }
}
