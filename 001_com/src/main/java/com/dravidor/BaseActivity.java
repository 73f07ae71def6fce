package com.dravidor;

/**
 * Base of the app's activities. enableSwipeAction says whether the screen may be closed by a
 * swipe; screens that must not be swiped away return false.
 */
public class BaseActivity extends BaseFragmentActivity {

	protected boolean enableSwipeAction() {
		return true;
	}
}
