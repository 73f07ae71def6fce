/*
 * Drives the on-screen controls of a video player: the top and bottom bars, the seek bar, a
 * resolution selector, a login prompt card and a chat box that sends danmaku comments. View clicks
 * and seek-bar events go to an IMajorVideoHelper for playback and to the IPlayController host for
 * anything the controller does not own, such as hide timers, definition changes, login and fling
 * handling. Shared flags coordinate the parts: mAnimating lets only one panel animation run at a
 * time, and mCanPerformEvent gates every click except back, as well as gesture seeks.
 * mIsOnTouchMode keeps updateProgress from moving the bar during a drag, and mPauseByDanmu lets
 * closing the chat resume playback. A typed comment is only stored by sendDanmu; play() posts it,
 * and manageEditContent(false) calls play() when the chat had paused playback.
 */
package com.dravidor.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.activity.DanmukuFlameHelper;
import com.dravidor.control.IMajorVideoHelper;
import com.dravidor.model.MessageModel;
import com.dravidor.utils.AnimatorUtil;
import com.dravidor.utils.UmengUtils;
import com.dravidor.utils.UserUtil;
import com.dravidor.views.CustomSeekBar;
import com.dravidor.views.FavorList;
import com.dravidor.views.ResolutionSelector;
import com.dravidor.views.TouchableProgress;
import com.dravidor.views.vote.AnimatorHelper;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.PlayerUtil;
import com.telmetor.bnf.utils.SoftInputUtil;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.SysUtil;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import master.flame.danmaku.ui.widget.DanmakuView;

public class PlayController implements View.OnClickListener {
    /**
     * Length in milliseconds of the selector fades, login card swaps and tool bar fades; the chat
     * panel animations keep their resource or hard-coded durations.
     */
    private static final int DURATION = 300;
    /**
     * While true, updateProgress leaves the seek bar and time label alone, so playback ticks don't
     * overwrite a drag or a gesture seek. It is set by the seek bar listener and by
     * manageProgress.
     */
    private AtomicBoolean mIsOnTouchMode = new AtomicBoolean(false);
    /**
     * Marks that playback was paused to open the chat panel, so hiding the panel resumes it. A
     * manual play/pause click clears it.
     */
    private AtomicBoolean mPauseByDanmu = new AtomicBoolean(false);
    /**
     * One lock shared by the resolution selector, login card and chat panel animations. A request
     * made while any of them runs is dropped, not queued, and the flag is released in that
     * animation's end callback.
     */
    private AtomicBoolean mAnimating = new AtomicBoolean(false);
    /**
     * Changed only through updateState. While false, onClick ignores everything but the back
     * button, and manageProgress and cancelSeek do nothing.
     */
    private AtomicBoolean mCanPerformEvent = new AtomicBoolean(false);

    private TextView mTitle;
    private View mSetting;
    private View mZoom;
    private View mBack;

    private TextView videoDuration;
    private View mTalk;
    private TextView playDuration;
    private CustomSeekBar skbProgress;
    private ImageView mPlay;
    private ImageView mDanmu;
    private ImageView mSound;
    private TouchableProgress mProgress;
    private ResolutionSelector mResolutionSelector;

    private Context mContext;
    private IMajorVideoHelper mVideoHelper;
    private ChannelDetail mChannelInfo;

    private View mTopController;
    private View mBottomController;

    private IPlayController iPlayController;

    private FavorList mFavorList;

    private View mOperationBottom;
    private View mOperationLogin;
    private View mLoginCancel;
    private View mLoginConfirm;
    private View mLoginLogo;
    private View mLoginTxt;

    private DanmakuView mDanmuView;
    private DanmukuFlameHelper mDanmuHelper;

    private View mChatLayout;
    private EditText mChatContent;
    private View mChatSend;
    /**
     * Comment typed in the chat box, held until play() adds and sends it and then clears it.
     */
    private String mDanmuContent;

    private MessageHelper mMessageHelper;

    /**
     * Offset applied by moveViewUp, kept so moveViewDown slides the panel back by the same amount.
     */
    private float distance = 0;
    /**
     * Last keyboard-height estimate seen by the layout listener; the listener reacts only when the
     * estimate changes, because global layout callbacks fire far more often than the keyboard
     * opens or closes.
     */
    private int previousHeightDifference = 0;

