/*
 * Drives the main video's VodPlayer. The constructor connects one listener object to the player's
 * prepare, completion, error, buffering and definition events, and to the TextureView's surface
 * events. Once prepared, it calls play unless pausePlay came first. play starts the player,
 * restarts the main-looper tick and calls the callback's startPlay. The tick reports position and
 * duration every TICK ms while playing. Completion, errors, onDestroy, pausePlay and a definition
 * switch stop the tick. The prepared flag gates every player query, so before preparation the
 * position and duration read as 0 and seeks are dropped.
 */
package com.dravidor.control;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.telmetor.bnf.utils.Utils;

import java.util.Map;

import vod.sdk.VodPlayer;

/**
 * Plays the main video on the main card's TextureView. It starts by itself once prepared (unless
 * paused before), reports the position every 100 ms while playing, the buffer, the end, errors
 * and the definitions the service offers.
 */
public class MajorTextureVideoHelper extends IMajorVideoHelper {

    private static final int TICK = 100;
    /**
     * Set only in onPrepared. Errors, onDestroy and changeDefinition clear it, so play, seekTo and
     * the getters do nothing until the next prepare.
     */
    private boolean prepared = false;
    /**
     * Paused by the screen; a later prepare (first load or a definition switch) then does not start.
     */
    private boolean paused = false;
    /**
     * Bound to the main looper, so tick reports reach the callback on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && iPlayCallback != null) {
                iPlayCallback.updatePlay(player.getCurrentPosition(), player.getDuration());
            }
            // Reposts itself whether or not the player is playing. Only stopTimer ends the loop,
            // which is why each path that stops playback calls it.
            mHandler.postDelayed(this, TICK);
        }
    };

    public MajorTextureVideoHelper(TextureView textureView, Context ctx, String videono) {
        initPlayInfo(ctx, videono);
        MyListener listener = new MyListener();
        player.setOnPreparedListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
        player.setOnBufferingUpdateListener(listener);
        player.setOnDefinitionListener(listener);
        textureView.setSurfaceTextureListener(listener);
        // If the texture already exists, its available callback has already passed, so the surface
        // is attached here. Otherwise onSurfaceTextureAvailable attaches it later.
        if (textureView.isAvailable()) {
            player.setSurface(new Surface(textureView.getSurfaceTexture()));
        }
    }

    @Override
    public void manageSound(boolean on) {
        // Stored even while there is no player, so onPrepared can apply it later.
        enableVolume = on;
        if (player != null) {
            player.setVolume(on ? 0.5f : 0f, on ? 0.5f : 0f);
        }
    }

    @Override
    public boolean isSoundOn() {
        return enableVolume;
    }

    @Override
    public void onDestroy() {
        stopTimer();
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean play() {
        if (prepared && player != null) {
            player.start();
            // Drops any pending tick first, so repeated play calls never run two tick loops at
            // once.
            stopTimer();
            mHandler.post(mTick);
            if (iPlayCallback != null) {
                iPlayCallback.startPlay();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        return prepared && player != null && player.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void startPlay() {
        // Clearing paused before play means that if play fails now because the player is not
        // prepared, onPrepared will still start it later.
        paused = false;
        play();
    }

    @Override
    public void pausePlay() {
        // Set before the playing check, so a prepare that is still pending will not start playback
        // by itself.
        paused = true;
        stopTimer();
        if (isPlaying()) {
            player.pause();
        }
        if (iPlayCallback != null) {
            iPlayCallback.clearLoading();
        }
    }

    @Override
    public long getCurrentProgress() {
        return prepared && player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return prepared && player != null ? player.getDuration() : 0;
    }

    @Override
    public void seekTo(int ms) {
        if (prepared && player != null) {
            player.seekTo(ms);
        }
    }

    /**
     * The player reloads; until it is prepared again it reports nothing, then it plays on from
     * the same position and calls startPlay again. A code the player does not offer changes nothing.
     */
    @Override
    public void changeDefinition(String des, int code) {
        // getDefinitions maps names to codes, and the code is checked against the values. For
        // example, a map of {HD=2} accepts 2 and ignores 3.
        if (player == null || !player.getDefinitions().containsValue(code)) {
            return;
        }
        // Cleared before the switch so the tick and the getters stay silent while the player
        // reloads; onPrepared sets it again.
        prepared = false;
        stopTimer();
        super.changeDefinition(des, code);
    }

    private void stopTimer() {
        mHandler.removeCallbacks(mTick);
    }

    private class MyListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, VodPlayer.OnDefinitionListener,
            TextureView.SurfaceTextureListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            prepared = true;
            // Puts the stored volume on the freshly prepared player, including after a definition
            // switch.
            manageSound(enableVolume);
            // A definition switch also ends here, so playback resumes after switching unless the
            // screen paused it.
            if (!paused) {
                play();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            stopTimer();
            if (iPlayCallback != null) {
                iPlayCallback.endPlay();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Utils.Log(TAG, videoId + " error what=" + what + " extra=" + extra);
            prepared = false;
            stopTimer();
            if (iPlayCallback != null) {
                iPlayCallback.onError();
            }
            // Returns true to tell the player the error was handled here.
            return true;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (iPlayCallback != null) {
                iPlayCallback.updateBuffer(percent);
            }
        }

        @Override
        public void onDefinitions(Map<String, Integer> definitions) {
            if (iPlayCallback != null && player != null) {
                // The current code is read from the player at this moment, so the callback can
                // mark which of the offered definitions is playing.
                iPlayCallback.onReceiveDefinition(definitions, player.getDefinitionCode());
            }
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The player is null after onDestroy, so a late surface is ignored.
            if (player != null) {
                player.setSurface(new Surface(surface));
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (player != null) {
                // Stops rendering into a texture that is going away. Returning true lets the
                // TextureView release the SurfaceTexture itself.
                player.setSurface(null);
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }
}
