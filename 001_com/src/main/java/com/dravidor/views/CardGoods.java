/*
 * Shows the first item of a GoodsModel as a card with a picture, title, description, price and a
 * favor button that toggles whether DataManager holds the item. Unfavoring deletes the entry and
 * calls cancelFavor; favoring stores it, calls doFavorEvent and hands the logo's window position,
 * size and picture URL to IAnimToCart. onMeasure pads the inflated layout by the side margin.
 */
package com.dravidor.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.control.DataManager;
import com.dravidor.model.GoodsItem;
import com.dravidor.model.GoodsModel;
import com.dravidor.net.CommonDataLoader;

public class CardGoods extends LinearLayout {

	/**
	 * Gets the logo's on-screen origin and size at the moment of favoring, along with the picture
	 * URL.
	 */
	public interface IAnimToCart{
		void anim(float x, float y, int width, int height, String url);
	}
	
	private View mRoot;
	
	private View mGoodsLayout;
	
	private ImageView mLogo;
	
	private TextView mTitle;
	
	private TextView mContent;
	
	private TextView mPrice;
	
	private TextView mFavor;
	
	private GoodsItem item;
	
	/**
	 * Read from card_margin_lr in the constructor and used only for padding in onMeasure.
	 */
	private int margin = 0;
	
	public CardGoods(Context c) {
		this(c, null);
	}
	
	public CardGoods(Context c, AttributeSet as) {
		this(c, as, 0);
	}
	
	public CardGoods(Context c, AttributeSet as, int defStyle) {
		super(c, as, defStyle);
		
		mRoot = LayoutInflater.from(getContext()).inflate(R.layout.layout_card_goods, this);
		
		mGoodsLayout = findViewById(R.id.card_goods_layout);
		
		mLogo = (ImageView) findViewById(R.id.card_goods_logo);
		
		mTitle = (TextView) findViewById(R.id.card_goods_title);
		
		mContent = (TextView) findViewById(R.id.card_goods_content);
		
		mPrice = (TextView) findViewById(R.id.card_goods_price);
		
		mFavor = (TextView) findViewById(R.id.card_goods_favor);
		
		margin = getResources().getDimensionPixelOffset(R.dimen.card_margin_lr);
	}

	public void init(final GoodsModel goods, final GoodsHotpotLayout.IAddFavorListener listener, final CardGoods.IAnimToCart mAnim) {
		// A null or empty model leaves the card unchanged, with no click listener and item still
		// null.
		if(goods != null && goods.getSize() != 0){
			this.item = goods.getGoods().get(0);
			
			if(DataManager.getInstance(getContext()).hasCollected(item._id)){
				mFavor.setBackgroundResource(R.drawable.btn_white);
				mFavor.setText(goods.afterDesc);
			} else {
				mFavor.setBackgroundResource(R.drawable.btn_buy_xml);
				mFavor.setText(goods.beforeDesc);
			}
			
			mFavor.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The collected state is read again on each click, so a change made elsewhere
					// after init is still toggled correctly.
					if(DataManager.getInstance(getContext()).hasCollected(item._id)){
						DataManager.getInstance(getContext()).delete(item._id);
						
						if(listener != null) {
							listener.cancelFavor(item._id);
						}
						
						mFavor.setBackgroundResource(R.drawable.btn_buy_xml);
						mFavor.setText(goods.beforeDesc);
					} else {
						DataManager.getInstance(getContext()).update(item._id, item);
						if(listener != null) {
							listener.doFavorEvent();
						}
						
						if(mAnim != null) {	
							int mWidth = mLogo.getWidth();
							int mHeight = mLogo.getHeight();
							int[] mLoc = new int[2];
							// Window coordinates are read at click time, so they follow any
							// scrolling since init.
							mLogo.getLocationInWindow(mLoc);
							mAnim.anim(mLoc[0], mLoc[1], mWidth, mHeight, item.picturl);
						}
						
						mFavor.setBackgroundResource(R.drawable.btn_white);
						mFavor.setText(goods.afterDesc);
					}
				}
			});
			
			CommonDataLoader.getInstance(getContext()).startImageLoaderWithDefaultImg(mLogo, item.picturl);
			mTitle.setText(item.name);
			mContent.setText(item.desc);
			int pos = item.getPriceIndex();
			// A price index of 0 or less shows the price unstyled; otherwise the characters before
			// it are drawn at half size, so an index of 2 shrinks the first two characters.
			if(pos <= 0){
				mPrice.setText(item.price);
			} else {
				SpannableString spannableString = new SpannableString(item.price); 
				// 价格前部分缩小显示
				RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
				spannableString.setSpan(sizeSpan, 0, pos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				mPrice.setText(spannableString);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// For example, a margin of 10 and a 200x100 goods layout give 240x120, and the child is
		// then measured at 240x110, leaving one margin below it.
		int mHeight =  mGoodsLayout.getMeasuredHeight() + margin * 2;
		int mWidth = mGoodsLayout.getMeasuredWidth() + margin * 4;
		
		measureChild(getChildAt(0) , MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mHeight - margin, MeasureSpec.EXACTLY));
		
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),  MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
	}
}
