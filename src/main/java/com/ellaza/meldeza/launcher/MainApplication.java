/*
 * Sets up the app's shared objects when the process starts: logging, the image cache, the news
 * sender, Universal Image Loader and ScaleCalculator. It then registers itself for activity
 * lifecycle callbacks so it can keep the container view of the most recently resumed MainActivity.
 * onCommandReceiveVoice routes incoming voice and navigation commands. Navigation sound start and
 * end are handled here by updating Configs, the audio state and the Aitalk volume, and a few other
 * commands are passed on to one registered listener. The public static flags and the list and map
 * fields are shared mutable state that other components read and write directly.
 */
package com.ellaza.meldeza.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.fgfda.android.launcher.R;
import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.android.launcher.widget.ImageCache;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.scale.ScaleCalculator;
import com.ellaza.meldeza.launcher.bean.ActionBean;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.service.NewsDataSender;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.meldeza.android.welink.codecapi.WLCodecController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用于管理信息流图片缓冲
 */
public class MainApplication extends Application implements Application.ActivityLifecycleCallbacks{
    /**
     * Assigned in onCreate, so getInstance returns null to code that runs before it, such as
     * attachBaseContext.
     */
    private static MainApplication instance;
    public static ImageCache mImageCache;
    /**
     * Null until a MainActivity has been resumed at least once; the other lifecycle callbacks do
     * nothing with it.
     */
    private FrameLayout frameLayout;
    // 用于记录Activity的关联情况
    public static boolean relatedActivity = false;
    public static boolean notRelatedActivity = false;
    /**
     * Holds a single listener; setOnActivityListener replaces any previous one, and while it is
     * null the forwarded commands are dropped.
     */
    private OnActivityListener mOnActivityListener;
    private NewsDataSender mNewsDataSender;
    public static boolean isSuccessLoadToAction = false;
    public static boolean isActionToLoad = false;
    public static boolean isAlbumLoad = false;
    public static boolean actionNoLoad = false;
    public static long connectTime = 0;
    public static boolean isShouDongClickActionIcon = false;

    public static boolean isInitMobstat = false; // 百度统计

    public static boolean isDelectLocalMusicAll = false; // 本地音乐  全部删除

    public static MainApplication getInstance() {
        return instance;
    }

    public static boolean isAitalkTip = false;//唤醒提示

    public static boolean isBackJian = false;//单击搜索单击返回键 弹出关闭对话框

    /**
     * setHasMap stores each position as both key and value, so the map works as a set of positions
     * and a repeated position just overwrites itself.
     */
    public HashMap<Integer,Integer> hashmp = new HashMap<>();

    public ArrayList<ActionBean> actionBeanArrayList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        LogManager.registerUncaughtExceptionHandler();
        LogManager.setLoggable(GlobalConfig.getDEBUG());
        WLCodecController.setLogMode(GlobalConfig.getDEBUG());
        // Assigned before ImageCache and NewsDataSender are constructed, so anything those
        // constructors reach through getInstance already sees this object.
        instance = this;

