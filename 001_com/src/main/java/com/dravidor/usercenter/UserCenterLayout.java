/*
 * Runs a user center screen of three panels inside the given activity: a user panel, a settings
 * panel and a share panel. The constructor binds views, routes every click through clickView and
 * calls update to show the login state. Opening settings or share slides the user panel and icon
 * left by the user panel's width while the target panel slides in from the right over 300 ms.
 * Closing reverses this and hides the panel when done. onBackPressed unwinds the login overlay,
 * then settings, then share.
 */
package com.dravidor.usercenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidor.R;
import com.dravidor.activity.WapActivity;
import com.dravidor.model.AppShare;
import com.dravidor.model.MemberModel;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.share.ShareModule;
import com.dravidor.share.ShareType;
import com.dravidor.share.ShareUtil;
import com.dravidor.utils.ForceLoginHelper;
import com.dravidor.utils.UserUtil;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.utils.SysUtil;
import com.telmetor.bnf.utils.Utils;

import java.io.File;

public class UserCenterLayout implements View.OnClickListener{
	/** 切换页面动画时间 */
	private final static int DURATION = 300;
	
	private View 				mRoot;
	private Activity 			mActivity;
	private ForceLoginHelper	mLoginHelper;
	private TextView 			mTitle,  mName, mCacheSize;
	private ImageView			mImg;
	
	private View mIcon;

	private View mShareBack;
	private View 	mAbout,  mApp,  mSetting, mFeedback, mBack, mPraise, mClearCache, mExit, mShareWechat, mShareTimeline;
	private View	mUserLayout, mSettingLayout, mShareLayout;
	
	public UserCenterLayout(Activity activity, View root) {
		mActivity = activity;
		mRoot = root;
		
		// The icon slides together with the user panel in every panel transition.
		mIcon = findViewById(R.id.usercenter_img);
		
		mUserLayout = findViewById(R.id.user_layout);
		mSettingLayout = findViewById(R.id.user_setting_layout);
		mShareLayout = findViewById(R.id.user_share_layout);
		
		mShareBack = findViewById(R.id.share_back);

		mImg = (ImageView) findViewById(R.id.user_avatar);
		mName = (TextView) findViewById(R.id.user_name);

		mAbout = findViewById(R.id.user_about);
		mApp = findViewById(R.id.user_recommend);
		mFeedback = findViewById(R.id.user_feedback);
		mSetting = findViewById(R.id.user_setting);
		
		mBack = findViewById(R.id.topbar_back);
		mTitle = (TextView) findViewById(R.id.topbar_title);
		
		mCacheSize = (TextView) findViewById(R.id.cache_size);
		mPraise = findViewById(R.id.to_praiseus);
		mClearCache = findViewById(R.id.to_managecache);
		mExit = findViewById(R.id.to_exit);
		
		mShareWechat = findViewById(R.id.share_wechat);
		mShareTimeline = findViewById(R.id.share_timeline);
		
		mShareBack.setOnClickListener(this);
		
		mImg.setOnClickListener(this);
		mName.setOnClickListener(this);

		mAbout.setOnClickListener(this);
		mApp.setOnClickListener(this);
		mSetting.setOnClickListener(this);

		mBack.setOnClickListener(this);
		mPraise.setOnClickListener(this);
		mFeedback.setOnClickListener(this);
		mClearCache.setOnClickListener(this);
		mExit.setOnClickListener(this);
		
		mShareWechat.setOnClickListener(this);
		mShareTimeline.setOnClickListener(this);
		
		mTitle.setText("设置");
		mTitle.setTextColor(Color.WHITE);
		// Pushes the settings panel and the share top bar below the status bar; a height of 0
		// leaves padding unchanged.
		int statusBarHeight = SysUtil.getStatusHeight(mActivity);
		if(statusBarHeight > 0){
			mSettingLayout.setPadding(0, statusBarHeight, 0, 0);
			mShareBack.setPadding(0, statusBarHeight, 0, 0);
		}
		// Fills avatar and name before the screen is first shown.
		update();
	}
	/***
	 * 更新用户信息显示
	 */
	public void update(){
		// Logged in with no stored member leaves the previous avatar, name and exit button as they
		// are.
		if(UserUtil.isUserLogin()){
			MemberModel member = UserUtil.getMember();
			if(member != null){
				CommonDataLoader.getInstance(mActivity).startImageLoaderWithDefaultImg(mImg, member.headPic);
				mName.setText(member.nickname);
				mExit.setVisibility(View.VISIBLE);
			}
		}else{
			mImg.setImageResource(R.drawable.loginmr);
			mName.setText("点击登录");
			mExit.setVisibility(View.GONE);
		}
	}
	/**
	 * Searches the whole activity, not mRoot, so these ids are resolved against the activity's
	 * entire layout.
	 */
	private View findViewById(int id){
		return mActivity.findViewById(id);
	}
	@Override
	public void onClick(View v) {
		clickView(v.getId());
	}

