/*
 * Shows one guest tile inside the guest widget. initViews inflates the layout, resizeImgSize
 * inserts a circle image of a given height, fillData shows a Character's picture, name and period,
 * and notifyAnim plays a scale-in followed by a text fade. It keeps no position-manager state, so
 * its animation runs whenever a caller invokes notifyAnim. The calls must come in that order,
 * since mImg exists only after resizeImgSize.
 */
package com.telmetor.pluginguest;

import android.animation.ObjectAnimator;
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

public class GuestItem extends DLLayout {

	// ui

	private LinearLayout mRoot;
	private CircleImageView mImg;
	private TextView mTitle;
	private TextView mDes;
	private View mDesLayout;

	// size
	private int mItemSize;

	public GuestItem(Context context) {
		this(context, null);
	}

	public GuestItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuestItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void initViews() {
		inflate(LayoutInflater.from(context), R.layout.item_guest, this, true);

		mRoot = (LinearLayout) findViewById(R.id.guest_group);
		mTitle = (TextView) findViewById(R.id.guest_name);
		mDes = (TextView) findViewById(R.id.guest_des);
		mDesLayout = findViewById(R.id.guest_des_layout);

		// The description block starts transparent and only becomes visible through notifyAnim.
		mDesLayout.setAlpha(0);
	}

	/**
	 * Inserts the image at index 0 of the root with full width and the given height; the widget
	 * passes the tile width so the picture is square.
	 */
	public void resizeImgSize(int height) {
		mItemSize = height;
		// insert img
		mImg = new CircleImageView(context);

		LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		mRoot.addView(mImg, 0, prams);
	}

	public void fillData(Object o) {
		// Anything other than a Character is ignored, leaving the texts and image untouched.
		if (o == null || !(o instanceof Character)) {
			return;
		}
		final Character character = (Character) o;

		mImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.bk_default));
		ImgRequestLoader.getInstance(context).startImageRequest(
				character.actorPic, 200, 200, new BitmapListener() {

					@Override
					public void onResponse(Bitmap bitmap) {
						mImg.setImageBitmap(bitmap);
					}
				});
		mTitle.setText(character.actorName);
		// The period, not the description, fills the secondary text.
		mDes.setText(character.period);

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards without checking canClick; a caller may replace this listener after
				// fillData.
				if (mHostClickListener != null) {
					mHostClickListener.onClickToCharacter(character);
				}
			}
		});
	}

	@Override
	public void notifyAnim(int animDelay) {

		mImg.setScaleX(0);
		mImg.setScaleY(0);

		// One value drives both the image scale and the whole tile's alpha, so a tile set to alpha
		// 0 fades in as its picture grows, over 300 ms.
		ValueAnimator imgScaleAnim = ValueAnimator.ofFloat(0, 1);
		imgScaleAnim.setDuration(300);
		imgScaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				float value = (Float) animation.getAnimatedValue();
				setAlpha(value);
				mImg.setScaleX(value);
				mImg.setScaleY(value);
			}
		});

		if (animDelay > 0) {
			imgScaleAnim.setStartDelay(animDelay);
		}

		ObjectAnimator txtAlpha = ObjectAnimator.ofFloat(mDesLayout, "alpha", 0,
				1);
		txtAlpha.setDuration(300);
		// Starts 200 ms after animDelay, overlapping the last 100 ms of the image; for example,
		// animDelay 300 gives the image 300 to 600 ms and the text 500 to 800 ms.
		txtAlpha.setStartDelay(animDelay + 200);

		imgScaleAnim.start();
		txtAlpha.start();
	}

	/**
	 * Tiles need no manager; the enclosing widget drives their animation.
	 */
	public void registToManager(IPositionManager iPositionManager) {
		// no need
	}

	public void unreistFromManager(IPositionManager iPositionManager) {
		// no need
	}

	/**
	 * Returns an empty array, not a coordinate pair.
	 */
	public int[] getLocations() {
		// no need
		return new int[0];
	}
}
