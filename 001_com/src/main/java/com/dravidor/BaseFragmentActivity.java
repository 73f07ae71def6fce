/*
 * Base activity that reports each screen to MobclickAgent under the subclass's simple class name:
 * page start and resume in onResume, page end and pause in onPause. It also offers custom-event
 * helpers and a way to join labels into one string.
 */
package com.dravidor;

import android.support.v4.app.FragmentActivity;

import com.telmetor.bnf.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Evaluated per instance, so each subclass logs under its own name.
	 */
	protected final String TAG = getClass().getSimpleName();
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 数据统计：umeng自定义事件
	 * @param eventid
	 * @param labels
	 */
	public void reportUmengEvent(String eventid, String labels) {
		// A null or blank label sends the event without a label.
		if(StringUtils.isNotBlank(labels)) {
			MobclickAgent.onEvent(this, eventid, labels);
		}else {
			MobclickAgent.onEvent(this, eventid);
		}
	}
	
	public void reportUmengEvent(String eventid) {
			MobclickAgent.onEvent(this, eventid);
	}
	
    /**
     * Joins labels with commas and no trailing separator, so ("a","b","c") gives "a,b,c". Null or
     * no arguments give "", and a null element is appended as "null".
     */
    public static String appendLabels(String... labels) {
        String str = "";
        if (labels == null || labels.length == 0) {
            return str;
        }

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < labels.length; i++) {
            sb.append(labels[i]);
            if (i != labels.length - 1) {
            	sb.append(",");
            }
        }
        str = new String(sb);
        return str;
    }
}
