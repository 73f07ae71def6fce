/*
 * Keeps a secondary MediaPlayer, drawn on a TextureView, in step with a main video whose time
 * arrives through updateProgress and whose start offset arrives through setStartTime. The player
 * gets its surface and listeners once the texture is available; onPrepared then calls play(),
 * which starts a Timer. Every 100 ms that Timer posts a progress message to the handler, and every
 * 2000 ms it posts asyncPlay. asyncPlay compares the player's position with the main video's time
 * minus the start offset, then seeks, pauses for a while or waits. The seekComplete flag gates
 * every sync step, so only one seek or timed pause runs at a time.
 */
package com.dravidor.control;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;

import com.telmetor.bnf.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class TextureVideoHelper extends IMajorVideoHelper {

    /**
     * Period in milliseconds, and also the first delay, of the sync task that scheduleVideoAsync
     * adds to the Timer.
     */
    protected static final int SYNC_DURATION = 2000;
    private MyListener myListener;
    private Timer mTimer = null;
    /**
     * Set only by onPrepared; play, startPlay, doSeek and the timer tick all do nothing until it
     * is true.
     */
    private AtomicBoolean prepared = new AtomicBoolean(false);
    /**
     * Set when the surface is destroyed and cleared when a new one arrives; asyncPlay skips
     * syncing while it is set.
     */
    private AtomicBoolean mRunningOnBackground = new AtomicBoolean(false);
    private AtomicBoolean isDestroyed = new AtomicBoolean(false);
    private Surface mSurface;

    /**
     * Built with the no-argument constructor, so it runs on the constructing thread's Looper; the
     * Timer threads post here so that progress reports and sync steps run on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Code 10000 is the progress tick sent by the Timer and by startPlay; it reports only
            // while the player is actually playing.
            if (msg.what == 10000) {
                if (player != null) {
                    if (player.isPlaying()) {
                        int current = player.getCurrentPosition();
                        int duration = player.getDuration();
                        if (iPlayCallback != null) {
                            iPlayCallback.updatePlay(current, duration);
                        }
                    }
                }
            }
        }
    };

    /**
     * Tells onSeekComplete whether the finished seek came from doSeek, which needs offset
     * correction, or from the public seekTo, which needs none.
     */
    private AtomicBoolean mFromSyncSeek = new AtomicBoolean(false);
    private AtomicBoolean mMainVideoPaused = new AtomicBoolean(false);

    /**
     * Main-video time, in ms, at which this video's position zero lies; below zero means not yet
     * known, and sync then only holds the player near its start.
     */
    private long startTime = -1;

    /**
     * Latest main-video time in ms; current minus startTime is the position this player should be
     * at.
     */
    private long current = 0;

    /**
     * False while a seek or timed pause is in flight; syncWithMainVideo and seekTo do nothing
     * until it turns true again.
     */
    private AtomicBoolean seekComplete = new AtomicBoolean(true);

    /**
     * Amount taken off a post-seek pause, set again to 100 or 200 after each such pause depending
     * on whether the player was still ahead.
     */
    private int PAUSE_DELAY_DURATION = 200;

    private int bufferPercent = 0;

    private long lastPlayPos = 0;

    /**
     * Target of the last sync seek; a player that is behind is not sent to a new seek while this
     * target is already past the place it would seek to.
     */
    private int tartSeekPos = 0;

    /**
     * Set when the player is held paused because startTime was unknown; the next sync with a known
     * startTime resumes it through awake.
     */
    private AtomicBoolean mIsPaused = new AtomicBoolean(false);

    /**
     * Lead in ms added to a sync seek target; it stands for how far the main video moved during
     * the last seek, which onSeekComplete measures.
     */
    private long seekDelta = 100;

    /**
     * Main-video time when the last sync seek started, used to measure seekDelta.
     */
    private long lastSeekTime = 0;

    public TextureVideoHelper(TextureView surfaceView, Context mContext, String filePath, boolean isSound) {
        this.enableVolume = isSound;
        initParamOfFirstLanch(surfaceView);
        initPlayInfo(mContext, filePath);
    }

    public TextureVideoHelper(TextureView surfaceView, Context mContext, String filePath) {
        this(surfaceView, mContext, filePath, true);
    }

    @Override
    public void manageSound(boolean soundOn) {
        if (player != null) {
            this.enableVolume = soundOn;
            if (this.enableVolume) {
                player.setVolume(0.5f, 0.5f);
            } else {
                player.setVolume(0f, 0f);
            }
        }
    }

    /**
     * Only registers callbacks; the player is wired to the surface and to MyListener when the
     * texture becomes available, not here.
     */
    private void initParamOfFirstLanch(TextureView surfaceView) {
        myListener = new MyListener();
        surfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // The texture is the same, so the surface given when it became available stays.
                if (player != null && mSurface == null)
                    player.setSurface(mSurface = new Surface(surface));
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Utils.Log(TAG, "surface destroyed!!!!!!!!!!");
                // After onDestroy the player is released, so pause is called only while the helper
                // is still live.
                if (!isDestroyed.get()) {
                    mRunningOnBackground.set(true);
                    player.pause();
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                try {
                    Utils.Log(videoId, "prepare surface");
                    if (mRunningOnBackground.get()) {
                        mRunningOnBackground.set(false);
                    }
                    isDestroyed.set(false);
                    // A new texture replaces the old surface, and the sound setting is applied
                    // again for this player.
                    player.setSurface(mSurface = new Surface(surface));
                    manageSound(enableVolume);
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setOnBufferingUpdateListener(myListener);
                    player.setOnPreparedListener(myListener);
                    player.setOnCompletionListener(myListener);
                    player.setOnSeekCompleteListener(myListener);
                    player.setOnErrorListener(myListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void stopPlayer() {
        if (player != null) {
            player.stop();
            player.reset();
        }
    }

    /**
     * Cancelling the Timer and clearing the handler first keeps queued ticks and delayed resumes
     * from touching the player after it is stopped and released.
     */
    @Override
    public void onDestroy() {
        try {
            isDestroyed.set(true);
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = null;
            mHandler.removeCallbacksAndMessages(null);
            stopPlayer();
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean play() {
        // Refuses to start while the main video is paused, so onPrepared does not start playback
        // that the main video has not started.
        if (prepared.get() && !mMainVideoPaused.get()) {
            player.start();
            if (iPlayCallback != null) {
                iPlayCallback.startPlay();
            }
            startTimer();
            return true;
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return prepared.get();
    }

    @Override
    public void startPlay() {
        // Unlike play(), this clears the main-paused flag. An unprepared player starts from
        // onPrepared instead, through play().
        mMainVideoPaused.set(false);
        if (player != null && isPrepared()) {
            player.start();
            mHandler.sendEmptyMessage(10000);
            startTimer();
        }
    }

    @Override
    public long getCurrentProgress() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public void pausePlay() {
        mMainVideoPaused.set(true);
        if (player != null) {
            if (iPlayCallback != null) {
                iPlayCallback.clearLoading();
            }
            player.pause();
            if (mTimer != null) {
                mTimer.cancel();
            }
        }
    }

    @Override
    public void seekTo(int ms) {
        if (startTime >= 0 && !isDestroyed.get() && seekComplete.get()) {
            // The given ms is main-video time; the offset is taken off, so with startTime 60000 a
            // call with 65000 seeks the player to 5000. As a non-sync seek it finishes without
            // offset correction.
            int value = (int) (ms - startTime);
            if (player != null && isPrepared()) {
                Utils.Log(videoId, "doseeking>>>>>>>>>" + value);
                asyncSeek(value, false);
            }
        }
    }

    @Override
    public boolean isSoundOn() {
        return enableVolume;
    }

    private void startTimer() {
        // A cancelled Timer cannot be scheduled again, so each start cancels the old one and
        // builds a new one.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask mTt = new TimerTask() {

            @Override
            public void run() {
                if (isPrepared()) {
                    mHandler.sendEmptyMessage(10000);
                }
            }
        };
        // Ticks start at once and repeat every 100 ms.
        mTimer.schedule(mTt, 0, 100);
        scheduleVideoAsync();
    }

    /**
     * Needs mTimer to exist already, so it is called only from startTimer after the new Timer is
     * built.
     */
    protected void scheduleVideoAsync() {
        TimerTask mTt = new TimerTask() {

            @Override
            public void run() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        asyncPlay();
                    }
                });
            }
        };
        // Runs on the Timer thread, but asyncPlay runs on the handler thread through post.
        mTimer.schedule(mTt, SYNC_DURATION, SYNC_DURATION);
    }

    public synchronized void asyncPlay() {
        // Skips sync while no surface is shown, since the player was paused when the surface was
        // destroyed.
        if (mRunningOnBackground.get()) {
            return;
        }
        try {
            if (isPrepared()) {
                syncWithMainVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateProgress(long millis) {
        current = millis;
    }

    @Override
    public void setStartTime(long time) {
        // Scales the value by 1000, so 60 gives a start offset of 60000 ms.
        startTime = time * 1000;
    }

    @Override
    public void initPlayState(boolean isPlay) {
        mMainVideoPaused.set(!isPlay);
    }

    // Keeps this player's position in step with the main video's progress.
    private synchronized void syncWithMainVideo() {
        // Runs on the handler thread every SYNC_DURATION ms; each call ends in at most one action:
        // pause, hold, resume, seek or wait.
        if (isDestroyed.get()) {
            return;
        }
        if (mMainVideoPaused.get()) {
            pausePlay();
        } else {
            long currentPlayPos = player.getCurrentPosition();
            // Start offset unknown: once the player passes 1000 ms it is paused one time and held
            // until startTime is set.
            if (startTime < 0) {
                if (currentPlayPos > 1000 && !mIsPaused.get()) {
                    Utils.Log(videoId, "buffering:" + bufferPercent + "---now:" + currentPlayPos);
                    mIsPaused.set(true);
                    player.pause();
                    Utils.Log(videoId, "pause");
                }
                return;
            }
            if (!seekComplete.get()) {
                return;
            }
            if (mIsPaused.get()) {
                // Resumes the held player after a delay of its lead over the target; seekComplete
                // stays false until then.
                Utils.Log(videoId, "awaking after:" + (currentPlayPos - current + startTime));
                awake(currentPlayPos, current - startTime);
                return;
            }
            // For example, current 65000 and startTime 60000 give to = 5000; percent only feeds
            // the log line.
            long to = (current - startTime);
            long duration = player.getDuration();
            if (duration == 0) {
                return;
            }

            int percent = (int) (to * 100 / duration);
            Utils.Log(videoId, "cur:" + currentPlayPos + "__to:" + to + "_ lastpos:" + tartSeekPos + "___" + bufferPercent + "/" + percent);
            // Drift under 100 ms is ignored, as is a target past the video's end.
            if (to < duration && Math.abs(currentPlayPos - to) >= 100) {
                if (currentPlayPos > to) {
                    // Ahead by 5000 ms or more, seek back; ahead by less, for example at 8000
                    // against 5000, pause for the 3000 ms lead instead.
                    if (currentPlayPos >= to + 5000) {
                        lastPlayPos = currentPlayPos;
                        doSeek(to);
                    } else {
                        Utils.Log(videoId, "make a waiting..........." + (currentPlayPos - to));
                        makeAWait(currentPlayPos, to);
                    }
                } else if (tartSeekPos < to + 1000 + seekDelta) {
                    // A position that moved under 2000 ms since the last check counts as stalled,
                    // so the target gets 5000 ms more.
                    if (Math.abs(currentPlayPos - lastPlayPos) < 2000) {
                        to += 5000;
                    }
                    lastPlayPos = currentPlayPos;
                    doSeek(to);
                }

            }
        }
    }

    /**
     * The target is placed ahead of the main video by seekDelta plus 1000 ms, since the main video
     * keeps moving while the seek runs. With to 5000 and seekDelta 100 the seek goes to 6100.
     * seekDelta is capped at 5000 and then zeroed, so onSeekComplete measures it again.
     */
    public void doSeek(long to) {
        if (mMainVideoPaused.get() || !isPrepared()) {
            return;
        }
        if (seekDelta >= 5000) {
            seekDelta = 5000;
        }
        tartSeekPos = (int) (to + seekDelta + 1000);
        Utils.Log(videoId, "-----------------seek to:" + tartSeekPos);
        asyncSeek(tartSeekPos, true);
        seekDelta = 0;
        lastSeekTime = current;
    }

    /**
     * Clears seekComplete before seeking; MyListener.onSeekComplete sets it again, at once or
     * after a corrective pause.
     */
    private synchronized void asyncSeek(int time, boolean fromSyncSeek) {
        seekComplete.set(false);
        mFromSyncSeek.set(fromSyncSeek);
        Utils.Log(videoId, "=====================>execute seeking:" + time);
        player.seekTo(time);
    }

    /**
     * Delay is the player's lead over the target; it is used only on the hold set while startTime
     * was unknown.
     */
    private void awake(long currentPlayPos, long to) {
        seekComplete.set(false);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!mMainVideoPaused.get()) {
                    player.start();
                }
                mIsPaused.set(false);
                seekComplete.set(true);
            }
        }, currentPlayPos - to);
    }

    /**
     * Pauses now and restarts after the lead time, unless the main video has paused meanwhile;
     * sync steps are blocked in between.
     */
    private void makeAWait(long currentPlayPos, long to) {
        seekComplete.set(false);
        player.pause();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!mMainVideoPaused.get()) {
                    player.start();
                }
                seekComplete.set(true);
            }
        }, currentPlayPos - to);
    }

    /**
     * Handles every player callback set in onSurfaceTextureAvailable; only prepare and seek
     * completion drive playback.
     */
    class MyListener implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

        private MyListener() {
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Utils.Log("error", "what= " + what + "extra= " + extra);
            // Returning false leaves the error unhandled, so MediaPlayer goes on to its completion
            // callback.
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // play() may still refuse here if the main video is paused; startPlay starts it later.
            prepared.set(true);
            Utils.Log(videoId, "prepare to play : " + player.getDuration());
            play();
            Utils.Log(videoId, "get play definition : " + player.getDefinitionCode());
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercent = percent;
        }

        @Override
        public void onSeekComplete(final MediaPlayer mp) {
            // A seekTo seek or a seek before any main-video time needs no correction and is marked
            // complete at once. With startTime below zero the method returns without marking it.
            if (!mFromSyncSeek.get()) {
                seekComplete.set(true);
                return;
            }

            if (startTime < 0) {
                return;
            }

            if (current == 0) {
                seekComplete.set(true);
                return;
            }

            final long curTime = current;

            // seekDelta is zero only just after doSeek, so this takes how far the main video moved
            // during the seek, as the lead for the next seek.
            if (seekDelta == 0) {
                seekDelta = curTime - lastSeekTime;
            }

            // Positive means the player landed ahead: for example it is at 6100 while the main
            // video is at 65800 - 60000 = 5800, which gives an offset of 300.
            long offset = mp.getCurrentPosition() - (curTime - startTime);

            Utils.Log(videoId, "seek:" + seekDelta);
            Utils.Log(videoId, "now:" + mp.getCurrentPosition() + "--" + (curTime - startTime) + "--offset:" + offset);
            if (offset > 100) {
                mp.pause();
                // The pause is the lead less PAUSE_DELAY_DURATION, never below zero; an offset of
                // 300 with a value of 200 pauses for 100 ms.
                final long pause = offset > PAUSE_DELAY_DURATION ? (offset - PAUSE_DELAY_DURATION) : 0;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        seekComplete.set(true);
                        if (!isDestroyed.get() && player != null && !mMainVideoPaused.get()) {
                            try {
                                Utils.Log(videoId, "pause for:" + pause + " actually : " + (current - curTime));
                                mp.start();
                                long videoTime = current - startTime;
                                // Still ahead by over 100 ms after the pause means the next pause
                                // should be cut less, so the amount drops to 100; otherwise it
                                // returns to 200.
                                if (mp.getCurrentPosition() - videoTime > 100) {
                                    PAUSE_DELAY_DURATION = 100;
                                } else {
                                    PAUSE_DELAY_DURATION = 200;
                                }
                                Utils.Log(videoId, "after pause cur:" + mp.getCurrentPosition() + "--" + videoTime);
                                Utils.Log(videoId, "============================" + PAUSE_DELAY_DURATION);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Utils.Log(videoId, "seek error!!!!!!");
                            }
                        }
                    }
                }, pause);
            } else {
                seekComplete.set(true);
            }
        }
    }
}