	/**
	 * Branches are tried in order and the first id match wins; the recommend entry opens the share
	 * panel rather than sharing directly.
	 */
	private void clickView(int id) {
		if(id == mAbout.getId()){
			Intent intent = new Intent(mActivity, WapActivity.class);
			intent.putExtra("WEB_URL", UserUtil.getAboutMeUrl());
			mActivity.startActivity(intent);
		}else if(id == mApp.getId()){
			toShare();
		}else if(id == mSetting.getId()){
			toSetting();
		}else if(id == mFeedback.getId()){
			sendFeedback();
		}else if(id == mBack.getId()){
			exitSetting();
		}else if(id == mPraise.getId()){
			toPraiseUs();
		}else if(id == mClearCache.getId()){
			clearCache();
		}else if(id == mExit.getId()){
			logout();
		}else if(id == mShareWechat.getId()){
			toShare(false);
		}else if(id == mShareTimeline.getId()){
			toShare(true);
		}else if(id == mImg.getId() || id == mName.getId()){
			// A logged-in user tapping the avatar or name gets no action.
			if(!UserUtil.isUserLogin()){
				showLoginLayout();
			}
		}else if(id == mShareBack.getId()){
			exitShare();
		}
	}
	private void showLoginLayout() {
		// Created once and kept so onBackPressed can dismiss its layout later.
		if(mLoginHelper == null){
			mLoginHelper = new ForceLoginHelper(mActivity, mRoot);
		}
		mLoginHelper.showLoginLayout();
	}
	
