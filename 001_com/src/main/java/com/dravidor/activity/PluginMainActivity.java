/*
 * Shows a splash image, loads the home modules from PluginPackageManager, inflates each module as
 * a DLLayout into a scrolling list, and plays an entry animation once both the splash timer and
 * module setup have finished. mThemeLoadLock works as a meeting point for two parties: whichever
 * of setupModules and the three-second timer task arrives second calls springOut, while the first
 * only sets the flag. springOut fades the splash overlay, then springImg scales the cover and
 * slides the list and blur view into place. Scroll changes move the blur view and blur top to
 * follow the header, and a broadcast receiver handles close, WeChat login and illegal-member
 * actions.
 */
package com.dravidor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.BaseActivity;
import com.dravidor.R;
import com.dravidor.model.HomeCategoryModel;
import com.dravidor.model.ThemeModel;
import com.dravidor.model.WXLoginModel;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.usercenter.UserCenterLayout;
import com.dravidor.utils.DataConvertUtil;
import com.dravidor.utils.PositionManageUtil;
import com.dravidor.utils.UpgradeUtil;
import com.dravidor.utils.UserUtil;
import com.dravidor.video.PlayActivity;
import com.dravidor.views.BlurringView;
import com.dravidor.views.ScrollHeader;
import com.telmetor.bnf.OnHostClickListener;
import com.telmetor.bnf.dl.DLLayout;
import com.telmetor.bnf.model.Category;
import com.telmetor.bnf.model.CategorySimple;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.utils.AppUtil;
import com.telmetor.bnf.utils.SysUtil;
import com.telmetor.bnf.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class PluginMainActivity extends BaseActivity implements OnHostClickListener {

    /**
     * Durations in milliseconds: the user-center toggle takes 300, and the entry animations use
     * multiples of ANI_DURATION.
     */
    private final static int USERLAYOUT_DURATION = 300;
    private final static int ANI_DURATION = 500;
    private static final int SPLASH_ALPHA_ANIM_TIME = 500;
    /**
     * SPLASH_TIME is the minimum splash wait before springOut can run; ERROR_TIME is when a
     * failure toast appears if the timer has not been cancelled by then.
     */
    private static final int SPLASH_TIME = 3000;
    private static final int ERROR_TIME = 20000;

    /**
     * Guards setupIndexHeader so the ScrollHeader is inserted into mLinear once, even if an
     * indexHead category arrives in several module loads.
     */
    private boolean viewAdded = false;

    /**
     * Last scroll offset seen by the scroll listener; repeated offsets are dropped, and
     * manageUserLayout reads it to find where the blur view should return to.
     */
    private int mLastScrollY = 0;
    /**
     * Counts distinct scroll changes, so the position manager is called on changes 0, 3, 6 and so
     * on, not on every frame.
     */
    private int count = 0;
    /**
     * Starting downward offset of the cover and splash, 10% of screen height (for example 192 px
     * on a 1920 px screen); springImg animates it back to 0.
     */
    private float mTranslateY = 0;

    private PositionManageUtil mPositionManager;
    private Timer mTimer;
    /**
     * Set by whichever of setupModules or the splash timer task finishes first; the second one to
     * arrive sees true and starts springOut. Reads and writes are done inside synchronized blocks
     * on this object, so the timer thread and the UI thread cannot both see false.
     */
    private AtomicBoolean mThemeLoadLock = new AtomicBoolean(false);

    private PluginPackageManager mPluginManager;
    /**
     * Module layouts added to the list; updateTheme walks this list to apply the theme color after
     * the splash ends.
     */
    private List<DLLayout> mDLLayouts = new ArrayList<DLLayout>();

    private LinearLayout mLinear;
    private LinearLayout mLinear2;
    private ScrollView mScrollview;

    private ImageView mImg;
    private BlurringView mBlurview;
    private View mBlurTop;

    private ImageView mUsercenter;
    private View mUsercenterGroup;
    private UserCenterLayout mUserLayout;
    private View mUsercenterLayout;

    private ImageView mSplash;
    private View mPluginLoading;
    private View mPoweredByAube;
    private View mLogo;
    private View mRoot;
    private ScrollHeader mScrollHeader;

    private BroadcastReceiver mBrr;
    /**
     * Starting scale of the cover and splash images, animated down to 1.0 in springImg.
     */
    private static final float SCALE_INT = 1.2f;

    public PluginMainActivity() {
    }

    @Override
    public void onClickToList(CategorySimple category) {
        Intent video = new Intent(this, CategoryListActivity.class);
        video.putExtra("CATEGORY", category);
        startActivity(video);
    }

    @Override
    public void onClickToCharacter(com.telmetor.bnf.model.Character character) {
        Intent video = new Intent(this, CharacterActivity.class);
        video.putExtra("ACTOR", character);
        startActivity(video);
    }

    @Override
    public void onClickToVideo(ChannelDetail channelDetail) {
        // Reports the video id and title before opening the player.
        reportUmengEvent("FROM_HOME_TO_VIDEO", appendLabels(channelDetail.videoid, channelDetail.videoTitle));

        Intent video = new Intent(this, PlayActivity.class);
        video.putExtra("CHANNEL_ITEM", channelDetail);
        startActivity(video);
    }

    @Override
    public void onClickToWap(String url, String title) {
        Intent wap = new Intent(this, WapActivity.class);
        wap.putExtra(WapActivity.WEB_URL, url);
        wap.putExtra(WapActivity.WEB_TITLE, title);
        startActivity(wap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the translucent status bar, so the header heights below add the status bar
        // height.
        AppUtil.setTranslucentStatus(this, true);

        setContentView(R.layout.plugin_main);

        mRoot = findViewById(R.id.main_root);

        mUsercenter = (ImageView)findViewById(R.id.usercenter);
        mUsercenterGroup = findViewById(R.id.usercenter_img);
        mUsercenterGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manageUserCenter();
            }
        });
        mUsercenterLayout = findViewById(R.id.usercenter_layout);
        // The user-center panel is built against the root view; its state is refreshed through
        // update() after login or logout.
        mUserLayout = new UserCenterLayout(this, mRoot);

        mBlurTop = findViewById(R.id.blurring_top);

        mSplash = (ImageView)findViewById(R.id.splash_img);
        mPoweredByAube = findViewById(R.id.powered_by_aube);
        mLogo = findViewById(R.id.aube_logo);
        mPluginLoading = findViewById(R.id.plugin_loading);

        mLinear = (LinearLayout)findViewById(R.id.linearlayout);
        mLinear2 = (LinearLayout)findViewById(R.id.linearlayout2);

        mScrollview = (ScrollView)findViewById(R.id.scrollview);

        mImg = (ImageView)findViewById(R.id.cover);
        // Cover and splash start enlarged and pushed down so springImg can animate them into
        // place.
        mTranslateY = SysUtil.getScreenHeight(this) * 0.1f;
        mImg.setScaleX(SCALE_INT);
        mImg.setScaleY(SCALE_INT);
        mImg.setTranslationY(mTranslateY);
        mSplash.setScaleY(SCALE_INT);
        mSplash.setScaleX(SCALE_INT);
        mSplash.setTranslationY(mTranslateY);

        View sourceView = findViewById(R.id.bg_layout);
        mBlurview = (BlurringView)findViewById(R.id.blurring_view);
        // The blur view renders a blurred copy of bg_layout, which is why animations that change
        // the cover call invalidate on it each frame.
        mBlurview.setBlurredView(sourceView);
        mPositionManager = new PositionManageUtil(mScrollview);

        mScrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                int scrollY = mScrollview.getScrollY();

                // Scroll callbacks can fire without any change in offset; those return at once and
                // do not advance count.
                if (scrollY != mLastScrollY) {
                    mLastScrollY = scrollY;
                } else {
                    return;
                }

                if (count % 3 == 0) {
                    if (mPositionManager != null) {
                        mPositionManager.listener(scrollY);
                    }
                }
                // Keeps the blur view glued to the bottom edge of the header. With targetHeight
                // 1212 and scrollY 200 the blur sits at 1012 and blur top at -200; once scrollY
                // passes 1212, blurH is negative, the blur view pins at 0 and blur top stops at
                // -1212.
                int blurH = targetHeight - scrollY;
                mBlurview.setTranslationY(blurH < 0 ? 0 : blurH);
                mBlurview.invalidate();

                mBlurTop.setTranslationY(blurH < 0 ? -targetHeight : -scrollY);

                count++;
            }
        });

        mBrr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Actions are compared case-insensitively; the filter below registers the same
                // three actions.
                if ("APP_CLOSE".equalsIgnoreCase(intent.getAction())) {
                    onExit();
                } else if ("AUTH_SUCCESS_FROM_WX".equalsIgnoreCase(intent.getAction())) {
                    String code = intent.getStringExtra("AUTH_CODE");
                    // Exchanges the WeChat auth code for a login. On a non-null response it stores
                    // the user, refreshes the panel and broadcasts LOGIN_SUCCESS; errors are
                    // ignored.
                    UserUtil.doWechatLogin(PluginMainActivity.this, code, new Response.Listener<WXLoginModel>() {
                        @Override
                        public void onResponse(WXLoginModel response) {
                            if (response != null && response instanceof WXLoginModel) {
                                UserUtil.saveInstance(PluginMainActivity.this, response.data);
                                if (mUserLayout != null) {
                                    mUserLayout.update();
                                }
                                sendBroadcast(new Intent("LOGIN_SUCCESS"));
                            }
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                } else if ("MEMBERENCODE_ILLEGAL".equalsIgnoreCase(intent.getAction())) {
                    // An illegal member code logs the user out and refreshes the panel so it shows
                    // the logged-out state.
                    UserUtil.logout(PluginMainActivity.this);
                    if (mUserLayout != null) {
                        mUserLayout.update();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("APP_CLOSE");
        filter.addAction("AUTH_SUCCESS_FROM_WX");
        filter.addAction("MEMBERENCODE_ILLEGAL");
        // The receiver stays registered until onDestroy unregisters it.
        registerReceiver(mBrr, filter);

        mPluginManager = PluginPackageManager.getmInstance(this);
        // Checks for an upgrade, passing false as the second argument, before the splash starts.
        new UpgradeUtil().upGrade(this, false);
        fadeIn();

        reportUmengEvent("OPEN_APP", "");
    }

    /**
     * Requests the splash screen with no listener, so the current splash image is left as it is,
     * then starts the module load and the splash timers side by side.
     */
    private void fadeIn() {
        mPluginManager.getSplashScreen(this, null);
        startModules();
        splashCountDown();
    }

    /**
     * Same sequence as fadeIn, but the listener downloads the theme's splash picture and puts it
     * into mSplash once it arrives.
     */
    private void startLoader() {
        mPluginManager.getSplashScreen(this, new PluginPackageManager.ISplashListener() {
            @Override
            public void deliverResponse(ThemeModel model) {
                String url = model.data.picInfo.picurl;
                CommonDataLoader.getInstance(PluginMainActivity.this).startImageRequestWithoutSize(url, new BitmapListener() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        mSplash.setImageBitmap(bitmap);
                    }
                });
            }
        });
        startModules();
        splashCountDown();
    }

    private void startModules() {
        // Module results arrive through the listener; a missing storage permission is reported
        // separately and leads to the exit dialog.
        mPluginManager.getHomeModules(new PluginPackageManager.IModuleStateListener() {
            @Override
            public void deliverResponse(HomeCategoryModel model) {
                setupModules(model);
            }

            @Override
            public void deliverNoAccessPermissionError() {
                showAccessErrorDialog();
            }
        });
    }

    private void startAppInfoSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's system details page, where the user can grant the storage permission.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled, so its only way out is the confirm button, which opens the
     * app settings and then exits the app.
     */
    public void showAccessErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        builder.setTitle("为了更好的体验, 请打开本应用<存储>权限");
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startAppInfoSetting();
                dialog.dismiss();
                onExit();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void setupModules(HomeCategoryModel model) {
        // The lock flag is only touched when the model succeeds and has data. Otherwise
        // setupModules returns early, and springOut can then come only from the timer task if the
        // flag was set by another call.
        if (mPluginManager == null) return;

        if (model != null && model.success()) {
            if (model.size() <= 0) return;

            // Rebuilds the list from scratch, so a second delivery replaces the first rather than
            // adding to it.
            mLinear2.removeAllViews();
            if (mDLLayouts == null) {
                mDLLayouts = new ArrayList<DLLayout>();
            }

            // position of the current module in model.data
            int index = 0;
            int size = model.data.size();

            for (Category category : model.data) {
                // Categories with no installed plugin module, or with no items, are skipped. An
                // indexHead category reaches this branch and is used to build the header instead
                // of a list row.
                if (!mPluginManager.hasModule(category.modelCode) || category.size() <= 0) {
                    if ("indexHead".equalsIgnoreCase(category.modelCode)) {
                        setupIndexHeader(DataConvertUtil.parseIndexHeader(category.dataDetail));
                    }
                    index++;
                    continue;
                }

                // Marks the category for the home template before it is handed to the layout.
                category.templateType = "index";

                try {
                    // Inflation failures are caught per category, so one broken module does not
                    // stop the rest of the list.
                    DLLayout layout = mPluginManager.inflatePluginLayout(this, category.modelCode, category.launchclass, true);
                    if (layout != null) {
                        mLinear2.addView(layout);
                        if (mPositionManager != null) {
                            // Registering with the position manager lets the layout receive the
                            // throttled scroll positions and the positions reported after the
                            // entry animation.
                            layout.registToManager(mPositionManager);
                        }
                        layout.setOnHostClickListener(this);
                        layout.fillData(category);
                        mDLLayouts.add(layout);

                        if (index != size - 1) {
                            addDivider();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                index++;
            }

            // Second arrival starts the entry animation; first arrival only sets the flag and
            // leaves springOut to the timer task.
            synchronized (mThemeLoadLock) {
                if (mThemeLoadLock.get()) {
                    springOut();
                } else {
                    mThemeLoadLock.set(true);
                }
            }
        }
    }

    /**
     * Header height: first three fifths of the absolute screen height plus the status bar (1920
     * and 60 give 1212), later replaced in springImg by root height minus the first module's
     * height. The scroll listener, manageUserLayout and springImg all read it.
     */
    private int targetHeight;
    private int screenHeight;

    public void setupIndexHeader(final DataConvertUtil.SimpleIndexHeader simpleIndexHeader) {
        screenHeight = SysUtil.getAbsoluteScreenHeight(this);
        targetHeight = screenHeight * 3 / 5 + SysUtil.getStatusHeight(this);

        // The header is added once, at position 0 of mLinear, with the computed height.
        if (!viewAdded) {
            mScrollHeader = new ScrollHeader(this);

            if (simpleIndexHeader != null) {
                // Without header data the ScrollHeader is still added, but it has no title and no
                // click action.
                mScrollHeader.fillData(simpleIndexHeader.title);
                mScrollHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickToVideo(simpleIndexHeader.channel);
                    }
                });
            }

            mLinear.addView(mScrollHeader, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, targetHeight));
            viewAdded = true;
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mBlurTop.getLayoutParams();
        lp.height = targetHeight;
        mBlurTop.setAlpha(0f);

        // The list becomes visible but is shifted down by its own height, off screen, until
        // springImg slides it up.
        mScrollview.setVisibility(View.VISIBLE);
        mScrollview.setTranslationY(mScrollview.getHeight());

        mUsercenterGroup.setVisibility(View.VISIBLE);
        // The user-center button is pushed below its position by its height plus a margin, ready
        // for the overshoot slide in springImg.
        mUsercenterGroup.setTranslationY(mUsercenterGroup.getHeight() + getResources().getDimensionPixelOffset(R.dimen.scroll_item_bottom_margin));

        if (simpleIndexHeader != null) {
            // When the cover arrives, the splash fades out over 500 ms on top of it. Each frame
            // invalidates the blur view because the source it blurs is changing, and the splash is
            // removed from layout at the end.
            CommonDataLoader.getInstance(this).startImageRequestWithoutSize(simpleIndexHeader.picurl, new BitmapListener() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    mImg.setImageBitmap(bitmap);
                    ObjectAnimator oa = ObjectAnimator.ofFloat(mSplash, "alpha", 1.0f, 0.0f);
                    oa.setDuration(SPLASH_ALPHA_ANIM_TIME);
                    oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            mBlurview.invalidate();
                        }
                    });
                    oa.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            mSplash.setVisibility(View.GONE);
                        }
                    });
                    oa.start();

                }
            });
        }
    }

    /**
     * Both tasks run on the Timer's background thread, so their UI work is posted with
     * runOnUiThread. One Timer holds both tasks, so cancelling it in hideWaitingProgress also
     * drops the 20-second error toast.
     */
    private void splashCountDown() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (mThemeLoadLock) {
                    // Modules are already set up, so the splash can end now.
                    if (mThemeLoadLock.get()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                springOut();
                            }
                        });
                    } else {
                        // Modules are not ready yet; setting the flag makes setupModules start
                        // springOut when it finishes, and a loading indicator is shown meanwhile.
                        mThemeLoadLock.set(true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showWaitingProgress();
                            }
                        });

                    }
                }
            }
        };
        mTimer.schedule(mTimerTask, SPLASH_TIME);

        // Fires after 20 seconds unless the timer has been cancelled by then, by springOut, the
        // back key or onDestroy.
        TimerTask errorTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNetworkError();
                    }
                });
            }
        };
        mTimer.schedule(errorTask, ERROR_TIME);
    }

    private void showWaitingProgress() {
        mPluginLoading.setVisibility(View.VISIBLE);
    }

    private void hideWaitingProgress() {
        // Relies on mTimer having been created by splashCountDown. Cancelling it also stops a
        // pending error task, and clearing the field makes the next splashCountDown create a new
        // Timer.
        mTimer.cancel();
        mTimer = null;
        mPluginLoading.setVisibility(View.GONE);
    }

    private void showNetworkError() {
        Utils.showToast(this, "启动失败,请重新打开!");
    }

    private void updateTheme() {
        if (mDLLayouts != null) {
            // Starts from the color resource and uses the theme model's color instead unless that
            // color is 0, then applies one color to every module layout.
            int theme = getResources().getColor(R.color.theme);
            ThemeModel model = mPluginManager.getTheme();
            if (model != null) {
                int tmpTheme = model.getThemeColor();
                if (tmpTheme != 0) {
                    theme = tmpTheme;
                }
            }
            for (DLLayout layout : mDLLayouts) {
                layout.setTheme(theme);
            }
        }
    }

    /**
     * Fades the blur view, logo and powered-by label from 1 to 0 over 1000 ms. At the end it sets
     * the blur overlay color, applies the theme and starts springImg.
     */
    private void springOut() {
        hideWaitingProgress();
        ValueAnimator oa = ValueAnimator.ofFloat(1.0f, 0.0f);
        oa.setDuration(ANI_DURATION * 2);
        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                mBlurview.setAlpha(value);
                mLogo.setAlpha(value);
                mPoweredByAube.setAlpha(value);
            }
        });
        oa.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                mBlurview.setOverlayColor(getResources().getColor(R.color.blur_color));
                updateTheme();
                springImg();
            }
        });
        oa.start();
    }

    private void addDivider() {
        // A 1 px line across the list width, inset by the widget margin on both sides.
        View divider = new View(this);
        divider.setBackgroundResource(R.color.divider_color);
        int margin = getResources().getDimensionPixelOffset(R.dimen.widget_margin);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        mLinear2.addView(divider, lp);
    }

    private void springImg() {
        // When the first module has been laid out, the header is resized so that module fills the
        // rest of the screen under it. With root height 1920 and a first child of 600,
        // targetHeight becomes 1320. The header and blur top are resized to match.
        if (mLinear2 != null && mLinear2.getChildCount() > 0) {
            int childHeight = mLinear2.getChildAt(0).getHeight();

            if (childHeight > 0) {
                targetHeight = mRoot.getHeight() - childHeight;

                if (mScrollHeader != null) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mScrollHeader.getLayoutParams();
                    lp.height = targetHeight;
                    mScrollHeader.setLayoutParams(lp);
                }

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mBlurTop.getLayoutParams();
                lp.height = targetHeight;
                mBlurTop.setLayoutParams(lp);
            }
        }

        // Shrinks the cover and splash from 1.2 to 1.0 over 1500 ms.
        ValueAnimator oa = ValueAnimator.ofFloat(SCALE_INT, 1.0f);
        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                mImg.setScaleX(value);
                mImg.setScaleY(value);
                mSplash.setScaleY(value);
                mSplash.setScaleX(value);
            }
        });
        oa.setDuration(ANI_DURATION * 3);

        // Moves the cover and splash from their starting offset up to 0 over 500 ms.
        ValueAnimator oa2 = ValueAnimator.ofFloat(mTranslateY, 0.0f);
        oa2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                mImg.setTranslationY(value);
                mSplash.setTranslationY(value);

            }
        });
        oa2.setDuration(ANI_DURATION);

        // Puts the blur view at the bottom of the screen at full opacity, since springOut left it
        // transparent; oa4 then raises it to the header's bottom edge.
        mBlurview.setTranslationY(screenHeight);
        mBlurview.setAlpha(1.0f);

        // The user-center button slides up with an overshoot after a 750 ms delay, after the list
        // has started moving.
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(mUsercenterGroup, "translationY", mUsercenterGroup.getHeight(), 0.0f);
        oa3.setDuration(ANI_DURATION);
        oa3.setStartDelay(ANI_DURATION + ANI_DURATION / 2);
        oa3.setInterpolator(new OvershootInterpolator());

        final int mScrollLayoutHeight = mScrollview.getHeight();
        // Drives both the blur view and the list from value 1 down to 0 after a 250 ms delay. The
        // overshoot interpolator makes the value dip below 0, so both briefly pass their targets
        // before settling.
        ValueAnimator oa4 = ValueAnimator.ofFloat(1.0f, 0.0f);
        oa4.setDuration(ANI_DURATION);
        oa4.setStartDelay(ANI_DURATION / 2);
        oa4.setInterpolator(new OvershootInterpolator());
        oa4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // At value 1 the blur is at screenHeight and at 0 it is at targetHeight; with 1920
                // and 1320, value 0.5 gives 1620. The list moves from its height minus
                // targetHeight up to 0.
                float blurH = targetHeight + (screenHeight - targetHeight) * value;
                float scrollY = (mScrollLayoutHeight - targetHeight) * value;
                mBlurview.setTranslationY(blurH);
                mBlurview.invalidate();
                mScrollview.setTranslationY(scrollY);
            }
        });
        oa4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the list is in place, the position manager reports item positions and
                // stores them for scroll offset 0, so later scroll updates have a base.
                if (mPositionManager != null) {
                    mPositionManager.reportItemsPosition();
                    mPositionManager.storeListenerPositions(0);
                }

                if (mScrollHeader != null) {
                    mScrollHeader.startAnimIn();
                }

                // Blur top was made transparent in setupIndexHeader and fades in over 500 ms only
                // at the very end.
                blurTopIn();
            }
        });

        AnimatorSet as = new AnimatorSet();
        as.playTogether(oa, oa2, oa4, oa3);
        as.start();
    }

    private void blurTopIn() {
        ObjectAnimator oa = ObjectAnimator.ofFloat(mBlurTop, "alpha", 0f, 1.0f);
        oa.setDuration(ANI_DURATION);
        oa.start();
    }

    private void manageUserCenter() {
        // The list's visibility tells which side is showing: a visible list means the panel is
        // closed and should open, and the icon is switched to match.
        if (mScrollview.getVisibility() == View.VISIBLE) {
            mUsercenter.setImageResource(R.drawable.icon_mainclose);
            manageUserLayout(true);
        } else {
            mUsercenter.setImageResource(R.drawable.icon_grzx);
            manageUserLayout(false);
        }
    }

    private void manageUserLayout(final boolean show) {
        // Opening fades the list out over 300 ms while the panel fades in and rises 200 px in the
        // second 150 ms; closing runs the same animations in reverse with no delay.
        ObjectAnimator listAlpha = ObjectAnimator.ofFloat(mScrollview, "alpha", show ? 1f : 0f, show ? 0f : 1.0f);
        listAlpha.setDuration(USERLAYOUT_DURATION);

        ObjectAnimator layoutAlpha = ObjectAnimator.ofFloat(mUsercenterLayout, "alpha", show ? 0.0f : 1f, !show ? 0f : 1.0f);
        layoutAlpha.setDuration(USERLAYOUT_DURATION / 2);
        if (show) {
            layoutAlpha.setStartDelay(USERLAYOUT_DURATION / 2);
        }

        ObjectAnimator oa = ObjectAnimator.ofFloat(mUsercenterLayout, "translationY", show ? 200f : 0f, show ? 0f : 200.0f);
        oa.setDuration(USERLAYOUT_DURATION / 2);
        if (show) {
            oa.setStartDelay(USERLAYOUT_DURATION / 2);
        }

        ObjectAnimator blurAnimator = null;

        // On open, the blur view moves up to 0 when it sits below the top. On close, it returns to
        // the header edge for the current scroll: targetHeight 1212 and mLastScrollY 300 give 912,
        // and a result below 0 becomes 0, in which case the blur view is not animated.
        float translationY = mBlurview.getTranslationY();
        float endY = targetHeight - mLastScrollY;
        if (endY < 0) endY = 0;
        if (show) {
            if (translationY > 0) {
                blurAnimator = ObjectAnimator.ofFloat(mBlurview, "translationY", translationY, 0f);
            }
        } else {
            if (endY > 0) {
                blurAnimator = ObjectAnimator.ofFloat(mBlurview, "translationY", 0f, endY);
            }
        }

        AnimatorSet as = new AnimatorSet();
        if (blurAnimator == null) {
            as.playTogether(listAlpha, layoutAlpha, oa);
        } else {
            blurAnimator.setDuration(USERLAYOUT_DURATION);
            blurAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mBlurview.invalidate();
                }
            });
            as.playTogether(listAlpha, layoutAlpha, oa, blurAnimator);
        }

        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is switched at the start so the view that fades in is shown at alpha
                // 0 first. At the end, the view that faded out is set to GONE, which is the state
                // manageUserCenter checks.
                if (show) {
                    mUsercenterLayout.setAlpha(0.0f);
                    mUsercenterLayout.setVisibility(View.VISIBLE);
                    rotateIcon();
                } else {
                    mScrollview.setAlpha(0.0f);
                    mScrollview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (show) {
                    mScrollview.setVisibility(View.GONE);
                    // Resets the rotation left by rotateIcon, since the icon image itself was
                    // already swapped.
                    mUsercenter.setRotation(0f);
                } else {
                    mUsercenterLayout.setVisibility(View.GONE);
                }
            }

        });

        as.start();
    }

    private void rotateIcon() {
        // Spins the user-center icon half a turn over 150 ms while the panel opens.
        ObjectAnimator mIconRotate = ObjectAnimator.ofFloat(mUsercenter, "rotation", 0f, 180f);
        mIconRotate.setDuration(USERLAYOUT_DURATION / 2);
        mIconRotate.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the panel open, back first goes to the panel. Only if the panel does not
            // consume it is the panel closed, and the event is consumed either way.
            if (mUsercenterLayout.getVisibility() == View.VISIBLE) {
                if (!mUserLayout.onBackPressed()) {
                    mUsercenter.setImageResource(R.drawable.icon_grzx);
                    manageUserLayout(false);
                }
                handled = true;
            } else {
                // With the panel closed, back cancels the pending splash tasks so none fires
                // during exit, then leaves the app.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                onExit();
                handled = true;
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending splash or error task and unregisters the broadcast receiver registered
        // in onCreate.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mBrr != null) {
            unregisterReceiver(mBrr);
        }
    }

    @Override
    protected boolean enableSwipeAction() {
        // Returns false, so the swipe action offered by BaseActivity is turned off on this screen.
        return false;
    }

    /**
     * Runs the destroy cleanup directly, cancelling the timer and unregistering the receiver,
     * before asking AppUtil to exit the app.
     */
    public void onExit() {
        onDestroy();
        AppUtil.exitApp(this, false);
    }

}
