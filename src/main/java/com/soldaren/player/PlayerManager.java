package com.soldaren.player;

public class PlayerManager {
    private final static String TAG = "PlayerManager";
    private MediaPlayerWrapper mediaPlayer = new MediaPlayerWrapper();
    private AudioTrackPlayer audioPlayer = new AudioTrackPlayer();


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
}
