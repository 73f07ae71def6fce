/*
 * Builds its child tags from a TagAdapter and sends their clicks to one listener. setAdapter
 * removes every existing child, then asks the adapter for the view at each position and appends
 * it, so child index equals adapter position. Each tag's click handler reads mOnTagClickListener
 * at tap time, not when the tag is attached, so a listener set after setAdapter still gets clicks.
 * The constructor reads the horizontal spacing attribute into mSpaceH, which defaults to 0 px.
 */
package com.dravidor.views.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.dravidor.R;

/**
 * FlowLayout whose children are the views of a TagAdapter, in adapter order. A tap on a tag is
 * passed to the OnTagClickListener with the tag's position.
 */
public class TagFlowLayout extends FlowLayout {

	private OnTagClickListener mOnTagClickListener;

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	public TagFlowLayout(Context context) {
		this(context, null);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
		mSpaceH = ta.getDimensionPixelSize(R.styleable.TagFlowLayout_space_h, 0);
		// The typed array has to be recycled once the value has been read.
		ta.recycle();
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	@SuppressWarnings("unchecked")
	public void setAdapter(TagAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A fresh final copy is made for each tag because the anonymous listener cannot
			// capture the changing loop variable i.
			final int position = i;
			final View tag = adapter.getView(this, i, adapter.getItem(i));
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onTagClick(tag, position, TagFlowLayout.this);
					}
				}
			});
			addView(tag);
		}
	}
}