    /**
     * Looks up every view from mRoot, so mRoot must contain each id used here; channelInfo
     * supplies the initial title, the duration used for drag labels and the video id for message
     * fetching and analytics labels.
     */
    public PlayController(TouchableProgress progress, IMajorVideoHelper videoHelper, final View mRoot,
                          ChannelDetail channelInfo, IPlayController iPlayController) {
        mChannelInfo = channelInfo;
        mVideoHelper = videoHelper;
        mProgress = progress;

        mContext = mRoot.getContext();

        mResolutionSelector = (ResolutionSelector) mRoot.findViewById(R.id.definition_selector);

        mTopController = mRoot.findViewById(R.id.playerTopLayout);
        mBottomController = mRoot.findViewById(R.id.playerBottomLayout);

        this.iPlayController = iPlayController;

        mFavorList = (FavorList) mRoot.findViewById(R.id.favor_list);
        mFavorList.initClickEvent(new FavorList.ICartClickListener() {
            @Override
            public void onClicked() {
                if (PlayController.this.iPlayController != null) {
                    PlayController.this.iPlayController.rescheduleHideMessage();
                }
            }

            @Override
            public void hideGoods() {
                if (PlayController.this.iPlayController != null) {
                    PlayController.this.iPlayController.hideGoods();
                }
            }
        });

        mBack = mRoot.findViewById(R.id.playBack);
        mSetting = mRoot.findViewById(R.id.playSetting);
        mTitle = (TextView) mRoot.findViewById(R.id.playTitle);
        mTitle.setText(mChannelInfo.videoTitle);
        playDuration = (TextView) mRoot.findViewById(R.id.playDuration);
        videoDuration = (TextView) mRoot.findViewById(R.id.videoDuration);
        playDuration.setText(PlayerUtil.millsecondsToMinutes(0));
        videoDuration.setText(PlayerUtil.millsecondsToMinutes(0));
        mPlay = (ImageView) mRoot.findViewById(R.id.playController);
        mTalk = mRoot.findViewById(R.id.playTalk);
        mDanmu = (ImageView) mRoot.findViewById(R.id.playDanmu);
        mZoom = mRoot.findViewById(R.id.playZoom);
        mSound = (ImageView) mRoot.findViewById(R.id.playSound);
        if (Constant.DEBUG) {
            mSound.setVisibility(View.VISIBLE);
        } else {
            mSound.setVisibility(View.GONE);
        }

        mOperationBottom = mRoot.findViewById(R.id.operation_bottom);
        mOperationLogin = mRoot.findViewById(R.id.operation_login);

        mLoginCancel = mRoot.findViewById(R.id.login_cancel);
        mLoginConfirm = mRoot.findViewById(R.id.login_confirm);
        mLoginLogo = mRoot.findViewById(R.id.login_logo);
        mLoginTxt = mRoot.findViewById(R.id.login_txt);

        mDanmuView = (DanmakuView) mRoot.findViewById(R.id.danmu);
        mDanmuHelper = new DanmukuFlameHelper();
        mDanmuHelper.init(mDanmuView);

        mChatLayout = mRoot.findViewById(R.id.chat_layout);

        mChatSend = mRoot.findViewById(R.id.chat_send);
        mChatContent = (EditText) mRoot.findViewById(R.id.chat_txt);
        mChatSend.setOnClickListener(this);

        // Pushes the danmaku view and the chat panel below the status bar; nothing is adjusted
        // when the reported height is 0 or less.
        int statusBarHeight = SysUtil.getStatusBarHeight(mContext);
        if (statusBarHeight > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDanmuView.getLayoutParams();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);

            mChatLayout.setPadding(0, statusBarHeight, 0, 0);
        }

