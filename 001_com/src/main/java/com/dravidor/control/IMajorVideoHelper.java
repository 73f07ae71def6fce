package com.dravidor.control;

import android.content.Context;

import java.util.Map;

import vod.sdk.VodPlayer;

/**
 * Base of the video helpers: one video-service player for one video number, and the callback
 * that hears about its playback. The main video and each side camera have one helper each.
 */
public abstract class IMajorVideoHelper {

    protected final String TAG = getClass().getSimpleName();
    protected VodPlayer player;
    protected IPlayCallback iPlayCallback;
    /**
     * Sound on; the helpers apply it as volume 0.5 or 0.
     */
    protected boolean enableVolume = true;
    /**
     * The video number being played, also the log tag of the sync messages.
     */
    protected String videoId;

    public interface IPlayCallback {
        void startPlay();

        void endPlay();

        void updatePlay(long position, long duration);

        void updateBuffer(int percent);

        boolean hasFocused();

        void onError();

        void clearLoading();

        /**
         * @param definitions name to code, in the service's order
         * @param currentDefinition the code now playing
         */
        void onReceiveDefinition(Map<String, Integer> definitions, int currentDefinition);
    }

    /**
     * Creates the player and asks the video service for the video number's default definition;
     * the player prepares itself once the answer arrives on the main looper, so listeners set
     * right after this call are in time.
     */
    protected void initPlayInfo(Context ctx, String filePath) {
        videoId = filePath;
        player = new VodPlayer(ctx);
        player.setVideoNo(filePath, 0);
    }

    public void setPlayCallback(IPlayCallback cb) {
        iPlayCallback = cb;
    }

    /**
     * Switches to the definition with this code; the player reloads it and goes back to the
     * current position.
     */
    public void changeDefinition(String des, int code) {
        if (player != null) {
            player.changeDefinition(code);
        }
    }

    public abstract void manageSound(boolean on);

    public abstract boolean isSoundOn();

    public abstract void onDestroy();

    public abstract boolean play();

    public abstract boolean isPlaying();

    public abstract boolean isPrepared();

    public abstract void startPlay();

    public abstract void pausePlay();

    public abstract long getCurrentProgress();

    public abstract long getDuration();

    public abstract void seekTo(int ms);

    /**
     * The main video's progress in ms, for helpers that follow it; the main video ignores it.
     */
    public void updateProgress(long mainProgress) {
    }

    /**
     * Where this video starts on the main video's timeline, in seconds; the main video ignores it.
     */
    public void setStartTime(long seconds) {
    }

    /**
     * Whether the main video plays, for helpers that follow it; the main video ignores it.
     */
    public void initPlayState(boolean isPlaying) {
    }
}
