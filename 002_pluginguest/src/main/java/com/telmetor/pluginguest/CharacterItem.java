/*
 * Renders one character or guest card from a loosely typed map. initViews inflates the layout and
 * caches views; fillData then sizes the square image area, parses the map into a Character, fills
 * the texts, starts the image request and wires the click. Registering with an IPositionManager
 * hides the card, and notifyAnim then reveals it once with a staggered image-and-text entrance,
 * gated by mManager and mAnimated and re-armed by registToManager. initViews must run before
 * fillData, and fillData before notifyAnim, since each uses views the earlier step creates.
 */
package com.telmetor.pluginguest;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravidor.baseapplib.views.CircleImageView;
import com.telmetor.bnf.dl.DLLayout;
import com.telmetor.bnf.dl.IPositionManager;
import com.telmetor.bnf.model.Character;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.net.ImgRequestLoader;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.SysUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class CharacterItem extends DLLayout {

    /**
     * Context passed to the constructor, used for inflation, the screen width and the image
     * loader.
     */
    private Context context;

    /**
     * Created by fillData rather than looked up in initViews, so it stays null until fillData
     * runs.
     */
    private CircleImageView mImg;
    // warn: mText's content == title, mDes's content == content
    private TextView mText, mDes, mPlayed;
    private View mDesGroup;
    /**
     * Square container sized in fillData; the circle image is inserted at its index 0.
     */
    private LinearLayout mImgGroup;

    /**
     * Non-null only while registered; notifyAnim does nothing without it.
     */
    private IPositionManager mManager;
    /**
     * whether this item has been animated or not.
     */
    private AtomicBoolean mAnimated = new AtomicBoolean(false);

    // screen width, updated in fillData
    private int mWidth = 0;

    // margin, read in initViews
    private int space;

    public CharacterItem(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        this.context = context;
    }

    public CharacterItem(Context context) {
        this(context, null);
    }

    public CharacterItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates actor_item into this view and caches its children; space is the widget_margin
     * dimension in pixels, used both for the card width and as the slide distance in notifyAnim.
     */
    public void initViews() {

        inflate(LayoutInflater.from(context), R.layout.actor_item, this,
                true);

        mDesGroup = findViewById(R.id.actor_des_layout);
        mText = (TextView) findViewById(R.id.actor_title);
        mPlayed = (TextView) findViewById(R.id.actor_played);
        mDes = (TextView) findViewById(R.id.actor_desc);
        mImgGroup = (LinearLayout) findViewById(R.id.actor_img_group);

        space = getResources().getDimensionPixelOffset(R.dimen.widget_margin);

    }

    public void fillData(final Object o) {
        mWidth = SysUtil.getAbsoluteScreenWidth(context);
        // Half the screen width minus four margins, scaled by 9/16 in integer steps; for example,
        // width 1080 and space 20 give (1080 - 80) / 2 = 500, then 500 * 9 / 16 = 281.
        int itemWidth = (mWidth - space * 4) / 2 * 9 / 16;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImgGroup
                .getLayoutParams();
        params.width = itemWidth;
        params.height = itemWidth;
        // Width and height are equal so the circle image fills a square.
        mImgGroup.setLayoutParams(params);

        /** actor img */
        mImg = new CircleImageView(context);
        LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Added before the type check, so even unusable input leaves an empty image view in the
        // group.
        mImgGroup.addView(mImg, 0, prams);

        // Only a LinkedHashMap is parsed; null or any other type leaves the texts as inflated and
        // sets no click listener.
        if (o == null || !(o instanceof LinkedHashMap<?, ?>))
            return;

        final Character cItem = new Character();
        @SuppressWarnings("unchecked")
        LinkedHashMap<String, Object> lhm = (LinkedHashMap<String, Object>) o;
        Set<String> keySet = lhm.keySet();
        Iterator<String> keyIterator = keySet.iterator();

        // Keys are matched ignoring case, in the map's insertion order. guestName, guestPic and
        // guestDesc write the same fields as their actor counterparts, so whichever key comes
        // later wins; unknown keys are skipped.
        while (keyIterator.hasNext()) {

            // -- parse data
            String key = keyIterator.next();
            Object value = lhm.get(key);

            if ("actorName".equalsIgnoreCase(key)) {
                cItem.actorName = (String) value;

            } else if ("actorPic".equalsIgnoreCase(key)) {
                cItem.actorPic = (String) value;

            } else if ("actorDesc".equalsIgnoreCase(key)) {
                cItem.actorDesc = (String) value;

            } else if ("guestName".equalsIgnoreCase(key)) {
                cItem.actorName = (String) value;

            } else if ("guestPic".equalsIgnoreCase(key)) {
                cItem.actorPic = (String) value;

            } else if ("praiseCount".equalsIgnoreCase(key)) {
                // The number must arrive as a Double and is truncated toward zero, so 12.9 becomes
                // 12; any other value type throws ClassCastException.
                cItem.praiseCount = (int) ((Double) value).doubleValue();

            } else if ("relatedId".equalsIgnoreCase(key)) {
                cItem.relatedId = (String) value;

            } else if ("guestDesc".equalsIgnoreCase(key)) {
                cItem.actorDesc = (String) value;

            } else if ("praised".equalsIgnoreCase(key)) {
                cItem.praised = (String) value;

            } else if ("period".equalsIgnoreCase(key)) {
                cItem.period = (String) value;

            } else if ("isNotClick".equalsIgnoreCase(key)) {
                cItem.isNotClick = (String) value;

            }
        }

        // Blank values hide the matching view instead of showing empty text.
        setText(mText, cItem.actorName);

        setText(mDes, cItem.actorDesc);

        setText(mPlayed, cItem.period);

        // load default background
        mImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.bk_default));
        // The placeholder is set first so the circle is not empty while the 200 by 200 request
        // runs; the listener swaps in the loaded bitmap.
        ImgRequestLoader.getInstance(context).startImageRequest(cItem.actorPic,
                200, 200, new BitmapListener() {

                    @Override
                    public void onResponse(Bitmap bitmap) {
                        mImg.setImageBitmap(bitmap);
                    }
                });

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards the parsed item only when the inherited host listener is set and the
                // item reports it can be clicked.
                if (mHostClickListener != null && cItem.canClick()) {
                    mHostClickListener.onClickToCharacter(cItem);
                }
            }
        });
    }

    /**
     * set text view content
     * 
     * @param textView
     *            target textView
     * @param txt
     *            target txt
     */
    private void setText(TextView textView, String txt) {
        // Blank text hides the view with GONE so it takes no space; otherwise the text is set and
        // the view shown.
        if (StringUtils.isNotBlank(txt)) {
            textView.setText(txt);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyAnim(int animDelay) {
        // Runs at most once per registration: unregistered cards and already animated ones are
        // skipped, and the flag is set before any animator starts.
        if (mManager == null || mAnimated.get())
            return;
        mAnimated.set(true);

        // img scales in first, then title, des and played text
        // fade and slide in, each 100 ms after the previous one

        setVisibility(View.VISIBLE);

        // == img ==
        mImg.setAlpha(0f);

        // The image grows from nothing while fading in over 200 ms after animDelay; a delay of
        // zero or less starts it at once.
        ValueAnimator imgAnim = ValueAnimator.ofFloat(0, 1);
        imgAnim.setDuration(200);
        if (animDelay > 0) {
            imgAnim.setStartDelay(animDelay);
        }
        imgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mImg.setAlpha(value);
                mImg.setScaleX(value);
                mImg.setScaleY(value);
            }
        });

        // == text ==

        mText.setAlpha(0);

        // Each text slides left from space pixels to its place while fading in, and zeroing alpha
        // beforehand keeps it hidden during its delay. Title, description and period start 100,
        // 200 and 300 ms after the image, so with animDelay 500 they run from 600 to 800, 700 to
        // 900 and 800 to 1000 ms.
        ValueAnimator titleAnim = ValueAnimator.ofFloat(0, 1);
        titleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mText.setAlpha(value);
                mText.setTranslationX((1 - value) * space);
            }
        });
        titleAnim.setDuration(200);
        titleAnim.setStartDelay(animDelay + 100);

        // == des ==

        mDes.setAlpha(0);

        ValueAnimator desAnim = ValueAnimator.ofFloat(0, 1);
        desAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mDes.setAlpha(value);
                mDes.setTranslationX((1 - value) * space);
            }
        });
        desAnim.setDuration(200);
        desAnim.setStartDelay(animDelay + 200);

        // == play ==

        mPlayed.setAlpha(0);

        ValueAnimator playAnim = ValueAnimator.ofFloat(0, 1);
        playAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mPlayed.setAlpha(value);
                mPlayed.setTranslationX((1 - value) * space);
            }
        });
        playAnim.setDuration(200);
        playAnim.setStartDelay(animDelay + 300);

        // == start anim ==

        imgAnim.start();
        titleAnim.start();
        desAnim.start();
        playAnim.start();
    }

    /**
     * Re-arms the animation and hides the card until the manager calls notifyAnim; a null manager
     * is ignored. It does not check for an earlier registration, so each call adds this card to
     * the given manager.
     */
    public void registToManager(IPositionManager manager) {
        if (manager != null) {
            mAnimated.set(false);
            manager.add(this);
            mManager = manager;
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs both a stored and a given manager; it removes the card from the given one and clears
     * the stored one, which turns notifyAnim into a no-op. mAnimated is left as is.
     */
    public void unreistFromManager(IPositionManager manager) {
        if (mManager == null || manager == null)
            return;
        manager.remove(this);
        mManager = null;
    }

    /**
     * Returns the card's top-left corner on screen, x then y.
     */
    public int[] getLocations() {
        int[] locs = new int[2];
        getLocationOnScreen(locs);
        return locs;
    }

}
