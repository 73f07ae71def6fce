/*
 * Lays out five fixed-size tags in a TagFlowLayout of a given width and checks how they wrap into
 * rows and which position a tap reports.
 */
package com.dravidor.views.flowlayout;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagFlowLayoutTest {

	/**
	 * An array, so the anonymous listener can write to it; -1 means no tap yet, and JUnit makes a
	 * new instance for each test, so it starts at -1 every time.
	 */
	private final int[] clicked = { -1 };

	private TagFlowLayout layoutOfFiveTags(int width) {
		TagFlowLayout layout = new TagFlowLayout(RuntimeEnvironment.getApplication());
		layout.setAdapter(new TagAdapter<String>(new String[] { "a", "b", "c", "d", "e" }) {
			@Override
			public View getView(FlowLayout parent, int position, String s) {
				View v = new View(parent.getContext());
				// Every tag is 40 by 20 px with zero margins, which keeps the row arithmetic
				// exact.
				v.setLayoutParams(new ViewGroup.MarginLayoutParams(40, 20));
				return v;
			}
		});
		layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				clicked[0] = position;
				return true;
			}
		});
		// The width is exact; the unspecified height lets the measured height follow the number of
		// rows.
		layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
		return layout;
	}

	@Test
	public void tagsWrapIntoRowsWithinTheWidth() {
		TagFlowLayout layout = layoutOfFiveTags(100);
		// two 40 px tags fit in 100 px, a third would end at 120: rows of two
		int[] lefts = { 0, 40, 0, 40, 0 }, tops = { 0, 0, 20, 20, 40 };
		for (int i = 0; i < 5; i++) {
			assertEquals(lefts[i], layout.getChildAt(i).getLeft());
			assertEquals(tops[i], layout.getChildAt(i).getTop());
		}
		// Three rows of 20 px.
		assertEquals(60, layout.getMeasuredHeight());
	}

	@Test
	public void tapOnTagReportsItsPosition() {
		TagFlowLayout layout = layoutOfFiveTags(100);
		// performClick on child 3 must reach the listener as position 3.
		layout.getChildAt(3).performClick();
		assertEquals(3, clicked[0]);
	}
}
