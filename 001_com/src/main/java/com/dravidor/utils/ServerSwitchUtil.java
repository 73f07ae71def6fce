/*
 * Lets the user choose between the production and test servers and, after confirmation, switches
 * the app over. The "API_PATH" preference decides which item is preselected. On confirmation the
 * code clears plugin files, rewrites the preference, sets OpenApi's router, broadcasts
 * "ACTION_RELOAD", clears the ACache and logs the user out. A single shared instance builds its
 * dialogs on the context from the latest getmInstance call.
 */
package com.dravidor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.android.volley.cache.ACache;
import com.dravidor.R;
import com.dravidor.net.OpenApi;
import com.telmetor.bnf.utils.SharedPrefUtil;
import com.telmetor.bnf.utils.StringUtils;

import java.io.File;

public class ServerSwitchUtil {
    
    private Context mContext;
    private static ServerSwitchUtil mInstance;
    
    private ServerSwitchUtil(Context ctx) {
        mContext = ctx ;
    }
    
    /**
     * The dialogs are built on the context of the latest call.
     */
    public static synchronized ServerSwitchUtil getmInstance(Context ctx) {
        if(mInstance == null) {
            mInstance = new ServerSwitchUtil(ctx);
        }
        mInstance.mContext = ctx;
        return mInstance;
    }
    
    public void showSingleBtnDialog() {
        // A missing or blank preference selects index 0.
        String path = SharedPrefUtil.getInstance(mContext).getString("API_PATH");
        
        final String[] sigleChoiceItems = new String[] { "线上正式版", "测试服" };
        AlertDialog.Builder ab = new AlertDialog.Builder(mContext, R.style.AlertDialog);
        ab.setTitle("选择服务器");
        // Picking any item, even the one already checked, closes the list and asks for
        // confirmation.
        ab.setSingleChoiceItems(sigleChoiceItems, whichServer(path),  
                            new DialogInterface.OnClickListener() {  
                 @Override  
                 public void onClick(DialogInterface dialog, int which) {
                     changeServer(which);
                     dialog.dismiss();
                 }
         });

        // This positive button is labelled cancel and only closes the list.
        ab.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = ab.create();
        dialog.show();
    }
    
    /**
     * Case-insensitive match. The test router gives 1; a blank path, the online router or any
     * unknown value gives 0.
     */
    private int whichServer(String path) {
        if(StringUtils.isBlank(path)) return 0;
        if(OpenApi.ROUTER_ONLINE.equalsIgnoreCase(path)) return 0;
        if(OpenApi.ROUTER_TEST.equalsIgnoreCase(path)) return 1;
        return 0;
    }
    
    /**
     * Indexes follow the item order in showSingleBtnDialog; any other index does nothing.
     */
    private void changeServer(int which) {
        switch (which) {
        case 0:
            showSelector("您选择切换到《线上正式版》" + "", OpenApi.ROUTER_ONLINE, 0);
            break;
        case 1:
            showSelector("您选择切换到《测试服》" + "", OpenApi.ROUTER_TEST, 1);
            break;
        default: 

        }
    }
    
    private void showSelector(String msg, final String url, final int which) {
        showDialog(mContext, "提示", msg, new DialogCallBack() {
            @Override
            public void reDo() {
                // Runs only on confirm. Plugin files are cleared before the new router is stored,
                // and the cache is cleared and the user logged out after the reload broadcast is
                // sent.
                clearPluginFiles();
                SharedPrefUtil.getInstance(mContext).putString("API_PATH", url);
                OpenApi.setRouter(url);
                mContext.sendBroadcast(new Intent("ACTION_RELOAD"));
                // 切换到注销，清空数据
                ACache.get(mContext).clear();
                UserUtil.logout(mContext);
            }
            
            @Override
            public void cancelDo() {
                
            }
        });
    }

    /**
     * Deletes only the direct children of the cache directory. A non-empty subdirectory stays,
     * because File.delete fails on it, and each delete's result is ignored. Any exception, such as
     * a SecurityException, is printed and swallowed.
     */
    public static void clearPluginFiles() {
        try {
            File cache = new File(Environment.getExternalStorageDirectory(), "/qianzu/cache");
            if(cache.exists()) {
                File[] children = cache.listFiles();
                if(children != null) {
                    for(int i=0; i<children.length; i++) {
                        children[i].delete();
                    }
                }
            }
            File fix = new File(Environment.getExternalStorageDirectory(), "/qianzu/fix.apatch");
            if(fix.exists()) fix.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public interface DialogCallBack {
        public void reDo();
        public void cancelDo();
    }
    
    /**
     * Confirm calls reDo; cancel and the back key call cancelDo. The dialog is dismissed before
     * the callback runs, and a null callBack is allowed.
     */
    public void showDialog(final Context ctx, String title, String msg, 
            final DialogCallBack callBack) {
        AlertDialog.Builder ab = new AlertDialog.Builder(ctx, R.style.AlertDialog);
        ab.setTitle(title);
        ab.setMessage(msg);
        ab.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(callBack != null) {
                    callBack.reDo();
                }
            }
        });
        ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(callBack != null ) {
                    callBack.cancelDo();
                }
            }
        });
        ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    if(callBack != null ) {
                        callBack.cancelDo();
                    }
                }
                // Returning false leaves the dialog's default key handling in place as well.
                return false;
            }
        });
        AlertDialog dialog = ab.create();
        dialog.show();
    }

}
