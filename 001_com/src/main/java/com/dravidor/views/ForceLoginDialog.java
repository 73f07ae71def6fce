/*
 * Builds a full-size dialog from layout_dialog that asks the user to log in. It uses the caller's
 * Activity and a centred window with a window animation style. A click on the content area, the
 * login button or the close button dismisses it; the login button first starts a login request
 * through UserUtil.wxLoginRequest. When used as an animation listener, it cancels itself when the
 * animation ends.
 */
package com.dravidor.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.dravidor.R;
import com.dravidor.utils.UserUtil;

public class ForceLoginDialog extends Dialog implements View.OnClickListener, Animation.AnimationListener {

    private View closeBtn;
    private View toLogin;
    private Activity mActivity;

    public ForceLoginDialog(Activity activity) {
        super(activity, R.style.DetailDiaLog);
        mActivity = activity;
        // Touches outside the dialog's window cancel it.
        this.setCanceledOnTouchOutside(true);
        ViewGroup dialogView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_dialog, null);

        LinearLayout llContent = (LinearLayout) dialogView.findViewById(R.id.dialog_flow_content);
        llContent.setOnClickListener(this);
        toLogin = dialogView.findViewById(R.id.to_login);
        toLogin.setOnClickListener(this);
        closeBtn = dialogView.findViewById(R.id.dialog_flow_close);
        closeBtn.setOnClickListener(this);

        // The content view fills the window, so the content area's own click handler catches taps
        // on the area around the dialog card.
        this.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Window window = this.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        // The attributes are read and written back unchanged; only the gravity and animation set
        // above change the window.
        window.setAttributes(wl);
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Cancels the dialog once any animation it listens to finishes.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        cancel();
    }

    /**
     * Each of the three click targets dismisses the dialog; only the login button starts a login
     * first, using the stored Activity.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == toLogin.getId()) {
            UserUtil.wxLoginRequest(mActivity);
        }
        dismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
