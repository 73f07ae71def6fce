/*
 * Fetches the home screen's list of plugin modules, makes each module's plugin package available
 * locally and loads it, then fetches the home template data. For every listed module,
 * loadPluginFile reuses a stored file whose MD5 matches, else copies it from the app assets, else
 * downloads it. Each finished plugin and the home data call countDown on a shared PluginPkgCount.
 * When that counter drops below zero, the observer hands the stored HomeCategoryModel to the
 * listener given to getHomeModules. Loaded packages are kept in a map by model code, and the
 * inflatePluginLayout methods build views from it; a separate request fetches and keeps the splash
 * theme.
 */
package com.dravidor.activity;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.dravidor.model.HomeCategoryModel;
import com.dravidor.model.ModuleData;
import com.dravidor.model.ModuleItem;
import com.dravidor.model.ThemeModel;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.utils.UmengUtils;
import com.dravidor.utils.UserUtil;
import com.telmetor.bnf.dl.DLClassInflate;
import com.telmetor.bnf.dl.DLLayout;
import com.telmetor.bnf.net.PluginPkgLoader;
import com.telmetor.bnf.utils.DynamicLoaderHelper;
import com.telmetor.bnf.utils.FileMD5Verify;
import com.telmetor.bnf.utils.Utils;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * 主页板块数据，获取HomeData;
 * 加载板块插件化界面数据;
 */
public class PluginPackageManager {
    private static final String TAG = PluginPackageManager.class.getSimpleName();

    public static final String TEMPLATE_INDEX = "index";
    public static final String TEMPLATE_ACTOR = "actor";
    public static final String HEADER_INDEX = "indexHead";
    public static final String HEADER_ACTOR = "actorHead";
    public static final String ACTOR_CONTENT = "actorContent";

    private static PluginPackageManager mInstance;

    /**
     * Set once any plugin has to be downloaded; read when all loading is done to report a
     * PLUGIN_UPDATE event.
     */
    private boolean mPluginNeedUpdate = false;

    /**
     * Lazily creates the single shared instance; the context passed on the first call is kept for
     * its whole life, and contexts passed later are ignored.
     */
    public synchronized static PluginPackageManager getmInstance(Context context){
        if(mInstance==null)
            mInstance = new PluginPackageManager(context);
        return mInstance;
    }

    private Context mContext;

    /**
     * Stays null until the first plugin is installed.
     */
    private HashMap<String, DLPluginPackage> mModulePkgMaps;//模板下每个Module的插件包:

    private PluginPackageManager(Context context){
        mContext = context;
    }

    private PluginPkgCount mPluginPkgCount;

    /**
     * Counts outstanding work for one getHomeModules response. It starts at the number of modules,
     * but the home data also counts down, so observers are notified only after size + 1 calls. For
     * example, with 3 modules, three plugin loads bring it to 0 and the home data call brings it
     * to -1, which fires the notification.
     */
    public class PluginPkgCount extends Observable {
        private int mPluginPkgCount = 0;

        public PluginPkgCount(int count){
            mPluginPkgCount = count;
        }

        public void countDown(){
            mPluginPkgCount--;
            Utils.Log(TAG, mPluginPkgCount+"...left to be done");
            if(mPluginPkgCount<0){ //all plugins and the home data are done
                // Observable only notifies after setChanged, so this pair must stay together.
                setChanged();
                notifyObservers();
            }
        }
    }

    public Observer mPkgCountObserver;