	/**评论我们*/
	public void toPraiseUs(){
		try {  
            // Opens the store page for this app's own package.
            Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());  
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
            mActivity.startActivity(intent);  
        } catch (Exception e) {
        	// Reached when no installed app handles the market URI and startActivity throws.
        	Utils.showToast(mActivity, "手机没有安装应用市场，暂时无法评分");
        }  
	}
	/**意见反馈*/
	public void sendFeedback(){
		Intent intent = new Intent(mActivity, WapActivity.class);
		intent.putExtra("WEB_URL", UserUtil.getFeedBackUrl());
		// Unlike the about page, feedback also passes WEB_POST true to the web activity.
		intent.putExtra("WEB_POST", true);
		mActivity.startActivity(intent);
	}
	
	/**清除网络缓存*/
	public void clearCache(){
		try {
			// Clears Volley's cache folder under the app cache dir; files are removed but
			// directories are left in place.
			deleteFile(new File(mActivity.getCacheDir(), "volley"));
			Utils.showToast(mActivity, "缓存清理完成");
			// Recomputes the size so the label reflects the emptied folder.
			getCacheSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**统计缓存大小*/
	private void getCacheSize() {
		try {
			// If the volley folder is missing, listFiles returns null, the loop throws and the
			// label is hidden instead.
			long size = getFileSize(new File(mActivity.getCacheDir(), "volley"));
			// Formatter turns the byte count into a readable size string.
			mCacheSize.setText(Formatter.formatFileSize(mActivity, size));
			mCacheSize.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
			mCacheSize.setVisibility(View.GONE);
		}
	}
	
	/**遍历缓存文件夹，统计缓存大小*/
	private long getFileSize(File f) throws Exception {
		long size = 0;
		File flist[] = f.listFiles();
		// Sums file lengths recursively: a 2048-byte file plus a subfolder holding 1024 bytes
		// gives 3072.
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}
	
	/**遍历文件夹，清除缓存*/
	private void deleteFile(File f) throws Exception {
		// A plain file is deleted directly; a folder has its files deleted and subfolders emptied
		// recursively, while the folders themselves stay.
		if (f.isFile()) {
			f.delete();
		} else if (f.isDirectory()) {
			File flist[] = f.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					deleteFile(flist[i]);
				} else {
					flist[i].delete();
				}
			}
		}
	}
	
	public void exitSetting(){
		// Width is read at call time; with width 1080 the settings panel goes from 0 to 1080 while
		// the user panel and icon return from -1080 to 0.
		ObjectAnimator animator = ObjectAnimator.ofFloat(mSettingLayout, "translationX", 0, mUserLayout.getWidth());
		animator.setDuration(DURATION);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Hidden only after the slide ends, so onBackPressed still sees it visible during
				// the animation.
				mSettingLayout.setVisibility(View.GONE);
			}
		});
		ObjectAnimator userAnimator = ObjectAnimator.ofFloat(mUserLayout, "translationX", -mUserLayout.getWidth(), 0);
		userAnimator.setDuration(DURATION);
		ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(mIcon, "translationX", -mUserLayout.getWidth(), 0);
		iconAnimator.setDuration(DURATION);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animator, userAnimator, iconAnimator);
		set.start();
	}
	public void toSetting(){
		//更新缓存大小
		getCacheSize();
		ObjectAnimator userAnimator = ObjectAnimator.ofFloat(mUserLayout, "translationX", 0, -mUserLayout.getWidth());
		userAnimator.setDuration(DURATION);
		ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(mIcon, "translationX", 0, -mUserLayout.getWidth());
		iconAnimator.setDuration(DURATION);
		ObjectAnimator animator = ObjectAnimator.ofFloat(mSettingLayout, "translationX", mUserLayout.getWidth(), 0);
		animator.setDuration(DURATION);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Made visible at start so the panel is drawn while it slides in.
				mSettingLayout.setVisibility(View.VISIBLE);
			}
		});
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(userAnimator, animator, iconAnimator);
		set.start();
	}
	
	public void exitShare(){
		// Same reverse slide as exitSetting, applied to the share panel.
		ObjectAnimator animator = ObjectAnimator.ofFloat(mShareLayout, "translationX", 0, mUserLayout.getWidth());
		animator.setDuration(DURATION);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mShareLayout.setVisibility(View.GONE);
			}
		});
		ObjectAnimator userAnimator = ObjectAnimator.ofFloat(mUserLayout, "translationX", -mUserLayout.getWidth(), 0);
		userAnimator.setDuration(DURATION);
		
		ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(mIcon, "translationX", -mUserLayout.getWidth(), 0);
		iconAnimator.setDuration(DURATION);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animator, userAnimator, iconAnimator);
		set.start();
	}
	public void toShare(){
		// Mirrors toSetting for the share panel but skips the cache size refresh.
		ObjectAnimator o1 = ObjectAnimator.ofFloat(mUserLayout, "translationX", 0, -mUserLayout.getWidth());
        o1.setDuration(DURATION);
        
        ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(mIcon, "translationX", 0, -mUserLayout.getWidth());
        iconAnimator.setDuration(DURATION);
        
        ObjectAnimator o2 = ObjectAnimator.ofFloat(mShareLayout, "translationX", mUserLayout.getWidth(), 0);
        o2.setDuration(DURATION);
        o2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				mShareLayout.setVisibility(View.VISIBLE);
			}
		});

        AnimatorSet set = new AnimatorSet();
        set.playTogether(o1, o2, iconAnimator);
        set.start();
	}
	
	/**退出当前账号*/
	public void logout(){
		// 注销当前账号
		UserUtil.logout(mActivity);
		// Redraws the logged-out avatar, name and hidden exit button before sliding back to the
		// user panel.
		update();
		exitSetting();
	}
	/**
	 * @param timeline 是否分享到朋友圈
	 */
	public void toShare(boolean timeline){
		// Nothing happens when no share content is stored.
		final AppShare appShare = UserUtil.getAppShare();
		if(appShare != null){
			// The share starts only once the picture has loaded, so its bitmap goes with the
			// share.
			CommonDataLoader.getInstance(mActivity).startImageRequestWithoutSize(appShare.picurl, new BitmapListener() {
				@Override
				public void onResponse(Bitmap imgBm) {
					ShareModule shareModule = new ShareModule(appShare.title, appShare.content, appShare.url);
					shareModule.imgBm = imgBm;
					// true targets the timeline, false a WeChat chat.
					shareModule.mShareChannel = timeline ? ShareType.TIMELINE : ShareType.WECHAT;
					ShareUtil.startShare(mActivity, shareModule);
				}
			});
		}
	}
	public boolean onBackPressed() {
		// Returns true when back was consumed by closing an overlay or panel, false to let the
		// activity handle it.
		boolean intercept = true;
		// A dismissed login layout is enough; the empty branch just keeps intercept true.
		if(mLoginHelper != null && mLoginHelper.dismissLayout()){
		}else if(mSettingLayout.getVisibility() == View.VISIBLE){
			exitSetting();
		}else if(mShareLayout.getVisibility() == View.VISIBLE){
			exitShare();
		}else{
			intercept = false;
		}
		return intercept;
	}
}
