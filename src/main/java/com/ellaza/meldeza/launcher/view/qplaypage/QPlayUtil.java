/*
 * Shared constants and static state for an online radio feature. The class holds URL prefixes and
 * suffixes that callers complete by appending query values, integer codes kept next to each
 * request, and lists and fields shared across screens. It also keeps one reusable MusicDialog and
 * has a helper that moves a Service to the foreground with a notification.
 */
package com.ellaza.meldeza.launcher.view.qplaypage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.goluk.ipcsdk.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import java.util.ArrayList;

public class QPlayUtil {
    /**
     * Starts with "&" so it can be appended after a URL that already has a query string.
     */
    public static final String XIMA_API_KEY="&apiKey=YOUR_API_KEY";
    public static final int XIMA_CHANGPAGELAODVOICECONTETN=110;
    public static boolean isBeforePlaying=false;//该播放的音频界面是否之前在播放
    public static String musicID;
    public static int mTotalSize=1;
    public static final int XIMA_CHANGPAGELAODCONTETN=109;
    public static final String XIMA_DEVICEID="&deviceId=";
    public static final String XIMA_HTTP_HOST="https://api.radio.example";
    //获取内容分类接口
    public static final String XIMA_CONTENT_CLASSIFY="https://api.radio.example/radio/p1/getCategoriesList?cata=json";
    public static final int XIMA_CONTENT_CLASSIFY_FLAG=101;
    //分类下的专辑
    public static final String XIMA_ALBUM="https://api.radio.example/radio/p1/getAlbumsHot?calcdime=3&pageSize=30&cata=json&categoryid=";
    public static final int XIMA_ALBUM_FLAG=102;
    //获取专辑下的音频列表
    public static final String XIMA_MUSIC_LIST="https://api.radio.example/radio/p1/getAlbumsBrowse?pageSize=30&cata=json&deviceId=test&albumid=";
    public static final int XIMA_MUSIC_LIST_FLAG=103;
    //获取专辑下的音频列表的加载更多
    public static final int XIMA_MUSIC_LIST_LOADMORE=104;
    //搜索
    public static final int XIMA_MUSIC_SEARCH=105;
    //搜索的热词接口
    public static final String XIMA_MUSIC_RESOUCI="https://api.radio.example/radio/p1/searchHotWords?top=20&cata=json&deviceId=test";
    //搜索热词单独获取
    public static final int XIMA_RESOU=106;
    public static final String XIMA_MUSIC_ZHUANJI="https://api.radio.example/radio/p1/searchAlbums?pageSize=30&cata=json&deviceId=test&keyword=";
    public static final String XIMA_MUSIC_SHENGYIN="https://api.radio.example/radio/p1/searchTracks?pageSize=30&cata=json&deviceId=test&keyword=";
    public static final String XIMA_MUSIC_LENOVO="https://api.radio.example/radio/p1/searchSuggestWords?cata=json&deviceId=test&keyword=";
    public static final int XIMA_ZHUANJI=107;
    public static final int XIMA_SHENGYIN=108;
    public static final int XIMA_MUSIC_UPLOAD_SINGLE_DATA_FLAG=111;
    public static final String XIMA_MUSIC_UPLOAD_SINGLE_DATA="https://api.radio.example/radio/p2/openapi-collector-app/track_single_record";
    public static final int XIMA_MUSIC_UPLOAD_LIVE_DATA_FLAG=112;
    /**
     * A single static list shared by every caller in the process; whoever writes it replaces what
     * others see.
     */
    public static ArrayList<XiMaMusicInfo> xiMaVoiceCopy=new ArrayList<XiMaMusicInfo>();
    public static MusicDialog musicDialog=null;//播放音频的dialog封装类
    /**
     * 创建播放音频的dialog
     * */
    public  static void setMusicDialog(Context context,int DialogType,ActivityInterface aif,int listViewType,int localindex,Object MusicBean){
        // A new dialog is built only when none exists or the current one is hidden; while one is
        // showing, the call is ignored along with its new arguments.
        if (musicDialog==null||(!musicDialog.isShowing())) {
            // Setup runs in a fixed order: content view, views, window layout, then the music
            // list.
            musicDialog=new MusicDialog(context, DialogType, aif, listViewType, localindex, MusicBean);
            musicDialog.setContentView(musicDialog.getView());
            musicDialog.initView();
            musicDialog.setWindowLayout();
            musicDialog.setMusicList();
        }
    }
    /**
     * 获取audiodialog的实例
     * */
    public static MusicDialog getMusicDialog(){
        return musicDialog;
    }
    /**
     * 在需要后台运行的服务中用此方法进行startForeground操作
     * */
    public static void startForeground(Service context){
        //创建NotificationChannel
        String CHANNEL_ONE_ID = "com.ellaza.meldeza.launcher";
        String CHANNEL_ONE_NAME = "Channel One";
        // Notification channels exist only from API 26; on older versions the channel id set on
        // the builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }
        Intent intent=new Intent("com.ellaza.meldeza.launcher.notification_clicked");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates it, rather than creating a new one each time.
        PendingIntent pendingIntentClick=PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder=new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getResources().getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MIN)//设置最低优先级
                .setSmallIcon(GlobalConfig.getIconResId())
                .setAutoCancel(true)
                .setChannelId(CHANNEL_ONE_ID)//设置渠道ID
                .setContentIntent(pendingIntentClick);
        Notification notification = builder.build();
        // Every service that calls this uses notification id 1, so the app shows a single
        // notification for all of them, and each call replaces the previous one.
        context.startForeground(1, notification);

    }
}
