/*
 * Main list screen. It builds a ChannelPresenter on its layout and listens for ACTION_RELOAD
 * broadcasts, which tell the presenter to reload. The back key needs a second press within one
 * second to exit, and the menu key opens the server switch dialog. The receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.dravidor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.dravidor.BaseActivity;
import com.dravidor.R;
import com.dravidor.channel.ChannelPresenter;
import com.dravidor.utils.ServerSwitchUtil;
import com.telmetor.bnf.utils.AppUtil;
import com.telmetor.bnf.utils.Utils;

public class AubeActivity extends BaseActivity {
	private static final String TAG = "AubeActivity";
	private ChannelPresenter presenter;
	
	//接收重新加载广播
	public static final String ACTION_RELOAD = "ACTION_RELOAD";
	private BroadcastReceiver reloadReceiver;
	
	
    /** 双击退出标志 */
    private Handler mHandler = new Handler();
    /**
     * True only during the one-second window after a first back press.
     */
    private boolean canExit = false;
    
    private Runnable mExitRunnable = new Runnable() {
        @Override
        public void run() {
            canExit = false;
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.keepScreenOn(this);
		AppUtil.setTranslucentStatus(this, true);// 沉浸式状态栏
		// keepScreenOn is called both before and after the status bar setup.
		Utils.keepScreenOn(this);

		presenter = new ChannelPresenter(this,
				R.layout.activity_aube_list);
		
		//注册重新加载广播
		 reloadReceiver = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                // The action is compared ignoring case.
	                if(intent != null && ACTION_RELOAD.equalsIgnoreCase(intent.getAction())) {
	                	presenter.reload();
	                }
	            }
	        };
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(ACTION_RELOAD);
	        this.registerReceiver(reloadReceiver, intentFilter);
	}

	@Override
	protected boolean enableSwipeAction() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu both return true, so the default back handling, which would finish the
		// activity, never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回键
			doubleTouchToExit();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {// 切换正式及测试接口
			ServerSwitchUtil.getmInstance(this).showSingleBtnDialog();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 双击退出
	 */
	public void doubleTouchToExit() {
        // Cancels any pending reset before checking. First press at 0 ms sets canExit and
        // schedules a reset at 1000 ms; a second press at 600 ms exits. A press at 1200 ms finds
        // canExit false and starts a new window.
        mHandler.removeCallbacks(mExitRunnable);
        if (canExit) {
            AppUtil.exitApp(this, true);
        } else {
            canExit = true;
            Utils.showToast(this,"再按一次退出客户端");
            mHandler.postDelayed(mExitRunnable, 1000);
        }
    }
	
	@Override
    public void onDestroy() {
		 super.onDestroy();
		
		 // Null only if onCreate failed before registering, so the check avoids unregistering a
		 // receiver that was never registered.
		 if (reloadReceiver != null) {
		     this.unregisterReceiver(reloadReceiver);
		 }
	}
}