    private IModuleStateListener mModuleListener;
    /**
     * 获取主页板块插件包列表数据;
     */
    public void getHomeModules(IModuleStateListener listener){
        // The observer reads mModuleListener when it fires, not when it is built, so assigning the
        // listener just after this is enough.
        mPkgCountObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if(mPluginNeedUpdate)
                    UmengUtils.reportUmengEvent(mContext, "PLUGIN_UPDATE");
                if(mModuleListener!=null)
                    mModuleListener.deliverResponse(mCategoryModel);
            }
        };
        mModuleListener = listener;
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("method", "com.dravidor.app.module.android.list");
        GewaraJSONRequest<ModuleData> request = new GewaraJSONRequest<ModuleData>(ModuleData.class, params, new Response.Listener<ModuleData>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(ModuleData response) {
                // A failed, empty or null response leaves the listener uncalled and starts no
                // plugin or home data loading.
                if(response!=null && response.success() && response.size() > 0){//加载结束
                    // The counter is created before any load starts, because loadPluginFile may
                    // count down right away for files already on disk or in the assets.
                    mPluginPkgCount = new PluginPkgCount(response.size());
                    mPluginPkgCount.addObserver(mPkgCountObserver);
                    for(ModuleItem item : response.data){
                        loadPluginFile(item);
                    }
                    // The home data request runs alongside the plugin downloads; its own countDown
                    // is the extra step that takes the counter below zero.
                    getHomeData();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        CommonDataLoader.getInstance(mContext).startHttpLoader(request);
    }

    /**
     * Prefers a stored file that passes the MD5 check, then the bundled asset, then a network
     * download; a stored file with a wrong MD5 is downloaded again under the same name. Any
     * exception here is reported to the listener as a no-access-permission error.
     */
    private void loadPluginFile(ModuleItem item){
        try {
            Utils.Log(TAG, "load plugin..." + item.getFileName());
            File file = BasicNetwork.newFile(item.getFileName());
            if (file.exists()) {
                boolean verifySuccess = FileMD5Verify.md5sum(file, item.md5);
                if (verifySuccess) {
                    installPlugins(item, file.getPath());
                    mPluginPkgCount.countDown();
                } else{
                    //will replace the same name file..
                    downloadPlugin(item);
                }
            } else {//install from asset file...
                boolean isSuccess = copyPluginFromAssets(item);
                if(!isSuccess) {
                    Utils.Log(TAG, "load plugin..." + item.getFileName() + "___from network");
                    downloadPlugin(item);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            if(mModuleListener!=null)
                mModuleListener.deliverNoAccessPermissionError();
        }
    }

    /**
     * Copies the asset named by the module's file name to the plugin file location in 1024-byte
     * chunks, then installs it and counts it down. Returns false on any exception, such as a
     * missing asset, so the caller falls back to downloading.
     */
    private boolean copyPluginFromAssets(ModuleItem item){

        boolean success = false;
        try {
            String assetsFile = item.getFileName();
            InputStream stream = mContext.getAssets().open(assetsFile);
            if(stream!=null){
                int i;
                byte[] buffer = new byte[1024] ;
                File plugin = BasicNetwork.newFile(assetsFile);
                FileOutputStream outputStream = new FileOutputStream(plugin) ;
                while((i=stream.read(buffer))!=-1) {
                    outputStream.write(buffer, 0, i);
                }
                stream.close();
                outputStream.close();
                installPlugins(item, plugin.getPath());
                mPluginPkgCount.countDown();
                Utils.Log(TAG, "load plugin..." + item.getFileName() + "_from assets success");
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  success;
    }

    private void downloadPlugin(final ModuleItem item){
        // Any download marks the run as an update, so the completion observer reports
        // PLUGIN_UPDATE.
        mPluginNeedUpdate = true;
        PluginPkgLoader.getInstance(mContext).startPluginLoader(item.download, item.getFileName(),
                new Response.Listener<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String filePath) {
                //下载完成，验证，安装
                boolean verifySuccess = FileMD5Verify.md5sum(filePath, item.md5);
                // A package failing the MD5 check is not installed, but it still counts down, so
                // the home data can be delivered without it.
                if(verifySuccess)
                    installPlugins(item, filePath);
                mPluginPkgCount.countDown();
                Utils.Log(TAG, "plugin.." + item.packagename + " download success at:" + filePath + ", verify " + (verifySuccess ? "success" : "fail"));
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if(mModuleListener!=null) {
                    try {
                        // Tries to get the temporary cache directory; a no-access-permission error
                        // is reported only if that throws, treating the failure as a storage
                        // problem.
                        BasicNetwork.getCacheDir("/qianzu/temp");
                    } catch (Exception e) {
                        e.printStackTrace();
                        mModuleListener.deliverNoAccessPermissionError();
                    }
                }
                // Counts down on failure too, so one failed download does not hold back the
                // completion notification.
                mPluginPkgCount.countDown();
            }
        }, new Response.ProgressListener() {
            @Override
            public void onProgress(float progress) {
            }
        });
    }

    //download a patch package by downloader and verify it; nothing is installed
    private void downloadFixPatches(final ModuleItem item){
        // Unlike downloadPlugin, this neither sets mPluginNeedUpdate nor touches the counter.
        PluginPkgLoader.getInstance(mContext).startPluginLoader(item.download, item.getFileName(),
                new Response.Listener<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String filePath) {
                //下载完成，验证
                boolean verifySuccess = FileMD5Verify.md5sum(filePath, item.md5);
                if(verifySuccess) {

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, new Response.ProgressListener() {
            @Override
            public void onProgress(float progress) {

            }
        });
    }

    /**
     * Synchronized because installs come both from the calling thread and from download callbacks.
     * Loads the APK and stores its package under the module's model code, so a second module with
     * the same code replaces the first.
     */
    private synchronized void installPlugins(ModuleItem item, String filePath) {
        DLPluginPackage dlpp = DLPluginManager.getInstance(mContext).loadApk(filePath);
        if(mModulePkgMaps == null)
            mModulePkgMaps = new HashMap<String, DLPluginPackage>();
        mModulePkgMaps.put(item.modelCode, dlpp);
    }

    /**
     * False until some plugin has been installed, since the map is created lazily.
     */
    public boolean hasModule(String modelCode){
        if(mModulePkgMaps!=null && mModulePkgMaps.containsKey(modelCode))
            return true;
        return false;
    }

    public DLPluginPackage getModule(String modelCode) {
        if(mModulePkgMaps!=null)
            return mModulePkgMaps.get(modelCode);
        return null;
    }

    private HomeCategoryModel mCategoryModel;

    /**
     * Requests the index template; storing the result and counting down is what lets the observer
     * deliver it. Needs mPluginPkgCount to have been set by getHomeModules, because the callback
     * calls countDown on it.
     */
    public void getHomeData(){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("templateCode",TEMPLATE_INDEX);
        getData(params, new IModuleStateListener() {
            @Override
            public void deliverResponse(HomeCategoryModel category) {
                mCategoryModel = category;
                mPluginPkgCount.countDown();
            }

            @Override
            public void deliverNoAccessPermissionError() {

            }
        });
    }

    /**
     * The method key is put first and the caller's params are added after, so a caller-supplied
     * method would replace it; null params send only the method. Errors are dropped and the
     * listener is not called for them.
     */
    public void getData(HashMap<String,String> params, final IModuleStateListener listener) {
        HashMap<String,String> httpParams = new HashMap<String,String>();
        httpParams.put("method", "com.dravidor.app.template.data");
        if(params!=null)
            httpParams.putAll(params);
        GewaraJSONRequest<HomeCategoryModel> request = new GewaraJSONRequest<HomeCategoryModel>(HomeCategoryModel.class, httpParams, new Response.Listener<HomeCategoryModel>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(HomeCategoryModel response) {
                if(listener!=null)
                    listener.deliverResponse(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        CommonDataLoader.getInstance(mContext).startHttpLoader(request);
    }

    /**
     * Looks up the package by model code and asks the helper for the plugin's inflate description
     * built from jsonData; isHeader picks its widget class, otherwise its list item class. Returns
     * null if the description is null or any step throws.
     */
    public DLLayout inflatePluginLayout(Context context, String modelCode, String jsonData, boolean isHeader){
        DLLayout frameLayout= null;
        try {
            DLPluginPackage dlpp = getModule(modelCode);
            DLClassInflate classInflate = DynamicLoaderHelper.loadTargetClass(context, dlpp, jsonData);
            if (classInflate != null) {
                String layoutClass = isHeader?classInflate.getWidgetClass():classInflate.getListItemClass();
                frameLayout = DynamicLoaderHelper.loadTargetLayout(context, dlpp, layoutClass);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return frameLayout;
    }

    /**
     * Works the same as the overload above, but takes the package directly instead of looking it
     * up by model code.
     */
    public DLLayout inflatePluginLayout(Context context, DLPluginPackage dlpp, String jsonData, boolean isHeader){
        DLLayout frameLayout= null;
        try {
            DLClassInflate classInflate = DynamicLoaderHelper.loadTargetClass(context, dlpp, jsonData);
            if (classInflate != null) {
                String layoutClass = isHeader?classInflate.getWidgetClass():classInflate.getListItemClass();
                frameLayout = DynamicLoaderHelper.loadTargetLayout(context, dlpp, layoutClass);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return frameLayout;
    }

    /**
     * Callers get either the home data or a no-access-permission error raised by plugin loading
     * failures.
     */
    public interface IModuleStateListener{
        void deliverResponse(HomeCategoryModel category);
        void deliverNoAccessPermissionError();
    }

    /**
     * Only a successful theme is kept, saved through UserUtil and passed on; failures and
     * unsuccessful themes leave the stored theme as it was and do not call the listener.
     */
    public void getSplashScreen(final Context context, final ISplashListener listener) {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("method", "com.dravidor.app.screen.loading");
        GewaraJSONRequest<ThemeModel> request = new GewaraJSONRequest<ThemeModel>(ThemeModel.class, params, new Response.Listener<ThemeModel>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(ThemeModel theme) {
                if(theme!=null && theme.success()){
                    mTheme = theme;
                    UserUtil.saveBasicShareDetails(context, theme);
                    if(listener!=null)
                        listener.deliverResponse(theme);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        CommonDataLoader.getInstance(context).startHttpLoader(request);
    }

    public interface ISplashListener{
        void deliverResponse(ThemeModel theme);
    }

    private ThemeModel mTheme;
    /**
     * Null until getSplashScreen has received a successful theme.
     */
    public ThemeModel getTheme() {
        return mTheme;
    }

}
