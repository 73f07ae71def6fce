/*
 * Lists resolution choices as tappable rows inside an inflated vertical group, highlights the
 * selected row, and reports taps to an ISelectorListener. The map overload turns its entries into
 * options and finds the position of the default type, then hands off to the list overload. The
 * list overload rebuilds every row and sets a root click that calls dismiss. Each fill hides this
 * view, so the caller decides when it is shown.
 */
package com.dravidor.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravidor.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ResolutionSelector extends LinearLayout implements View.OnClickListener {
    private static final int COLOR_NORMAL = Color.WHITE;
    /**
     * Static and reassigned from resources in every init, so all instances share the last value
     * loaded.
     */
    private static int COLOR_SELECTED = Color.WHITE;
    private LinearLayout mRoot;
    private LinearLayout mResolutionGroup;
    private List<ResolutionOption> mSelectors;
    private Context mContext;
    private int margin = 0;
    private int mCurrent = 0;
    private ISelectorListener iSelector;

    public ResolutionSelector(Context context) {
        this(context, null);
    }

    public ResolutionSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResolutionSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        // Inflating with this as the attached root returns this view, so mRoot is the selector
        // itself.
        mRoot = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_resolution, this);
        mResolutionGroup = (LinearLayout) mRoot.findViewById(R.id.resolution_group);
        margin = getResources().getDimensionPixelOffset(R.dimen.resolution_margin);
        COLOR_SELECTED = getResources().getColor(R.color.video_quanlity_selected_color);
    }

    /**
     * Row order follows the map's iteration order. When no entry's type equals defaultSelect,
     * select stays -1 and the list overload ignores the call. Example: entries HD=2 then SD=1 with
     * defaultSelect 1 select index 1.
     */
    public void fill(Map<String, Integer> map, int defaultSelect, ISelectorListener iSelector) {
        if (map != null && iSelector != null) {
            Iterator iterator = map.entrySet().iterator();
            List list = new ArrayList();
            int select = -1;
            for (int index = 0; iterator.hasNext(); ++index) {
                Map.Entry entry = (Map.Entry) iterator.next();
                ResolutionSelector.ResolutionOption option = new ResolutionSelector.ResolutionOption((String) entry.getKey(), ((Integer) entry.getValue()).intValue());
                list.add(option);
                if (defaultSelect == option.type) {
                    select = index;
                }
            }
            this.fill(list, select, iSelector);
        }
    }

    public void fill(final List<ResolutionSelector.ResolutionOption> list, int selectedIndex, ISelectorListener iSelector) {
        // An out-of-range index or a null list leaves the existing rows and listener untouched.
        if (list != null && selectedIndex >= 0 && selectedIndex < list.size()) {
            this.setVisibility(View.GONE);
            this.mResolutionGroup.removeAllViews();
            this.iSelector = iSelector;
            this.mSelectors = list;
            int index = 0;
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                ResolutionSelector.ResolutionOption option = (ResolutionSelector.ResolutionOption) iterator.next();
                TextView textView = (TextView) LayoutInflater.from(this.mContext).inflate(R.layout.resolution_item, null);
                android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                lp.setMargins(0, this.margin, 0, 0);
                this.mResolutionGroup.addView(textView, lp);
                textView.setText(option.des);
                // The row's position is stored in its tag; onClick uses it to index both
                // mSelectors and the group's children, which stay in the same order because the
                // group was emptied first.
                textView.setTag(R.id.resolution_id, Integer.valueOf(index));
                textView.setOnClickListener(this);
                if (index == selectedIndex) {
                    textView.setTextColor(COLOR_SELECTED);
                    this.mCurrent = index;
                } else {
                    textView.setTextColor(COLOR_NORMAL);
                }
                ++index;
            }
            // Taps on the root that no row consumes ask the listener to dismiss.
            this.mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ResolutionSelector.this.iSelector != null) {
                        ResolutionSelector.this.iSelector.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Recolours the previous row, then the tapped one; re-tapping the current row leaves it
     * selected and still calls onSelect.
     */
    public void onClick(View v) {
        int index = ((Integer) v.getTag(R.id.resolution_id));
        ResolutionOption option = mSelectors.get(index);
        ((TextView) mResolutionGroup.getChildAt(mCurrent)).setTextColor(COLOR_NORMAL);
        ((TextView) mResolutionGroup.getChildAt(index)).setTextColor(COLOR_SELECTED);
        mCurrent = index;
        if (iSelector != null) {
            iSelector.onSelect(option.des, option.type);
        }
    }

    /**
     * des is the label shown in the row; type is the value matched against defaultSelect and
     * passed back in onSelect.
     */
    public static class ResolutionOption {
        public String des;
        public int type;

        public ResolutionOption(String des, int type) {
            this.des = des;
            this.type = type;
        }
    }

    public interface ISelectorListener {
        void dismiss();

        void onSelect(String des, int type);
    }
}