        mImageCache = new ImageCache(this);
        mNewsDataSender = new NewsDataSender(this);
        //init ImageLoader
        initImageLoader(this);
        // init ScaleCalculator
        //图片统一设成1.5倍大图
        ScaleCalculator.init(this, 0, 1024, 600, 1.5f);
        // Registered at the end of onCreate, before any activity starts, so onActivityResumed sees
        // every activity.
        registerActivityLifecycleCallbacks(this);
    }

    public FrameLayout getFrameLayout(){
        return frameLayout;
    }

    /**
     * 初始化multidex只能放在继承application的attachBaseContext（）方法里面
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, before onCreate, so classes in secondary dex files can already be loaded when
        // onCreate runs.
        MultiDex.install(this);
    }

    /**
     * 收到语音播报相关
     **/
    public void onCommandReceiveVoice(Context context,CommandInfo commandInfo) {
        // A null command or an empty method name is ignored, as is any method not matched below.
        if(commandInfo == null) {
            return;
        }
        String mCommand = commandInfo.getMethod();
        if(TextUtils.isEmpty(mCommand)) {
            return;
        }
        // Only the mute pair and the two navigation sound methods are compared ignoring case;
        // onDiscernResult, callIDLE and callRINGING must match exactly.
        if("startMute".equalsIgnoreCase(mCommand) || "cancelMute".equalsIgnoreCase(mCommand)){//导航播报静音 及取消静音
            if(mOnActivityListener  != null){
                mOnActivityListener.onCommandReceive(context,commandInfo);
            }
        }else if("naviPlaySoundBegin".equalsIgnoreCase(mCommand)) // 导航开始播放声音
        {
            Configs.navi_Brocast = true;
            // isPcmSupport always returns true, so in practice the audio state changes only when
            // Configs.isConnectCar is false; with a car connected, this step is skipped.
            if(!GlobalConfig.isPcmSupport() || !Configs.isConnectCar){
                AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setAudioState(0,true);
            }
            //修改声音 正在导航返回
            if(Configs.isShowAitalkView){
                // Start and end of navigation sound set opposite levels for the same
                // isShowAitalkView value: with the view hidden, start calls setLowVoice and end
                // calls setHeighVoice.
                AitalkManager.getInstance(context).setHeighVoice();
            }else{
                AitalkManager.getInstance(context).setLowVoice();
            }
        } else if("naviPlaySoundEnd".equalsIgnoreCase(mCommand)) // 导航结束播放声音
        {
            // Mirrors the start branch: clears the flag and sets audio state 0 back to false under
            // the same connection condition.
            Configs.navi_Brocast = false;
            if(!GlobalConfig.isPcmSupport() || !Configs.isConnectCar){
                AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setAudioState(0,false);
            }
            //修改声音 正在导航返回
            if(Configs.isShowAitalkView){
                AitalkManager.getInstance(context).setLowVoice();
            }else{
                AitalkManager.getInstance(context).setHeighVoice();
            }
        }else if (mCommand.equals("onDiscernResult")) {
            if (mOnActivityListener != null)
                mOnActivityListener.onCommandReceive(context, commandInfo);
        } else if (mCommand.equals("callIDLE") || mCommand.equals("callRINGING")) {
            if (mOnActivityListener != null)
                mOnActivityListener.onCommandReceive(context, commandInfo);
        }
    }

    public void setOnActivityListener(OnActivityListener mlistener){
        this.mOnActivityListener = mlistener;
    }

    public interface OnActivityListener{
        void onCommandReceive(Context context,CommandInfo commandInfo);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(activity instanceof MainActivity){
            // Re-read on every MainActivity resume, so it tracks that activity's current view
            // tree; resuming any other activity leaves it unchanged.
            frameLayout = (FrameLayout) activity.findViewById(R.id.main_container);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public void setHasMap(int position){
        hashmp.put(position,position);
    }


    public HashMap<Integer, Integer> getHashmp() {
        return hashmp;
    }

    /**
     * Appends without checking for duplicates; the getter returns this same list, so callers share
     * and can change it.
     */
    public void setActionBeanToList(ActionBean actionBean){
        actionBeanArrayList.add(actionBean);
    }

    public ArrayList<ActionBean> getActionBeanArrayList() {
        return actionBeanArrayList;
    }

    /**
     * Converts the memory class, given in megabytes, to bytes and takes one eighth; for example, a
     * class of 128 gives 1024 * 1024 * 128 / 8 = 16,777,216 bytes.
     */
    public int getMemoryCacheSize() {
        final ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = mActivityManager.getMemoryClass();
        return 1024 * 1024 * memoryClass / 8;
    }

    /**
     * Must run before any ImageLoader display call, which is why onCreate calls it. It uses thread
     * priority NORM_PRIORITY - 2 = 3, MD5-named disk files and a 52,428,800-byte disk cache. LIFO
     * order loads the most recently requested image first, and only one decoded size per image is
     * kept in memory.
     */
    private void initImageLoader(Context context) {

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);

        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        config.writeDebugLogs(); // Remove for release app
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
}