        mChatContent.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // The keyboard's send action behaves like the send button; returning false leaves
                // the event unconsumed for the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendDanmu();
                }
                return false;
            }
        });
        // Each response from the message helper is imported into the danmaku view. fetchMessage(0)
        // loads comments from the start of the video, and seekDanmu refetches from a new position.
        mMessageHelper = MessageHelper.getInstance(mRoot.getContext(), mChannelInfo.videoid, new MessageHelper.IMessageDispatcher() {
            @Override
            public void dispatchResponse(MessageModel model) {
                mDanmuHelper.importDanmuMap(model);
            }
        });
        mMessageHelper.fetchMessage(0);


        skbProgress = (CustomSeekBar) mRoot.findViewById(R.id.skbProgress);
        skbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is forwarded to the host with isTouch false, including changes made
                // by updateProgress and manageProgress.
                if (PlayController.this.iPlayController != null) {
                    PlayController.this.iPlayController.onProgressChanged(seekBar, progress, fromUser, false);
                }
                // Only user drags update the label here. The formula treats duration as seconds
                // and progress as a percentage: duration 120 and progress 50 give 120*50*1000/100
                // = 60000 ms.
                if (fromUser) {
                    playDuration.setText(PlayerUtil.millsecondsToMinutes(mChannelInfo.duration * progress * 1000 / 100));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touch mode stops updateProgress from fighting the drag, and removing the hide
                // message keeps the bars on screen while the finger is down.
                mIsOnTouchMode.set(true);
                if (PlayController.this.iPlayController != null) {
                    PlayController.this.iPlayController.removeHideMessage();
                }
                UmengUtils.reportUmengEvent(mContext, "TO_PROCEED_OR_RECEDE_BY_SEEKBAR", UmengUtils.appendLabels(mChannelInfo.videoid, mChannelInfo.videoTitle));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final position is reported again with fromUser and isTouch both
                // true, which is the only call that marks a finished drag. The hide timer is then
                // restarted, and touch mode is cleared last.
                if (PlayController.this.iPlayController != null) {
                    PlayController.this.iPlayController.onProgressChanged(seekBar, seekBar.getProgress(), true, true);
                    PlayController.this.iPlayController.sendHideMessage();
                }
                mIsOnTouchMode.set(false);
            }
        });

        mBack.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mZoom.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        mTalk.setOnClickListener(this);
        mDanmu.setOnClickListener(this);
        mLoginConfirm.setOnClickListener(this);
        mLoginLogo.setOnClickListener(this);
        mLoginTxt.setOnClickListener(this);
        mLoginCancel.setOnClickListener(this);
        // The sound button gets its listener only in debug builds; otherwise it stays hidden and
        // inert.
        if (!Constant.DEBUG) {
            mSound.setVisibility(View.GONE);
        } else {
            mSound.setOnClickListener(this);
        }

        spyOnKeyboard(mRoot);
        // The seek bar starts disabled and stays so until enableSeekBar is called.
        skbProgress.setEnabled(false);
    }

    /**
     * Clears focus, calls SoftInputUtil.hideShow on the box (the same call hideKeyboard uses) and
     * asks the host to hide the tool bar. The text is only stored; play() posts it, reached
     * through manageEditContent(false) when the chat had paused playback.
     */
    private void sendDanmu() {
        String content = mChatContent.getText().toString();
        mChatContent.clearFocus();
        SoftInputUtil.hideShow(mChatContent);
        if (iPlayController != null) {
            iPlayController.hideToolsBar();
        }
        mDanmuContent = content;
    }

    /**
     * Fills the selector from map with currentDefinition marked. Picking an entry passes its key
     * and position to the host and calls updateState(false), which keeps clicks, gesture seeks and
     * flings disabled until updateState(true) is called again. Either choice or dismissal slides
     * the selector out.
     */
    public void setupResolutions(Map<String, Integer> map, int currentDefinition) {
        mResolutionSelector.fill(map, currentDefinition, new ResolutionSelector.ISelectorListener() {
            @Override
            public void onSelect(String keys, int position) {
                if (iPlayController != null) {
                    iPlayController.changeDefinition(keys, position);
                    updateState(false);
                }
                resolutionSelectorOut();
            }

            @Override
            public void dismiss() {
                resolutionSelectorOut();
            }
        });
    }

    /**
     * Fades the selector and slides it right by its own width as alpha falls: at alpha 0.25 the
     * offset is 0.75 of the width. It is set GONE only at the end, so the motion stays visible.
     */
    private void resolutionSelectorOut() {
        if (!mAnimating.get()) {
            mAnimating.set(true);
            AnimatorUtil.animFloat(DURATION, 1, 0, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float alpha = (float) valueAnimator.getAnimatedValue();
                    mResolutionSelector.setAlpha(alpha);
                    mResolutionSelector.setTranslationX((1 - alpha) * mResolutionSelector.getWidth());
                }
            }, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mResolutionSelector.setVisibility(View.GONE);
                    mAnimating.set(false);
                }
            });
        }
    }

    /**
     * Reverse of resolutionSelectorOut. The selector is made visible at alpha 0 before the
     * animation starts, so it does not show fully opaque on the first frame.
     */
    private void resolutionSelectorIn() {
        if (!mAnimating.get()) {
            mAnimating.set(true);
            mResolutionSelector.setAlpha(0);
            mResolutionSelector.setVisibility(View.VISIBLE);
            UmengUtils.reportUmengEvent(mContext, "TO_VIDEO_SETTING", UmengUtils.appendLabels(mChannelInfo.videoid, mChannelInfo.videoTitle));
            AnimatorUtil.animFloat(DURATION, 0, 1, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float alpha = (float) valueAnimator.getAnimatedValue();
                    mResolutionSelector.setAlpha(alpha);
                    mResolutionSelector.setTranslationX((1 - alpha) * mResolutionSelector.getWidth());
                }
            }, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimating.set(false);
                }
            });
        }
    }

    /**
     * Returns true when there was something to handle: a running animation, where only the lock is
     * cleared and the animation keeps going, or a visible selector, which is slid out. Returns
     * false when the selector is hidden and idle.
     */
    public boolean hideResolutionSelector() {
        boolean result = true;
        if (mAnimating.get()) {
            mAnimating.set(false);
        } else if (mResolutionSelector.getVisibility() == View.VISIBLE) {
            resolutionSelectorOut();
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Updates the button icon and the play_state tag, starts the video and the danmaku view, and
     * posts any stored comment. The comment is shown locally at once and sent with the current
     * position cast to int, then cleared so it goes out only once. The host is told last.
     */
    public void play() {
        mPlay.setImageResource(R.drawable.icon_pause);
        mPlay.setTag(R.id.play_state, true);
        mVideoHelper.startPlay();
        mDanmuHelper.onResume();
        if (StringUtils.isNotBlank(mDanmuContent)) {
            mDanmuHelper.addDanmaku(mDanmuContent, true);
            mMessageHelper.sendMessage(mDanmuContent, mChannelInfo.videoid, (int) mVideoHelper.getCurrentProgress());
            mDanmuContent = null;
            UmengUtils.reportUmengEvent(mContext, "SEND_DANMU", UmengUtils.appendLabels(mChannelInfo.videoid, mChannelInfo.videoTitle));
        }
        if (iPlayController != null) {
            iPlayController.start();
        }
    }

    /**
     * Mirror of play(). The stored comment and mPauseByDanmu are left as they are.
     */
    public void pause() {
        mPlay.setImageResource(R.drawable.icon_play);
        mPlay.setTag(R.id.play_state, false);
        mVideoHelper.pausePlay();
        mDanmuHelper.onPause();
        if (iPlayController != null) {
            iPlayController.pause();
        }
    }

    public boolean isPlaying() {
        // False when no video helper was given, instead of throwing.
        return mVideoHelper != null && mVideoHelper.isPlaying();
    }

    public void enableSeekBar() {
        if (!skbProgress.isEnabled()) {
            skbProgress.setEnabled(true);
        }
    }

    private boolean isLogin() {
        return UserUtil.isUserLogin();
    }

    /**
     * Clears any stale stored comment, optionally swaps the login card back out, shows the chat
     * panel and focuses the box. If the video is playing, the host's hide messages are cleared
     * before pausing.
     */
    public void toWriteDammu(boolean shouldHideLogin) {
        mDanmuContent = null;
        if (shouldHideLogin) {
            hideLoginTools();
        }
        mChatLayout.setVisibility(View.VISIBLE);
        mChatContent.requestFocus();
        SoftInputUtil.showSoftInput(mChatContent);
        if (mVideoHelper.isPlaying()) {
            if (iPlayController != null) {
                iPlayController.clearHideMsg();
            }
            pause();
        }
        // Set even when the video was already paused, so hiding the panel later calls play()
        // either way.
        mPauseByDanmu.set(true);
        // If hideLoginTools has just taken mAnimating, this animation is skipped. The panel is
        // still visible from the setVisibility above, and the keyboard listener may call
        // manageEditContent(true) again once the layout changes.
        manageEditContent(true);
    }

    /**
     * Swaps the bottom operation bar out with card_out and the login card in with card_in, both
     * running for DURATION. The login card becomes visible when its animation starts, and the lock
     * is released when the outgoing animation ends.
     */
    private void showLoginTools() {
        if (!mAnimating.get()) {
            mAnimating.set(true);
            Animation animIn = AnimationUtils.loadAnimation(mContext, R.anim.card_in);
            animIn.setDuration(DURATION);
            animIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mOperationLogin.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            Animation animOut = AnimationUtils.loadAnimation(mContext, R.anim.card_out);
            animOut.setDuration(DURATION);
            animOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mOperationBottom.setVisibility(View.GONE);
                    mAnimating.set(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mOperationBottom.startAnimation(animOut);
            mOperationLogin.startAnimation(animIn);
        }
    }

    /**
     * Reverse of showLoginTools: the operation bar comes back in and the login card goes out and
     * is set GONE, again releasing the lock at the end of the outgoing animation.
     */
    private void hideLoginTools() {
        if (!mAnimating.get()) {
            mAnimating.set(true);
            Animation animIn = AnimationUtils.loadAnimation(mContext, R.anim.card_in);
            animIn.setDuration(DURATION);
            animIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mOperationBottom.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            Animation animOut = AnimationUtils.loadAnimation(mContext, R.anim.card_out);
            animOut.setDuration(DURATION);
            animOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mOperationLogin.setVisibility(View.GONE);
                    mAnimating.set(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mOperationBottom.startAnimation(animIn);
            mOperationLogin.startAnimation(animOut);
        }
    }

    /**
     * Watches layout changes on mRoot to tell when the soft keyboard opens or closes and shows or
     * hides the chat panel to match.
     */
    private void spyOnKeyboard(final View mRoot) {
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mRoot.getWindowVisibleDisplayFrame(r);

                int location[] = {0, 0};
                mChatLayout.getLocationOnScreen(location);

                // Screen y of the chat panel's bottom edge, compared with the visible frame's
                // bottom below.
                int y = location[1] + mChatLayout.getHeight();

                // Keyboard-height estimate: full root height minus the bottom of the visible
                // frame. A root of 1920 px with a visible bottom of 1100 gives 820, which is above
                // 100, so the keyboard counts as open; anything at or below 100 px counts as
                // closed.
                int heightDiff = mRoot.getRootView().getHeight() - r.bottom;
                if (heightDiff > 100) {
                    if (previousHeightDifference != heightDiff) {
                        previousHeightDifference = heightDiff;
                        // The slide-in runs only when the panel's bottom edge lies below the
                        // visible area.
                        if (y > r.bottom) {
                            manageEditContent(true);
                        }
                    }
                } else {
                    if (previousHeightDifference != heightDiff) {
                        previousHeightDifference = heightDiff;
                        // On close this hides the panel and resumes playback paused for chat,
                        // which is the path that posts a comment stored by sendDanmu.
                        manageEditContent(false);
                    }
                }
            }
        });
    }

    /**
     * Reports the chat panel's visibility rather than the keyboard itself. The panel becomes GONE
     * only when its hide animation finishes.
     */
    public boolean isKeyboardOn() {
        return mChatLayout.getVisibility() == View.VISIBLE;
    }

    public void hideKeyboard() {
        SoftInputUtil.hideShow(mChatContent);
    }

    /**
     * show true slides the chat panel in; false slides it out and resumes playback if chat
     * paused it. If another animation holds mAnimating, the whole call is skipped, including the
     * resume and the fling change.
     */
    private void manageEditContent(final boolean show) {
        if (!mAnimating.get()) {
            mAnimating.set(true);
            if (iPlayController != null) {
                // Fling gestures are turned off while the panel shows and back on when it hides.
                iPlayController.manageFlingEvent(!show);
            }
            if (!show) {
                if (mPauseByDanmu.get()) {
                    mPauseByDanmu.set(false);
                    // Resuming here, before the slide-out starts, is what sends any stored comment
                    // through play().
                    play();
                }
            }

            Animation animation = AnimationUtils.loadAnimation(mContext, show ? R.anim.push_top_in : R.anim.push_top_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility and text are reset only after the slide-out, so the animation
                    // plays on visible content and the box is empty the next time it opens.
                    if (!show) {
                        mChatLayout.setVisibility(View.GONE);
                        mChatContent.setText("");
                    }
                    mAnimating.set(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mChatLayout.startAnimation(animation);
        }
    }

    /**
     * Turns off flings, slides the chat panel up by offset over 200 ms, then fades it in over 100
     * ms. The offset is kept in distance for moveViewDown.
     */
    private void moveViewUp(float offset) {
        if (iPlayController != null) {
            iPlayController.manageFlingEvent(false);
        }

        distance = offset;
        ObjectAnimator anim = ObjectAnimator.ofFloat(mChatLayout, "translationY", 0.0f, -offset);
        anim.setDuration(200);

        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(mChatLayout, "alpha", 0.0f, 1.0f);
        animAlpha.setDuration(100);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(anim, animAlpha);
        set.start();
    }

    /**
     * Turns flings back on and resumes playback if chat paused it. It then slides the panel down
     * from -distance and fades it out together over 100 ms, hiding it and clearing the text at the
     * end of the slide.
     */
    private void moveViewDown() {
        if (iPlayController != null) {
            iPlayController.manageFlingEvent(true);
        }
        if (mPauseByDanmu.get()) {
            mPauseByDanmu.set(false);
            play();
        }

        ObjectAnimator anim = ObjectAnimator.ofFloat(mChatLayout, "translationY", -distance, 0.0f);
        anim.setDuration(100);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mChatLayout.setVisibility(View.GONE);
                mChatContent.setText("");
            }
        });

        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(mChatLayout, "alpha", 1.0f, 0.0f);
        animAlpha.setDuration(100);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim, animAlpha);
        set.start();
    }

    /**
     * Same as the two-argument form with the status bar following the tool bars.
     */
    public void manageToolVisibleState(boolean hide) {
        manageToolVisibleState(hide, true);
    }

    /**
     * Fades the top bar, bottom bar and favor list together over DURATION. When
     * shouldUpdateStatusBar is true, hiding the bars also hides the status bar, and showing them
     * restores it.
     */
    public void manageToolVisibleState(final boolean hide, boolean shouldUpdateStatusBar) {
        if (shouldUpdateStatusBar) {
            setFullScreenMode(hide);
        }
        ValueAnimator anim;
        if (hide) {
            anim = ValueAnimator.ofFloat(1, 0);
        } else {
            anim = ValueAnimator.ofFloat(0, 1);
        }
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float curValue = (float) valueAnimator.getAnimatedValue();
                mTopController.setAlpha(curValue);
                mBottomController.setAlpha(curValue);
                mFavorList.setAlpha(curValue);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Views are made visible when a fade-in starts and set GONE only after a fade-out
                // ends, so both fades can be seen.
                if (!hide) {
                    mTopController.setVisibility(View.VISIBLE);
                    mBottomController.setVisibility(View.VISIBLE);
                    mFavorList.manageVisible(true, true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The host learns the new state only after the fade finishes, as the shown state
                // (the opposite of hide).
                if (iPlayController != null) {
                    iPlayController.onUpdateToolState(!hide);
                }
                if (hide) {
                    mTopController.setVisibility(View.GONE);
                    mBottomController.setVisibility(View.GONE);
                    mFavorList.manageVisible(true, false);
                }
            }
        });
        anim.setDuration(DURATION);
        anim.start();
    }

    public void startDanmu(Activity activity) {
        mDanmuHelper.startDanmaku(activity);
    }

    /**
     * Returns a point offset right by the favor list icon width and, when the bottom bar is
     * visible, lifted one bar height above its top. A bar at (0, 900) with height 120 and icon
     * width 48 gives [48, 780]. Returns null when no bottom bar was found.
     */
    public int[] getCartLocation() {
        if (mBottomController != null) {
            int[] location = new int[2];
            mBottomController.getLocationInWindow(location);
            int top = location[1];
            if (mBottomController.getVisibility() == View.VISIBLE) {
                top = top - mBottomController.getHeight();
            }
            return new int[]{location[0] + mFavorList.getIconWidth(), top};
        }
        return null;
    }

    /**
     * Releases the danmaku and message helpers; call once when the screen is destroyed.
     */
    public void onDestroy() {
        mDanmuHelper.onDestroy();
        mMessageHelper.onDestroy();
    }

    /**
     * Forces both bars visible and fully opaque, since a hide fade may have left alpha at 0. It
     * also shows the play icon and pauses the danmaku view without calling the video helper.
     */
    public void endPlay() {
        mTopController.setVisibility(View.VISIBLE);
        mBottomController.setVisibility(View.VISIBLE);
        mTopController.setAlpha(1);
        mBottomController.setAlpha(1);
        if (iPlayController != null) {
            iPlayController.onUpdateToolState(true);
        }
        mPlay.setImageResource(R.drawable.icon_play);
        mPlay.setTag(R.id.play_state, false);
        mDanmuHelper.onPause();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * 根据播放时间更改进度条
     *
     * @param played   已播放时间
     * @param duration 视频总时间
     * @return 是否未处于拖动状态
     */
    public boolean updateProgress(long played, long duration) {
        // Skipped while a drag or gesture is in progress. duration must be non-zero, because the
        // long division throws otherwise. With max 100, played 30000 and duration 120000, the bar
        // moves to 25.
        if (!mIsOnTouchMode.get()) {
            skbProgress.setProgress((int) (skbProgress.getMax() * played / duration));
            playDuration.setText(PlayerUtil.millsecondsToMinutes(played));
            videoDuration.setText(PlayerUtil.millsecondsToMinutes(duration));

            if (mMessageHelper != null) {
                // Also passes the position to the message helper.
                mMessageHelper.manageProgress(played);
            }
        }
        return !mIsOnTouchMode.get();
    }

    /**
     * 更新缓冲区
     **/
    public void updateBuffer(int percent) {
        // The value is passed straight through, so it matches a percentage only when the bar's max
        // is 100.
        skbProgress.setSecondaryProgress(percent);
    }

    /**
     * Toggles both bars instantly, with no fade and no change to alpha or the host's tool state.
     */
    public void manageController() {
        if (!(mTopController.getVisibility() == View.VISIBLE)) {
            mTopController.setVisibility(View.VISIBLE);
            mBottomController.setVisibility(View.VISIBLE);
        } else {
            mTopController.setVisibility(View.GONE);
            mBottomController.setVisibility(View.GONE);
        }
    }

    /**
     * 为全屏状态设置播放器
     **/
    public void reserveFullScreen(boolean isSmall) {
        // true restores the title text, title and settings button and hides zoom. false hides all
        // three, starts fade-outs on the title and zoom and slides the resolution selector out if
        // no other animation holds the lock.
        if (isSmall) {
            mTitle.setText(mChannelInfo.videoTitle);
            mTitle.setVisibility(View.VISIBLE);
            mSetting.setVisibility(View.VISIBLE);
            mZoom.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.GONE);
            mSetting.setVisibility(View.GONE);
            mZoom.setVisibility(View.GONE);
            AnimatorHelper.alphaAnim(mTitle, 1f, 0f);
            AnimatorHelper.alphaAnim(mZoom, 1f, 0f);
            resolutionSelectorOut();
        }
    }

    /**
     * Shows the new title and the zoom button with a fade-in and hides the settings button.
     */
    public void toFullScreen(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        mSetting.setVisibility(View.GONE);
        mZoom.setVisibility(View.VISIBLE);
        AnimatorHelper.alphaAnim(mTitle, 0f, 1f);
        AnimatorHelper.alphaAnim(mZoom, 0f, 1f);
    }

    /**
     * 更改标题
     **/
    public void updateTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * 手势调节播放进度
     *
     * @param isFastForward 是否快进
     * @param percent       变化率
     **/
    public void manageProgress(boolean isFastForward, float percent, boolean isEnd) {
        // percent is the target position as a fraction of the whole video. With duration 200000 ms
        // and percent 0.25 the target is 50000 ms and a bar with max 100 moves to 25. Touch mode
        // is held until isEnd, so updateProgress leaves the bar alone mid-gesture. On isEnd the
        // host seeks, the overlay hides and the event is reported; any exception is printed and
        // swallowed.
        try {
            if (mCanPerformEvent.get()) {
                mIsOnTouchMode.set(!isEnd);
                long currentTime = mVideoHelper.getCurrentProgress();
                long duration = mVideoHelper.getDuration();
                int currentPosition = (int) (duration * percent);
                mProgress.updateProgress(isFastForward, percent, currentTime, duration);
                skbProgress.setProgress((int) (skbProgress.getMax() * percent));
                playDuration.setText(PlayerUtil.millsecondsToMinutes(currentPosition));
                if (isEnd) {
                    if (iPlayController != null) {
                        iPlayController.updatePlay(currentPosition);
                    }
                    mProgress.hide();
                    UmengUtils.reportUmengEvent(mContext, "TO_PROCEED_OR_RECEDE_BY_GESTURE", UmengUtils.appendLabels(mChannelInfo.videoid, mChannelInfo.videoTitle));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelSeek() {
        // Undoes an unfinished gesture seek by putting the bar and label back at the real
        // position. This uses float division, so a zero duration gives NaN or infinity instead of
        // throwing.
        if (mCanPerformEvent.get() && mIsOnTouchMode.get()) {
            mIsOnTouchMode.set(false);
            int currentTime = (int) mVideoHelper.getCurrentProgress();
            long duration = mVideoHelper.getDuration();
            float percent = currentTime * 1f / duration;
            mProgress.hide();

            skbProgress.setProgress((int) (percent * skbProgress.getMax()));
            playDuration.setText(PlayerUtil.millsecondsToMinutes(currentTime));
        }
    }

    /**
     * After a seek, comments are refetched from the new time and the danmaku view jumps to it.
     */
    public void seekDanmu(long currentTime) {
        if (mMessageHelper != null) {
            mMessageHelper.fetchMessage((int) currentTime);
        }
        if (mDanmuHelper != null) {
            mDanmuHelper.onSeek(currentTime);
        }
    }

    /**
     * true shows the title and zoom button; false hides both. The settings button is hidden in
     * either case, and nothing is animated.
     */
    public void manageTopBar(boolean isSmall) {
        if (isSmall) {
            mTitle.setVisibility(View.VISIBLE);
            mSetting.setVisibility(View.GONE);
            mZoom.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
            mSetting.setVisibility(View.GONE);
            mZoom.setVisibility(View.GONE);
        }
    }

    /**
     * 设置全屏
     *
     * @param isSmall 是否隐藏状态栏
     **/
    @TargetApi(19)
    public void setFullScreenMode(boolean isSmall) {
        // The root view's context must be an Activity, since it is cast here. Below API 19 the
        // call does nothing.
        if (Build.VERSION.SDK_INT >= 19) {
            if (isSmall) {
                // 隐藏状态栏
                ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                // 显示状态栏
                ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * One switch for the click and gesture gate, the seek bar's own seeking and host flings, all
     * set together.
     */
    public void updateState(boolean isEnable) {
        mCanPerformEvent.set(isEnable);
        skbProgress.enableSeek(isEnable);
        if (iPlayController != null) {
            iPlayController.manageFlingEvent(isEnable);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.playBack) {
            if (iPlayController != null) {
                if (!iPlayController.onBack()) {
                    iPlayController.finish();
                }
            }
            return;
        } else if (mCanPerformEvent.get()) {
            if (iPlayController != null) {
                iPlayController.rescheduleHideMessage();
            }
            clickView(id);
        }
    }

    /**
     * Dispatches by view id. Login views start the host's login, the talk button opens the chat
     * only for a logged-in user and otherwise shows the login card, and the send button stores the
     * comment through sendDanmu.
     */
    private void clickView(int id) {
        if (id == mLoginConfirm.getId() || id == mLoginLogo.getId() || id == mLoginTxt.getId()) {
            UmengUtils.reportUmengEvent(mContext, "LOGIN_BEFORE_DANMU", UmengUtils.appendLabels(mChannelInfo.videoid, mChannelInfo.videoTitle));
            if (iPlayController != null) {
                iPlayController.doLogin();
            }
        } else if (id == mLoginCancel.getId()) {
            hideLoginTools();
        } else if (id == mSound.getId()) {
            if (iPlayController != null) {
                if (iPlayController.isSoundOn()) {
                    iPlayController.manageSound(false);
                    mSound.setImageResource(R.drawable.icon_voiceon);
                } else {
                    iPlayController.manageSound(true);
                    mSound.setImageResource(R.drawable.icon_voiceoff);
                }
            }
        } else if (id == mDanmu.getId()) {
            if (mDanmuHelper.isOn()) {
                mDanmuHelper.hide();
                mDanmu.setImageResource(R.drawable.icon_dan);
            } else {
                mDanmuHelper.show();
                mDanmu.setImageResource(R.drawable.icon_closedan);
            }
        } else if (id == mTalk.getId()) {
            if (isLogin()) {
                toWriteDammu(false);
            } else {
                showLoginTools();
            }
        } else if (id == mPlay.getId()) {
            // Clearing this stops a later close of the chat panel from overriding the user's own
            // play or pause choice.
            mPauseByDanmu.set(false);
            if (mVideoHelper.isPlaying()) {
                pause();
            } else {
                play();
            }
        } else if (id == mZoom.getId()) {
            if (iPlayController != null) {
                iPlayController.reverseFromFullScreen();
            }
        } else if (id == mSetting.getId()) {
            resolutionSelectorIn();
        } else if (id == mChatSend.getId()) {
            sendDanmu();
        }
    }

    /**
     * Host callbacks. The reference may be null, and every use in this class checks it first.
     */
    public interface IPlayController {
        boolean isSoundOn();

        void manageSound(boolean state);

        void rescheduleHideMessage();

        void removeHideMessage();

        void sendHideMessage();

        void clearHideMsg();

        boolean onBack();

        void doLogin();

        void finish();

        void start();

        void pause();

        void changeDefinition(String url, int position);

        void updatePlay(long time);

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser, boolean isTouch);

        void hideToolsBar();

        void onUpdateToolState(boolean isShow);

        void hideGoods();

        void manageFlingEvent(boolean isEnable);

        void reverseFromFullScreen();
    }
}
