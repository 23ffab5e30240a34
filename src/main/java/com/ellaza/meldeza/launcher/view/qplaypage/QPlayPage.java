package com.ellaza.meldeza.launcher.view.qplaypage;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.scale.ScaleRelativeLayout;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.bean.MusicBean;
import com.ellaza.meldeza.launcher.manager.ID3Manager;
import com.ellaza.meldeza.launcher.manager.PcmMusicCallBackListener;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.manager.XiMaPlayer;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PcmTransportFactory;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.impl.BasePcmTransportImpl;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.OnSourceResponseListener;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.util.JsonStringUtils;
import com.ellaza.meldeza.launcher.util.Tools;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.WakeParseData;
import com.ellaza.meldeza.launcher.widget.AOAToast;
import com.ellaza.meldeza.launcher.widget.MarqueeView;
import com.tencent.qplayauto.device.QPlayAutoArguments;
import com.tencent.qplayauto.device.QPlayAutoDeviceInfos;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.local.AudioTrackBase;
import com.meldeza.welink.music.qq.LrcParser;
import com.meldeza.welink.music.qq.bean.MusicPackageInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The constructor casts aif to MainActivity, so the page only works inside that activity; any
 * other ActivityInterface fails with ClassCastException. The class is the click listener for every
 * button and tile in the layout, and the progress listener through which MainActivity pushes
 * playback position into onProgress.
 */
public class QPlayPage extends BasePage implements View.OnClickListener, MusicHelper.OnProgressListener {
    private static final String TAG = "QPlayAutoActivity";
    /**
     * Sent as the brand to QPlayAutoJNI.Start, in the device-info reply and inside the login
     * request, so all three carry the same value.
     */
    private static final String carBrandName = "EXAMPLEAUTO";
    private View view = null;
    private ActivityInterface aif = null;
    private Context mContext = null;
    /**
     * Raw items of every playlist page received so far, or of one search result; cleared when page
     * 0 or a new search arrives. It is not filtered; musicList holds the playable subset.
     */
    private ArrayList<QPlayAutoSongListItem> SongItems = new ArrayList<QPlayAutoSongListItem>();
    private Button submitbutton = null; // 链接App
    private MainActivity mMianActivity = null; // 主页面
    private RelativeLayout submitlayout = null; // submit页面
    private RelativeLayout searchFailLayout = null;
    private RelativeLayout loginSuccessLayout = null; // 主页面
    private LinearLayout download_music = null; // 下载的音乐
    private LinearLayout like = null; // 我喜欢
    private LinearLayout recent_play = null; // 最近播放
    private LinearLayout music_hall = null; // 音乐馆
    private RelativeLayout playrlayout = null; // 主页面
    private ImageView songlist = null; // 歌曲列表
    private ImageView startsong = null; // 打开歌
    private ImageView upsong = null; // 上一首
    private ImageView nextsong = null; // 下一首
    private String songName2 = null; // 歌名
    private String signerName = null; // 歌手名称
    private String albumName = null; // 专辑名称
    private MarqueeView songName = null; // 歌名
    private TextView songer = null; // 歌手
    private TextView lyric = null; // 歌词
    private Button download_button = null; // 下载按钮
    private ImageView songIcon = null; // 歌首图片
    private ProgressBar progressPlay = null; // 播放进度
    private TextView currentTime = null; // 当前播放时间
    private TextView time = null; // 歌曲播放总时间
    private TextView promptText = null; // 提示
    private ImageView playmode = null; // 播放模式
    private RelativeLayout downloadLayout = null; // 下载提示
    private RelativeLayout loginLayout = null; // 登录处理
    private Button loginButton = null; // 登录按钮
    private TextView submitBack = null; // 标题
    private ImageView submityinyuan = null; // 音源selecter
    private ImageView submitgomusicstop = null; // 播放页面
    private TextView login_promptText = null;
    private TextView loginPrompt = null; // 登录
    private RelativeLayout playrDefaultBG = null; // 默认图片背景
    private AnimationDrawable anim = null; // 动画
    /**
     * Set to true only when the link drops with code 2 or 4; onReceiveData code 34 reconnects only
     * while it is true, and a successful link or an arg1 1 reply clears it.
     */
    private boolean ictQQMusic = false; // 连接被终止后置为true，用于重新连接
    /**
     * Which music-hall tab is showing: true for the charts row, false for the radio row. The left
     * and right arrows scroll only the scroll view that matches it.
     */
    private boolean isMusicPhb = true;
    /**
     * Six chart list keys passed unchanged to signPage as the playlist id; clicks on remusic
     * through hongkmusic use indexes 0 to 5. With four tiles per screen, six tiles leave two for
     * the second page, hence the 2 * itemWidth scroll.
     */
    private String[] musicID = {"RANK:{\"KEY_ID\":26,\"KEY_TYPE\":10005,\"KEY_NAME\":\"巅峰榜·热歌\"}",
            "RANK:{\"KEY_ID\":27,\"KEY_TYPE\":10005,\"KEY_NAME\":\"巅峰榜·新歌\"}",
            "RANK:{\"KEY_ID\":28,\"KEY_TYPE\":10005,\"KEY_NAME\":\"巅峰榜·网络歌曲\"}",
            "RANK:{\"KEY_ID\":36,\"KEY_TYPE\":10005,\"KEY_NAME\":\"巅峰榜·K歌金曲\"}",
            "RANK:{\"KEY_ID\":5,\"KEY_TYPE\":10005,\"KEY_NAME\":\"巅峰榜·内地\"}",
            "RANK:{\"KEY_ID\":6,\"KEY_TYPE\":10005,\"KEY_NAME\":\"巅峰榜·港台\"}",};
    /**
     * Eight radio list keys; with four tiles per screen the second page is a full four tiles
     * further, hence the 4 * itemWidth scroll used for the radio row.
     */
    private String[] diantaiID = {"ONLINE_RADIO:{\"KEY_ID\":199,\"KEY_TYPE\":10004,\"KEY_NAME\":\"热歌\"}",
            "ONLINE_RADIO:{\"KEY_ID\":307,\"KEY_TYPE\":10004,\"KEY_NAME\":\"一人一首招牌歌\"}", "ONLINE_RADIO:{\"KEY_ID\":347,\"KEY_TYPE\":10004,\"KEY_NAME\":\"车载低音炮\"}",
            "ONLINE_RADIO:{\"KEY_ID\":270,\"KEY_TYPE\":10004,\"KEY_NAME\":\"KTV必点歌\"}", "ONLINE_RADIO:{\"KEY_ID\":167,\"KEY_TYPE\":10004,\"KEY_NAME\":\"网络流行\"}",
            "ONLINE_RADIO:{\"KEY_ID\":215,\"KEY_TYPE\":10004,\"KEY_NAME\":\"DJ热碟\"}", "ONLINE_RADIO:{\"KEY_ID\":99,\"KEY_TYPE\":10004,\"KEY_NAME\":\"个性电台\"}",
            "ONLINE_RADIO:{\"KEY_ID\":136,\"KEY_TYPE\":10004,\"KEY_NAME\":\"伤感\"}",};

    /**
     * Last playlist page reply from the phone, null until the first one arrives. PageIndex tells
     * first page from later ones, Count is the total sent in ID3 data, and the object is passed to
     * the song-list dialog.
     */
    private QPlayAutoArguments.ResponsePlayList playList;

    /**
     * Playable subset of the last list or search: only items with Type 1 and a positive Duration.
     * sendID3Info uses its size as the total when playList is still null.
     */
    private List<QPlayAutoSongListItem> musicList = new ArrayList<QPlayAutoSongListItem>();
    private LinearLayout mLoadingDialog = null; // 加载页面
    /**
     * A voice search is waiting for the link; the success branch of message 4 runs searchQQMusic
     * after its 3 second delay and clears the flag.
     */
    private boolean isLinkQQMusic = false; // 执行链接QQ音乐命令的标记

    /**
     * Last voice-parse result from onReceiveData code 35; searchQQMusic builds its query from it.
     */
    private MusicBean result = null;
    /**
     * Set just before play(0) on a new list. At that point playIndex is already 0, so without the
     * flag qPlay would only resume; with it qPlay calls MainActivity.play(0) and starts the new
     * list, then clears it.
     */
    private boolean isFirst = false;
    /**
     * True only after the previous-song button; switchMusicAfterError then skips a failed song
     * backwards instead of forwards. play, play(index) and playNext reset it.
     */
    private boolean userClickSwitchPre = false;// 用户手动点击上一首
    /**
     * Audio format of the current stream, replaced and converted by message 101. When any field is
     * zero, sendPCMToCar uses 44100 Hz, 16 bit, 2 channels instead.
     */
    private QPlayAutoArguments.ResponseMediaInfos infos = new QPlayAutoArguments.ResponseMediaInfos();

    /**
     * 音乐馆页面控件
     */
    private HorizontalScrollView horizontalScrollView;
    private HorizontalScrollView diantaiScrollView;
    private TextView musicguan_yeshu;
    private TextView musicguan_music_phb;
    private TextView musicguan_diantai;
    private LinearLayout remusic; // 热歌
    private LinearLayout newmusic; // 新歌
    private LinearLayout netmusic; // 网络
    private LinearLayout kmusic; // K金曲
    private LinearLayout neidimusic; // 内地
    private LinearLayout hongkmusic; // 港台
    private LinearLayout regmusic; // 热歌
    private LinearLayout yrysmusic; // 一人一首
    private LinearLayout dypmusic; // 车载电炮
    private LinearLayout ktvmusic; // KTV
    private LinearLayout netliuxmusic; // 网络流行
    private LinearLayout djmusic; // DJ
    private LinearLayout jingdianmusic; // 伤感
    private LinearLayout shangganmusic; // 经典
    private LinearLayout guan_layout;// 音乐馆
    private ImageView musicguan_left;
    private ImageView musicguan_right;

    /**
     * Measured width of the left arrow, used as the margin on both sides of the tile row.
     */
    private int lr; // 左边距离
    /**
     * Width of one music-hall tile, so that four tiles fill the space between the arrows.
     */
    private int itemWidth; // 宽度

    /**
     * Remember whether each row was scrolled to its second page, so that switching tabs can scroll
     * that row back to its start.
     */
    private boolean isDTMoveToTwoPage = false;
    private boolean isPhbMoveToTwoPage = false;
    /**
     * Overlays laid over the download, login and connect buttons while driving restrictions apply;
     * toggled together with the button's enabled state.
     */
    private View layout_download_limit;// 行车限制遮罩
    private View layout_login_limit;// 行车限制遮罩
    private View layout_limit_tongbu;// 行车限制遮罩
    private ImageView page_back;

    /**
     * 接收参数回传
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Bound to the Looper of the thread that builds the page and shared with MainActivity
            // and QPlayAutoJNI, so their callbacks arrive here one at a time. msg.what picks the
            // source: 1 phone commands, 4 link result, 2 picture or lyric data, 100 and 101 PCM
            // and its format, 11 to 20 playback events, 100100 a delayed reconnect.
            switch (msg.what) {
                case 1: // 接收连上App路由回调发来的控制命令
                    // arg1 is the command type and arg2 the request id, which the device-info
                    // reply must echo.
                    ParseMobileCommand(msg.arg1, msg.arg2, msg.obj);
                    break;
                case 4: // 接收连接App路由回应
                    // arg1 0 is a live link: ask the phone for its device info, mark the link, and
                    // start the one-second progress poll.
                    if (msg.arg1 == 0) {// 接收连上App路由回调
                        QPlayAutoJNI.RequestMobileDeviceInfos();
                        MusicConfigs.isLink = true;
                        ictQQMusic = false;
                        startMusicProgress();
                        // After 3000 ms: bring the launcher back to the front and bind the
                        // service, speak the confirmation if a voice command opened the link, and
                        // run any voice search that was waiting for it.
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                backPage();// 返回到App
                                if (isYuYinStart) {
                                    WakeParseData.getInstance().playWeakData(mContext, "已打开QQ音乐");
                                    isYuYinStart = false;
                                }

                                if (isLinkQQMusic) {
                                    searchQQMusic();
                                    isLinkQQMusic = false;
                                }
                            }
                        }, 3000);

                        // The connect tap locks the button and shows this overlay; the reply
                        // unlocks it so a later attempt is possible.
                        if (layout_limit_tongbu.getVisibility() == View.VISIBLE) {
                            layout_limit_tongbu.setVisibility(View.GONE);
                            submitbutton.setEnabled(true);
                            submitbutton.setClickable(true);
                        }
                    } else if (msg.arg1 == 1) {
                        QPlayAutoJNI.Stop();
                        MusicConfigs.isLink = false;
                        ictQQMusic = false;
                        if (layout_limit_tongbu.getVisibility() == View.VISIBLE) {
                            layout_limit_tongbu.setVisibility(View.GONE);
                            submitbutton.setEnabled(true);
                            submitbutton.setClickable(true);
                        }
                        backPage();
                        promptText.setText(R.string.qplay_prompt_text);
                        updateLayout(0);
                    } else if (msg.arg1 == 2 || msg.arg1 == 4) {
                        mMianActivity.sendToPage(1, 46, null);
                        QPlayAutoJNI.Stop();
                        MusicConfigs.signFinalName = "";
                        startAnimation(0);
                        ictQQMusic = true;
                        MusicConfigs.isLink = false;
                        if (layout_limit_tongbu.getVisibility() == View.VISIBLE) {
                            layout_limit_tongbu.setVisibility(View.GONE);
                            submitbutton.setEnabled(true);
                            submitbutton.setClickable(true);
                        }

                        // Playback is stopped only if MainActivity has not already exited it; the
                        // progress poll stops and the login button is reset before the connect
                        // panel returns.
                        if (!mMianActivity.getPlayExitFlagState()) {
                            mMianActivity.exitPlay();
                        }
                        destroyMusicProgressThread(); // 停止播放进度
                        updateLoginText();
                        promptText.setText(R.string.submit_prompt_text);
                        updateLayout(0);
                        stopDialog();
                    }
                    break;
                case 2: // 歌手图片回传
                    // arg1 2 carries the album picture as bytes; they are kept in bmpAlbum with
                    // their size for the next sendID3Info.
                    if (msg.arg1 == 2) {
                        Bitmap bmp = Bytes2Bitmap((byte[]) msg.obj);
                        // Empty or undecodable bytes give a null bitmap. The default picture is
                        // encoded to bytes instead, so the car still gets a cover, and the early
                        // return skips the blurred background and the page-1 notice.
                        if (bmp == null) {
                            songIcon.setImageResource(R.drawable.qplay_qqmusic_none_details);

                            Drawable drawable = mContext.getDrawable(R.drawable.qplay_qqmusic_none_details);
                            Bitmap bitmap = CommonUtil.drawableToBitmap(drawable);

                            if (bitmap != null) {
                                bmpAlbumWidth = bitmap.getWidth();
                                bmpAlbumHeight = bitmap.getHeight();

                                bmpAlbum = CommonUtil.bitmap2Bytes(bitmap);
                                bitmap.recycle();
                            }

                            return;
                        }

                        // The original bytes, not a re-encoding, go to the car; width and height
                        // come from the decoded bitmap.
                        bmpAlbum = (byte[]) msg.obj;
                        bmpAlbumWidth = bmp.getWidth();
                        bmpAlbumHeight = bmp.getHeight();
                        
                        songIcon.setImageBitmap(bmp);
                        // A blur of radius 20 of the same cover becomes the player background.
                        Bitmap fastBlur = MusicConfigs.fastBlur(bmp, 20);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(fastBlur);
                        playrDefaultBG.setBackground(bitmapDrawable);

                        // Kept in MusicConfigs so initData can show the cover again when the page
                        // is rebuilt while the link is still up.
                        MusicConfigs.qqSongAlbumIcon = bmp;
                        mMianActivity.sendToPage(1, 48, null);
                    } else if (msg.arg1 == 3) { // 接收路由回调歌词内容
                        // arg1 3 carries lyrics. arg2 0 goes through QrcParser and arg2 1 through
                        // LrcParser; both give the line list to MainActivity and keep it in
                        // lyrcList for the next ID3 send. new String(byte[]) uses the platform
                        // default charset.
                        if (msg.arg2 == 0) {
                            lyric.setText(R.string.lyric_text);
                            String lrc = new String((byte[]) msg.obj);
                            QrcParser qrcParser = new QrcParser();

                            mMianActivity.setLyricList(qrcParser.parser(lrc));
                            lyrcList = qrcParser.getLyricList();
                        } else if (msg.arg2 == 1) {
                            lyric.setText(R.string.lyric_text);
                            String lrc = new String((byte[]) msg.obj);

                            LrcParser lrcParser = new LrcParser();
                            mMianActivity.setLyricList(lrcParser.parser(lrc, false));
                            lyrcList = lrcParser.getLyricList();
                        }
                    }
                    break;
                case 100:
                    // Every PCM package from the player is forwarded as it arrives, using the
                    // format last set by message 101.
                    MusicPackageInfo mpi = (MusicPackageInfo) msg.obj;
                    sendPCMToCar(mpi);
                    break;
                case 101:

                    // Works on a clone, so the conversion below never writes into the object the
                    // sender passed.
                    infos = (QPlayAutoArguments.ResponseMediaInfos) ((QPlayAutoArguments.ResponseMediaInfos) msg.obj).clone();
                    // Bit 3 becomes 8 and any other value 16; Channel 16 becomes 1 and any other
                    // value 2. For example Bit 3 with Channel 16 yields 8 bit mono, Bit 0 with
                    // Channel 0 yields 16 bit stereo.
                    if(infos.Bit == 3) {
                        infos.Bit = 8;
                    } else {
                        infos.Bit = 16;
                    }
                    if(infos.Channel == 16) {
                        infos.Channel = 1;
                    } else {
                        infos.Channel = 2;
                    }
                    
                    // Once the format is known, ID3 data is sent to the car again.
                    sendID3Info();
                    break;
                case 11:
                    // arg1 0 is a failure and arg2 its code. Codes 0, 105, 106 and 109 report to
                    // the phone, alert and skip to the next or previous song; 2 is ignored; 110
                    // asks for login without skipping; any other code reaches the generic failure
                    // report below.
                    if (msg.arg1 == 0) {
                        if (msg.arg2 == 0) {
                            // 设置失败音乐
                            QPlayAutoJNI.SendInfo(1, TAG, "无法播放，读取PCM数据错误!");
                            mMianActivity.showAlert("QQMusic无法播放，读取PCM数据错误!");
                            switchMusicAfterError();
                            break;
                        } else if (msg.arg2 == 2) {
                            break;
                        } else if (msg.arg2 == 105) {
                            QPlayAutoJNI.SendInfo(1, TAG, "无法播放，歌曲不存在!");
                            mMianActivity.showAlert("QQMusic无法播放，歌曲不存在!");
                            switchMusicAfterError();
                            break;
                        } else if (msg.arg2 == 106) {
                            QPlayAutoJNI.SendInfo(1, TAG, "无法播放，读取数据错误!");
                            mMianActivity.showAlert("无法播放，读取数据错误!");
                            switchMusicAfterError();
                            break;
                        } else if (msg.arg2 == 109) {
                            QPlayAutoJNI.SendInfo(1, TAG, "无法播放，没有版权!");
                            mMianActivity.showAlert("无法播放，没有版权!");
                            switchMusicAfterError();
                            break;
                        } else if (msg.arg2 == 110) {
                            QPlayAutoJNI.SendInfo(1, TAG, "QQ音乐没有登录，请先登陆!");
                            mMianActivity.showAlert("QQ音乐没有登录，请先登陆!");
                            break;
                        }
                    } else if (msg.arg1 == 1) {
                        // arg1 1 is a finished song; arg2 0 moves on automatically, arg2 1 is
                        // ignored.
                        if (msg.arg2 == 0) {
                            MusicConfigs.singlePlayState = true;

                            // In mode 3 the last song stops the list. With 10 songs and playIndex
                            // 9, playback stops and isLastSong lets the next play tap replay index
                            // 9; the following playNext only shows the last-song toast.
                            if (MusicConfigs.signPlayMode == 3 && MusicConfigs.playIndex == (MusicConfigs.playMusicList.size() - 1)) {
                                // 最后一首
                                MusicConfigs.isLastSong = true;
                                mMianActivity.stop();

                                if (QPlayUtil.musicDialog != null) {
                                    QPlayUtil.musicDialog.refreshData(null);
                                }

                                startsong.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
                                mMianActivity.sendToPage(1, 901, null);
                            }
                            playNext(); // 自动播打
                        } else if (msg.arg2 == 1) {
                            break;
                        }
                    }

                    // Reached for a finished song with arg2 0 and for failures whose code matched
                    // none of the branches above.
                    QPlayAutoJNI.SendInfo(1, TAG, msg.arg1 == 1 ? "播放完成!" : "播放失败!");
                    break;
                case 12:
                    // Buffering while there is no network and state 3 (playing) pauses, so the
                    // page does not sit in a playing state without data.
                    if (!aif.checkNetworkState() && (mMianActivity.getPlayState() == 3)) {
                        mMianActivity.pause();
                        startsong.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
                    }

                    QPlayAutoJNI.SendInfo(1, TAG, "正在缓冲数据...");
                    break;

                case 13: // 接收播放状态
                    startAnimation(0);
                    // arg1 3 means playing: the request counts as successful, the loader hides and
                    // an open song dialog refreshes. Every other state shows the play icon.
                    if (msg.arg1 == 3) {
                        MusicConfigs.isRequestSuccess = true;
                        stopDialog();
                        startsong.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_p);
                        refreshMusicDialog();
                    } else {
                        startsong.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
                    }
                    break;
                case 14: // 设置当前音乐
                    // The song at playIndex becomes current: the loader shows with progress at
                    // zero, and updateMusic shows its text while the cover resets until message 2
                    // arrives.
                    showDialog();
                    lyric.setText(R.string.lyric_text);
                    updateMusic(MusicConfigs.playMusicList.get(MusicConfigs.playIndex));
                    break;
                case 20: // 刷新播放动画
                    startAnimation(0);
                    break;
                case 15:
                    // 停止获取PCM线程
                    mMianActivity.sendToPage(1, 20, null);
                    break;
                case 100100: // 重新连接后刷新播放动画
                    // Sent with a 100 ms delay by onReceiveData code 35 when a voice search
                    // arrives before the link; it starts the link, and the search runs after
                    // message 4.
                    startConnection();
                    startAnimation(0);
                    break;
                case 17:
                    // A single lyric line; null or empty shows "..." so the text never goes blank.
                    String name = (String) msg.obj;
                    if (TextUtils.isEmpty(name)) {
                        lyric.setText("...");
                    } else {
                        lyric.setText(name);
                    }
                    break;
                case 19:
                    // Resets progress to zero; each view is checked for null on its own.
                    if (progressPlay != null) {
                        progressPlay.setProgress(0);
                    }

                    String time = CommonUtil.formatTime(0);

                    if (currentTime != null) {
                        currentTime.setText(time);
                    }
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * Time of the last accepted click, used by the 500 ms click filter in onClick.
     */
    private long recordClickBegin = 0;

    /**
     * Order matters: views are found first, then mHandler and the progress listener are registered
     * with MainActivity and QPlayAutoJNI, and only then does initData, which may resume playback
     * and start the progress poll.
     */
    public QPlayPage(Context context, View layoutId, ActivityInterface aif) {
        super(context, layoutId, aif);
        view = layoutId;
        this.aif = aif;
        mContext = context;
        mMianActivity = (MainActivity) aif;
        Tools.setViewLanguage(mContext, Configs.isZh);
        rl_container = (ScaleRelativeLayout) view.findViewById(R.id.rl_container);
        // Measured sizes are still 0 before the first layout pass, so pmwidth here is provisional;
        // the pre-draw listener in measureLayout replaces it.
        int currentWidth = rl_container.getMeasuredWidth();
        int currentheight = rl_container.getMeasuredHeight();
        Log.e(TAG, "QPlayPage: currentWidth" + currentWidth + "currentheight " + currentheight);
        pmwidth = Math.max(currentheight, currentWidth);
        initFindView();

        // Registered before initData, because continuePlaySong there can start playback whose
        // messages must reach mHandler.
        mMianActivity.setHandler(mHandler);
        mMianActivity.setOnProgressListener(this);

        QPlayAutoJNI.SetHandler(mHandler);
        initData();
    }

    /**
     * 播打出错后，根据用户上下去播打
     */
    private void switchMusicAfterError() {
        // Shows the error toast, then moves in the direction the user last moved: backwards after
        // the previous button, forwards otherwise, so a run of unplayable songs is skipped the
        // same way.
        AOAToast.makeText(mContext, R.string.music_play_error_prompt, 2000).show();

        if (userClickSwitchPre) {
            playPre();
        } else {
            playNext();
        }
    }

    ScaleRelativeLayout rl_container;
    /**
     * Width used to size the music-hall tiles; it takes the larger side of the container, or the
     * video-record width while linked to a car.
     */
    private int pmwidth;

    /**
     * Every id looked up here must exist in the layout, since listeners are set on the results
     * straight away. set() runs before the tiles are found because it only touches the arrows and
     * the page label.
     */
    private void initFindView() {
        submitlayout = (RelativeLayout) view.findViewById(R.id.submitlayout); // submit页面
        loginSuccessLayout = (RelativeLayout) view.findViewById(R.id.loginSuccessLayout);// 主页面
        download_music = (LinearLayout) view.findViewById(R.id.download_music); // 下载音乐
        playrlayout = (RelativeLayout) view.findViewById(R.id.playrlayout); // 主页面
        songlist = (ImageView) view.findViewById(R.id.songlist); // 歌曲列表
        startsong = (ImageView) view.findViewById(R.id.startsong); // 播放
        upsong = (ImageView) view.findViewById(R.id.upsong);
        nextsong = (ImageView) view.findViewById(R.id.nextsong);

        like = (LinearLayout) view.findViewById(R.id.like);
        recent_play = (LinearLayout) view.findViewById(R.id.recent_play);
        music_hall = (LinearLayout) view.findViewById(R.id.music_hall);

        downloadLayout = (RelativeLayout) view.findViewById(R.id.download_layout);

        loginLayout = (RelativeLayout) view.findViewById(R.id.login_layout);
        loginButton = (Button) view.findViewById(R.id.login_button);
        submitbutton = (Button) view.findViewById(R.id.submitbutton);
        songName = (MarqueeView) view.findViewById(R.id.songname);
        songer = (TextView) view.findViewById(R.id.songer);
        lyric = (TextView) view.findViewById(R.id.lyric);
        songIcon = (ImageView) view.findViewById(R.id.songicon);
        progressPlay = (ProgressBar) view.findViewById(R.id.ProgressPlay);
        currentTime = (TextView) view.findViewById(R.id.Conducttime);
        time = (TextView) view.findViewById(R.id.time);
        promptText = (TextView) view.findViewById(R.id.promptText);
        playmode = (ImageView) view.findViewById(R.id.playmode);
        download_button = (Button) view.findViewById(R.id.download_button);
        submitBack = (TextView) view.findViewById(R.id.submitbacklayout);
        submityinyuan = (ImageView) view.findViewById(R.id.submityinyuan);
        submitgomusicstop = (ImageView) view.findViewById(R.id.submitgomusicstop);
        login_promptText = (TextView) view.findViewById(R.id.login_promptText);
        loginPrompt = (TextView) view.findViewById(R.id.login_prompt);
        playrDefaultBG = (RelativeLayout) view.findViewById(R.id.playr_default_bg);
        page_back = (ImageView) view.findViewById(R.id.page_back);

        mLoadingDialog = (LinearLayout) view.findViewById(R.id.loadingDialog);

        searchFailLayout = (RelativeLayout) view.findViewById(R.id.search_Fail_Layout);

        submitbutton.setOnClickListener(this); // 链接按钮
        download_music.setOnClickListener(this); // 下载音乐
        like.setOnClickListener(this);
        recent_play.setOnClickListener(this);
        music_hall.setOnClickListener(this);
        songlist.setOnClickListener(this);
        startsong.setOnClickListener(this);
        upsong.setOnClickListener(this); // 播放界面 上一首 下一首 列表 监听
        nextsong.setOnClickListener(this);
        playmode.setOnClickListener(this);
        download_button.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        submityinyuan.setOnClickListener(this);
        submitgomusicstop.setOnClickListener(this);
        page_back.setOnClickListener(this);

        layout_download_limit = view.findViewById(R.id.layout_download_limit);
        layout_login_limit = view.findViewById(R.id.layout_login_limit);
        layout_limit_tongbu = view.findViewById(R.id.layout_limit_tongbu);

        // 音乐馆
        guan_layout = (LinearLayout) view.findViewById(R.id.guan_layout);
        musicguan_yeshu = (TextView) view.findViewById(R.id.musicguan_yeshu);
        musicguan_music_phb = (TextView) view.findViewById(R.id.musicguan_music_phb);
        musicguan_music_phb.setOnClickListener(this);
        musicguan_diantai = (TextView) view.findViewById(R.id.musicguan_diantai);
        musicguan_diantai.setOnClickListener(this);
        musicguan_left = (ImageView) view.findViewById(R.id.musicguan_left);
        musicguan_left.setOnClickListener(this);
        musicguan_right = (ImageView) view.findViewById(R.id.musicguan_right);
        musicguan_right.setOnClickListener(this);
        set();
        // 热歌
        remusic = (LinearLayout) view.findViewById(R.id.remusic);
        remusic.setOnClickListener(this);
        // 新歌
        newmusic = (LinearLayout) view.findViewById(R.id.newmusic);
        newmusic.setOnClickListener(this);
        // 网络
        netmusic = (LinearLayout) view.findViewById(R.id.netmusic);
        netmusic.setOnClickListener(this);
        // k金
        kmusic = (LinearLayout) view.findViewById(R.id.kmusic);
        kmusic.setOnClickListener(this);
        // 内地
        neidimusic = (LinearLayout) view.findViewById(R.id.neidimusic);
        neidimusic.setOnClickListener(this);
        // 港台
        hongkmusic = (LinearLayout) view.findViewById(R.id.hongkmusic);
        hongkmusic.setOnClickListener(this);
        // 伤感
        jingdianmusic = (LinearLayout) view.findViewById(R.id.jingdianmusic);
        jingdianmusic.setOnClickListener(this);
        // 经典
        shangganmusic = (LinearLayout) view.findViewById(R.id.shangganmusic);
        shangganmusic.setOnClickListener(this);
        // DJ
        djmusic = (LinearLayout) view.findViewById(R.id.djmusic);
        djmusic.setOnClickListener(this);
        // 网络流行
        netliuxmusic = (LinearLayout) view.findViewById(R.id.netliuxmusic);
        netliuxmusic.setOnClickListener(this);
        // ktv
        ktvmusic = (LinearLayout) view.findViewById(R.id.ktvmusic);
        ktvmusic.setOnClickListener(this);
        // 车载低音炮
        dypmusic = (LinearLayout) view.findViewById(R.id.dypmusic);
        dypmusic.setOnClickListener(this);
        // 一人一首
        yrysmusic = (LinearLayout) view.findViewById(R.id.yrysmusic);
        yrysmusic.setOnClickListener(this);
        // 热歌
        regmusic = (LinearLayout) view.findViewById(R.id.regmusic);
        regmusic.setOnClickListener(this);

        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.musicguan_scrollview);
        diantaiScrollView = (HorizontalScrollView) view.findViewById(R.id.daintai_scrollview);
        // Runs after every tile is found, because the pre-draw callback calls setItemWidth on all
        // fourteen.
        measureLayout();

        // 重写OnTouch方法
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        diantaiScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void measureLayout() {
        ViewTreeObserver vto = musicguan_left.getViewTreeObserver();

        // A one-shot pre-draw listener: by the first draw the arrow and container have real sizes,
        // which the constructor could not read.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // While linked to a car the width comes from the video record, otherwise from the
                // larger side of the container.
                if (Configs.isConnectCar) {
                    pmwidth = mMianActivity.getVideoRecord().getVideoRecordWith();
                } else {
                    int currentWidth = rl_container.getWidth();
                    int currentheight = rl_container.getHeight();
                    AppUtils.writeTxtToFile("log", "onPreDraw: currentWidth" + currentWidth + "currentheight " + currentheight);
                    pmwidth = Math.max(currentheight, currentWidth);
                }

                // Removed before the work, so it runs once per page; returning true lets the frame
                // draw.
                musicguan_left.getViewTreeObserver().removeOnPreDrawListener(this);
                // 音乐馆左边距离
                lr = musicguan_left.getMeasuredWidth();

                // 音乐馆item宽度
                itemWidth = (pmwidth - lr * 2) / 4;

                if (itemWidth > 0) {
                    setItemWidth();
                }

                return true;
            }
        });

    }

    /**
     * Called for code 10021 to redo the tile sizing after a size change; it uses
     * Configs.isVideoRecord, not isConnectCar, to pick the video-record width, then the same
     * formula as measureLayout.
     */
    public void remeasureLayout() {
        if (Configs.isVideoRecord) {
            pmwidth = mMianActivity.getVideoRecord().getVideoRecordWith();
            AppUtils.writeTxtToFile("log", "pmwidth " + pmwidth);
        } else {
            int currentWidth = rl_container.getWidth();
            int currentheight = rl_container.getHeight();
            AppUtils.writeTxtToFile("log", "onPreDraw: currentWidth" + currentWidth + "currentheight " + currentheight);
            pmwidth = Math.max(currentheight, currentWidth);
        }

        // 音乐馆左边距离
        lr = musicguan_left.getMeasuredWidth();

        // 音乐馆item宽度
        itemWidth = (pmwidth - lr * 2) / 4;

        if (itemWidth > 0) {
            setItemWidth();
        }
    }

    @Override
    public void viewDidAppear(int arg0) {
        super.viewDidAppear(arg0);
    }

    /**
     * 初始化控件数据
     */
    private void initData() {
        // 显示播放状态
        if (mMianActivity.getPlayState() == 3) {
            startsong.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_p);
        } else {
            startsong.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
        }

        // Panel choice: app not installed gives panel 3, installed but not linked panel 0, linked
        // panel 1; panel 2 follows when a list already exists.
        if (!MusicConfigs.isAppInstalled(mContext, "com.tencent.qqmusic")) {
            updateLayout(3);
        } else if (!MusicConfigs.isLink) {
            // 是否连接QQ音乐App
            updateLayout(0);
            // 设置动画
            startAnimation(0);

        } else {
            updateLayout(1);
            // 执行中动画
            startAnimation(0);
            // Restores the song at MusicConfigs.playIndex, which must be a valid index into the
            // list, so a rebuilt page shows the track still playing and resumes it.
            if (MusicConfigs.playMusicList != null && MusicConfigs.playMusicList.size() != 0 && MusicConfigs.isLink) {
                QPlayAutoSongListItem si = MusicConfigs.playMusicList.get(MusicConfigs.playIndex);
                songName.setText(si.Name);
                songer.setText(si.Artist);
                String time = CommonUtil.formatTime(si.Duration * 1000);
                this.time.setText(time);
                if (MusicConfigs.qqSongAlbumIcon != null) {
                    songIcon.setImageBitmap(MusicConfigs.qqSongAlbumIcon);
                    Bitmap fastBlur = MusicConfigs.fastBlur(MusicConfigs.qqSongAlbumIcon, 20);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(fastBlur);
                    playrDefaultBG.setBackground(bitmapDrawable);
                }
                setMoshIcon();
                setPlayrTextName(MusicConfigs.signFinalName);
                updateLayout(2);
                continuePlaySong(); // 创建或激活PCM线程
            }
            // post without delay, so the progress bar fills at once instead of after the first
            // second.
            if (MusicConfigs.isLink && mHandler != null) {
                mHandler.post(runnable);
            }
        }
    }

    /**
     * 设置播放模式
     */
    private void setMoshIcon() {
        // 播放模式
        switch (MusicConfigs.signPlayMode) {
            // Mode values 0 to 3 are cycled by the play-mode button; any other value leaves the
            // icon unchanged.
            case 0:
                // 列表循环
                playmode.setImageResource(R.drawable.qplay_qqmusic_ic_loop);
                break;
            case 1:
                // 随机
                playmode.setImageResource(R.drawable.qplay_qqmusic_ic_random);
                break;
            case 2:
                // 单曲循环
                playmode.setImageResource(R.drawable.qplay_qqmusic_ic_oneloop);
                break;
            case 3:
                // 顺序播放
                playmode.setImageResource(R.drawable.qplay_qqmusic_ic_order);
                break;

            default:
                break;
        }
    }

    /**
     * 字节转位图
     */
    public Bitmap Bytes2Bitmap(byte[] b) {

        // A null array throws on b.length; an empty one returns null without decoding.
        // decodeByteArray also returns null for bytes it cannot decode, so callers must handle
        // null.
        Bitmap bitmap = null;
        if (b.length != 0) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            opt.inSampleSize = 1;

            bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, opt);
        }

        return bitmap;
    }

    /**
     * 播放指令响应回调
     */
    private void ParseMobileCommand(int CommandType, int RequestID, Object objValue) {
        // Commands from the phone: 1 asks for device info, 2 delivers a playlist page, 14 search
        // results, 8 to 12 transport control, 22 and 23 errors; 15 and 21 are ignored. Any
        // exception, such as a wrong cast of objValue, is printed and swallowed so the handler
        // keeps running.
        try {
            if (CommandType == 1) { // 信息回调
                // Capability reply: buffers of 200 * 1024 = 204800 bytes for lyrics, 1024 * 1024
                // for PCM and 500 * 1024 for pictures.
                QPlayAutoDeviceInfos DeviceInfos = new QPlayAutoDeviceInfos();
                DeviceInfos.AppVer = GetAppVer();
                DeviceInfos.Network = 1;
                DeviceInfos.Brand = carBrandName;
                DeviceInfos.Models = "车机型号";
                DeviceInfos.OS = "Android";
                DeviceInfos.OSVer = Build.VERSION.RELEASE;
                DeviceInfos.Ver = "1.3";
                DeviceInfos.LRCBufSize = 200 * 1024;
                DeviceInfos.PCMBufSize = 1024 * 1024;
                DeviceInfos.PICBufSize = 500 * 1024;
                QPlayAutoJNI.ResponseDeviceInfos(RequestID, DeviceInfos);

                if (MusicConfigs.isLink) {
                    updateLayout(1);
                }
            } else if (CommandType == 21) { // 信息回调
            } else if (CommandType == 2) { // 歌单回调
                playList = (QPlayAutoArguments.ResponsePlayList) objValue;

                // Pages add up: page 0 with 30 items and then page 1 with 30 leave 60 items in
                // SongItems.
                if (playList.PageIndex == 0) {
                    SongItems.clear(); // 第一页清空重新添加
                }

                for (int i = 0; i < playList.PlayList.length; i++) {
                    SongItems.add(playList.PlayList[i]);
                }

                // When the first item has Type 3, the page is appended but not shown or played.
                if (!(playList.PlayList.length > 0 && playList.PlayList[0].Type == 3)) {

                    // An empty list shows an alert chosen by the list requested: downloaded songs,
                    // liked songs, or recent plays for anything else.
                    if (SongItems.size() <= 0) {
                        hideFooterView(); // 隐藏底部加载更多布局

                        updateLayout(1);

                        if ((MusicConfigs.signName).equals("LOCAL_MUSIC")) {
                            mMianActivity.showAlert(R.string.download_song);
                        } else if ((MusicConfigs.signName).equals("MY_FOLDER:{\"KEY_ID\":201,\"KEY_TYPE\":101,\"KEY_NAME\":\"我喜欢\"}")) {
                            mMianActivity.showAlert(R.string.add_song);
                        } else {
                            mMianActivity.showAlert(R.string.recent_play_empty);
                        }

                        stopDialog();
                    } else {
                        UpdateListData(SongItems); // 显示歌单
                    }
                }
            } else if (CommandType == 14) { // 搜索结果回调
                SongItems.clear();
                QPlayAutoArguments.ResponseSearch searchList = (QPlayAutoArguments.ResponseSearch) objValue;

                // No results show the search-failed panel; otherwise every result is copied in and
                // playback starts from the first playable one.
                if (searchList.searchList.length < 1) {
                    updateLayout(6);
                } else {
                    for (int i = 0; i < searchList.searchList.length; i++) {
                        SongItems.add(searchList.searchList[i]);
                    }
                    updateList(SongItems);
                }
            } else if (CommandType == 15) { // 添加list回调
            } else if (CommandType == 12) { // 停止
                mMianActivity.stop();
            } else if (CommandType == 10) { // 上一首
                playPre();
            } else if (CommandType == 11) { // 下一首
                playNext();
            } else if (CommandType == 8) { // 播放
                // Command 8 plays only when the state is not 3 (playing) and command 9 pauses only
                // when it is not 2 (paused), so repeated commands do nothing.
                if (mMianActivity.getPlayState() != 3) {
                    play();
                }
            } else if (CommandType == 9) { // 暂停
                if (mMianActivity.getPlayState() != 2) {
                    mMianActivity.pause();
                }
            } else if (CommandType == 23
                    || CommandType == 22) { // 登陆
                QPlayAutoArguments.CommandError error = (QPlayAutoArguments.CommandError) objValue;
                hideFooterView(); // 隐藏底部加载更多布局

                // 109 skips the song and queues dialog 47; 112 and 113 skip and queue dialog 48;
                // 110 marks the user logged out and shows the login panel.
                switch (error.ErrorNo) {
                    case 109:
                        showErrorDialog(109);
                        break;
                    case 110:
                        // 没有登陆
                        MusicConfigs.loginState = false;
                        stopDialog();
                        updateLayout(4);
                        break;
                    case 112:
                        showErrorDialog(113);
                        break;
                    case 113:
                        showErrorDialog(113);
                        break;
                    default:
                        break;
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Resumes the current song. Nothing happens during a phone call; otherwise the audio source is
     * requested at level 1 and playback resumes in the callback whatever isSuccess says.
     */
    private void play() {
        userClickSwitchPre = false;

        if (!CommonUtil.isTelPhoneState(mContext)) {
            VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {

                @Override
                public void onResult(int topLevelNum, boolean isSuccess) {
                    mMianActivity.play();
                }

                @Override
                public void onInterrupt(int topLevelNum, boolean isInterrupt) {
                }
            });
        }
    }

    /**
     * 获取APP版本
     */
    private String GetAppVer() {
        // Returns the versionName of this package, or "" when the lookup throws.
        String version = "";
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {

        }
        return version;
    }

    /**
     * 选单回调
     */
    private void UpdateListData(ArrayList<QPlayAutoSongListItem> Items) {
        // Keeps only Type 1 items with a positive Duration: 30 items with 3 lacking duration leave
        // 27.
        musicList.clear();

        for (int i = 0; i < Items.size(); i++) {
            QPlayAutoSongListItem item = Items.get(i);
            if (item.Type == 1 && item.Duration > 0) {
                musicList.add(item); // 只保留Type为1且有时长的歌曲
            }
        }

        // A later page only replaces the shared list and refreshes the dialog. Items is the
        // accumulated SongItems, so the new list holds every page so far and the current playIndex
        // stays valid.
        if (playList.PageIndex != 0 && musicList.size() != 0) {
            MusicConfigs.playMusicList = new ArrayList(musicList);
            QPlayUtil.musicDialog.refreshData(playList);
        } else {
            // A first page starts the PCM thread if needed, makes the list current at index 0 and
            // starts it with isFirst set.
            if (musicList.size() != 0) {
                startMusicPcmThread();
                MusicConfigs.isSearchList = false;
                MusicConfigs.playMusicList = new ArrayList<QPlayAutoSongListItem>(musicList);
                MusicConfigs.playIndex = 0;
                stopDialog();
                updateLayout(2);

                // isMusicHallPage marks a request that came from a music-hall tile and is consumed
                // here; any other list clears isOpenMusicHallPage so back from the player goes to
                // the home panel.
                if (MusicConfigs.isMusicHallPage) {
                    MusicConfigs.isMusicHallPage = false;
                } else {
                    MusicConfigs.isOpenMusicHallPage = false;
                }

                isFirst = true;
                play(0);
                // signFinalName changes only once a list is actually playing, so signPage compares
                // against what is playing, not what was last requested.
                MusicConfigs.signFinalName = MusicConfigs.signName;
                setPlayrTextName(MusicConfigs.signFinalName);
            } else {
                updateLayout(1);
                stopDialog();
                if (MusicConfigs.signName.equals("LOCAL_MUSIC")) {
                    mMianActivity.showAlert(R.string.download_song);
                } else {
                    mMianActivity.showAlert(R.string.add_song);
                }
            }

        }
    }

    /**
     * 搜索结果回调
     */
    private void updateList(ArrayList<QPlayAutoSongListItem> Items) {
        // Same filter as UpdateListData, but always starts the results at index 0; an empty
        // filtered result shows the search-failed panel.
        musicList.clear();

        for (int i = 0; i < Items.size(); i++) {
            QPlayAutoSongListItem item = Items.get(i);
            if (item.Type == 1 && item.Duration > 0) {
                musicList.add(item); // 只保留Type为1且有时长的歌曲
            }
        }

        if (musicList.size() != 0) {
            startMusicPcmThread();
            // isSearchList records that the current list came from a search; the title "搜索歌曲" is
            // also what setPlayrTextName matches.
            MusicConfigs.isSearchList = true;
            MusicConfigs.playMusicList = new ArrayList(musicList);
            MusicConfigs.playIndex = 0;
            isFirst = true;
            play(0);
            updateLayout(2);
            submitBack.setText("搜索歌曲");
            MusicConfigs.signFinalName = "搜索歌曲";
        } else {
            updateLayout(6);
        }
    }

    /**
     * 链接QQ音乐
     */
    private void startConnection() {
        // QPlayAutoJNI.Start runs before the app is opened so the library is ready when the phone
        // app answers. Without a launch intent the app is missing, and only an alert is shown.
        Intent mIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.qqmusic");
        AppUtils.writeTxtToFile("log", "startConnection ");
        if (mIntent != null) {
            AppUtils.writeTxtToFile("log", "startConnection mContext  is null: " + (mContext == null));
            QPlayAutoJNI.Start(1, 1, getUUID(mContext), carBrandName, "");

            // 跳转到QQ音乐
            mContext.startActivity(mIntent);
        } else {
            ((MainActivity) mContext).showAlert("哟，赶紧下载安装这个APP吧");
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the last accepted one are dropped: taps at 1000 ms and 1300 ms
        // run once. The timestamp moves only when a click is accepted.
        if (System.currentTimeMillis() - recordClickBegin < 500) {
            return;
        }
        recordClickBegin = System.currentTimeMillis();

        // During a phone call every button only shows the toast.
        if (Configs.isTelphoneState) {
            AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_telphone_str), 2000).show();
            return;
        }

        switch (v.getId()) {
            case R.id.submitbacklayout:
            case R.id.page_back:
                pageAllBack();
                break;
            case R.id.submitgomusicstop:
                goPlayr();
                break;
            case R.id.submityinyuan:// 音源选择 back
                backMusicYinYuanPage();

                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_Music_SoundSource");
                break;
            case R.id.download_music: // 连接成功后跳转到下载
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_DownloadSongs");
                signPage("LOCAL_MUSIC");
                break;
            case R.id.like:// 连接后跳转到我喜欢
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_ILike");
                signPage("MY_FOLDER:{\"KEY_ID\":201,\"KEY_TYPE\":101,\"KEY_NAME\":\"我喜欢\"}");
                break;
            case R.id.recent_play: // 点击跳转到最近播放
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_RecentlyPlayed");
                signPage("LAST_PLAYLIST");
                break;
            case R.id.music_hall: // 音乐馆
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_MusicMuseum");
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_MusicCharts");
                updateLayout(5);
                break;
            case R.id.playmode: // 改变播放模式
                // Cycles the mode 0, 1, 2, 3 and back to 0; setting -1 before the increment turns
                // 3 into 0.
                if (MusicConfigs.signPlayMode == 3) {
                    MusicConfigs.signPlayMode = -1;
                }
                MusicConfigs.signPlayMode++;
                setMoshIcon();
                break;
            case R.id.upsong: // 上一首
                userClickSwitchPre = true;

                playPre();
                break;
            case R.id.startsong: // 播放/暂停
                // After the list stopped at its last song in mode 3, the tap replays that song
                // instead of toggling play and pause.
                if (MusicConfigs.isLastSong) {
                    play(MusicConfigs.playIndex);
                    MusicConfigs.isLastSong = false;
                } else {
                    if (mMianActivity.getPlayState() == 3) {
                        MusicConfigs.userManualClickPause = true;
                        mMianActivity.pause();
                    } else {
                        play();
                    }
                }
                break;
            case R.id.nextsong: // 下一首
                playNext();
                break;
            case R.id.songlist: // 歌单列表
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_MusicList");
                // Opens the song-list dialog with the current playlist page, which may still be
                // null.
                QPlayUtil.setMusicDialog(mContext, 2, mMianActivity, 2, 0, playList);
                break;
            case R.id.download_button: // 下载QQ
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);

                i.addCategory(Intent.CATEGORY_DEFAULT);
                // 下载页地址
                String uri = "https://y.qq.com/m/download.html?autodown=1";
                Uri downUri = Uri.parse(uri);
                i.setData(downUri);
                // resolveActivity avoids ActivityNotFoundException when no browser exists; dialog
                // 60 is queued only when a page can open.
                if (i.resolveActivity(mContext.getPackageManager()) != null) {
                    PopDialogManager.getInstance(mContext).addDialogID(60);
                    mContext.startActivity(i);
                } else {
                    AOAToast.makeText(mContext, "您的手机没有可用浏览器，请前往应用商店下载", 2000).show();
                }
                // The button stays disabled with its overlay whether or not a browser opened;
                // limitDownLoad(false) from a later drive-limit event or panel 3 enables it again.
                download_button.setClickable(false);
                download_button.setEnabled(false);
                layout_download_limit.setVisibility(View.VISIBLE);
                break;
            case R.id.login_button: // 登录
                // loginLoadButton blocks the button while set; updateLoginText clears it.
                // limitLogin(false) first removes the drive overlay for this tap.
                if (!MusicConfigs.loginLoadButton) { // 执行完命令屏闭登录键
                    limitLogin(false);
                    boolean isInstalled = CommonUtil.isInstalled(mContext, "com.tencent.qqmusic");
                    if (isInstalled) {
                        // 通过URL调起QQ音乐登录
                        String parmsPattern = "{\"cmd\":\"login\",\"callbackurl\":\"qplayauto://login\",\"devicebrand\":\"%s\",\"deviceid\":\"xxx\"}";
                        // The login request is JSON with the brand filled in, URL-encoded as UTF-8
                        // into the p parameter of a custom-scheme URL the music app handles. UTF-8
                        // is always supported, so the catch is not expected to run.
                        String s = String.format(parmsPattern, carBrandName);

                        String Parms;
                        try {
                            Parms = URLEncoder.encode(s, "utf-8");
                            String url = "qqmusic://qq.com/other/qplayauto?p=" + Parms;
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            mContext.startActivity(intent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else { // 当没有下载QQ时刷新界面
                        updateLoginText();
                        MusicConfigs.signFinalName = "";
                        signPage("MY_FOLDER:{\"KEY_ID\":201,\"KEY_TYPE\":101,\"KEY_NAME\":\"我喜欢\"}");
                    }
                }
                break;
            case R.id.musicguan_music_phb:// 巅峰榜
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_MusicCharts");
                isMusicPhb = true;
                horizontalScrollView.setVisibility(View.VISIBLE);
                diantaiScrollView.setVisibility(View.GONE);
                // A tab that was left on page two scrolls back; the negative target is clamped by
                // HorizontalScrollView to the left edge, matching the "1/2" label set() restores.
                if (isPhbMoveToTwoPage) {
                    horizontalScrollView.smoothScrollTo(-(2 * itemWidth), 0);
                }
                musicguan_music_phb.setTextColor(mContext.getResources().getColor(R.color.setting_blue));
                musicguan_diantai.setTextColor(mContext.getResources().getColor(R.color.white));
                set();
                break;
            case R.id.musicguan_diantai: // 电台
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_Radio");
                isMusicPhb = false;
                horizontalScrollView.setVisibility(View.GONE);
                diantaiScrollView.setVisibility(View.VISIBLE);
                if (isDTMoveToTwoPage) {
                    diantaiScrollView.smoothScrollTo(-(4 * itemWidth), 0);
                }
                musicguan_music_phb.setTextColor(mContext.getResources().getColor(R.color.white));
                musicguan_diantai.setTextColor(mContext.getResources().getColor(R.color.setting_blue));
                set();
                break;

            case R.id.musicguan_left:// 左边滑动
                if (isMusicPhb) {
                    horizontalScrollView.smoothScrollTo(-(2 * itemWidth), 0);
                    isPhbMoveToTwoPage = false;
                } else {
                    diantaiScrollView.smoothScrollTo(-(4 * itemWidth), 0);
                    isDTMoveToTwoPage = false;
                }
                set();
                break;
            case R.id.musicguan_right:// 右边滑动
                if (isMusicPhb) {
                    // Second page: with tiles of 280 px the charts row moves 560 px to show tiles
                    // 3 to 6, the radio row 1120 px to show tiles 5 to 8.
                    horizontalScrollView.smoothScrollTo((2 * itemWidth), 0);
                    isPhbMoveToTwoPage = true;
                } else {

                    diantaiScrollView.smoothScrollTo((4 * itemWidth), 0);
                    isDTMoveToTwoPage = true;
                }
                // The arrows swap roles: only left can be tapped on page two, mirroring set() for
                // page one.
                musicguan_left.setBackgroundResource(R.drawable.qplay_qqmusic_ic_none);
                musicguan_right.setBackgroundResource(R.drawable.qplay_qqmusic_ic_dtwo);
                musicguan_right.setClickable(false);
                musicguan_left.setClickable(true);
                musicguan_yeshu.setText("2/2");
                break;
            case R.id.remusic:// 热歌
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_MusicCharts_HotSong");
                setPlayMusic(musicID[0]);
                break;
            case R.id.newmusic: // 新歌
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_MusicCharts_NewSong");
                setPlayMusic(musicID[1]);
                break;
            case R.id.netmusic: // 网络
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_MusicCharts_NetworkSong");
                setPlayMusic(musicID[2]);
                break;
            case R.id.kmusic: // k金
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_MusicCharts_KSong");
                setPlayMusic(musicID[3]);
                break;
            case R.id.neidimusic: // 内地
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_MusicCharts_Mainland");
                setPlayMusic(musicID[4]);
                break;
            case R.id.hongkmusic: // 港台
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_MusicCharts_HongKongTaiwan");
                setPlayMusic(musicID[5]);

                break;
            case R.id.regmusic: // 热歌
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_Radio_HotSong");
                setPlayMusic(diantaiID[0]);
                break;
            case R.id.yrysmusic: // 一人一首
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_Radio_OnePerson");
                setPlayMusic(diantaiID[1]);
                break;
            case R.id.dypmusic: // 车载电炮
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_Radio_CarSubwoofer");
                setPlayMusic(diantaiID[2]);
                break;
            case R.id.ktvmusic: // ktv
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_Radio_KTV");
                setPlayMusic(diantaiID[3]);
                break;
            case R.id.netliuxmusic: // 网络流行
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_Radio_NetworkPopular");
                setPlayMusic(diantaiID[4]);
                break;
            case R.id.djmusic: // DJ
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_Radio_DJP");
                setPlayMusic(diantaiID[5]);
                break;
            case R.id.jingdianmusic: // 伤感
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_Radio_Sad");
                // Tiles pair with keys by view id: jingdianmusic plays radio entry 7 and
                // shangganmusic entry 6.
                setPlayMusic(diantaiID[7]);
                break;
            case R.id.shangganmusic: // 经典
                StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_QQMusic_Radio_Classic");
                setPlayMusic(diantaiID[6]);
                break;
            case R.id.submitbutton: // 连接QQ音乐
                startConnection();
                // The button stays locked with its overlay until message 4 reports the link
                // result.
                submitbutton.setEnabled(false);
                submitbutton.setClickable(false);
                layout_limit_tongbu.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 播放下一个
     */
    private void playNext() {
        // In mode 3 the last index stops here: with 5 songs and playIndex 4 only the last-song
        // toast shows. Nothing happens during a phone call.
        if (MusicConfigs.playIndex >= (MusicConfigs.playMusicList.size() - 1) && MusicConfigs.signPlayMode == 3) {
            AOAToast.makeText(mContext, (mContext.getString(R.string.local_last_song)), 2000).show();
        } else {
            userClickSwitchPre = false;

            if (!CommonUtil.isTelPhoneState(mContext)) {
                // While PCM is streaming to a car, the song is paused first and the switch waits
                // for musicEnd, so the old stream finishes before the next begins.
                if (mMianActivity.getPlayState() == 3 && Configs.isConnectCar && GlobalConfig.isPcmSupport()) {
                    mMianActivity.pause();
                    AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setPcmMusicCallBackListener(new PcmMusicCallBackListener() {

                        @Override
                        public void musicEnd() {
                            qplayNext();
                        }
                    });
                } else {
                    qplayNext();
                }
            }
        }
    }

    /**
     * Asks for the audio source at level 1 and moves to the next song only if the request
     * succeeds.
     */
    private void qplayNext() {
        VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {

            @Override
            public void onResult(int topLevelNum, boolean isSuccess) {
                if (isSuccess) {
                    mMianActivity.playNext();
                }
            }

            @Override
            public void onInterrupt(int topLevelNum, boolean isInterrupt) {
            }
        });
    }

    private void qplayPre() {
        VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {

            @Override
            public void onResult(int topLevelNum, boolean isSuccess) {
                if (isSuccess) {
                    mMianActivity.playPre();
                }
            }

            @Override
            public void onInterrupt(int topLevelNum, boolean isInterrupt) {
            }
        });
    }

    /**
     * 播放上一个
     */
    private void playPre() {
        // In mode 3 index 0 is the start of the list, so only the first-song toast shows;
        // otherwise the same pause-and-wait rule as playNext applies.
        if (MusicConfigs.playIndex <= 0 && MusicConfigs.signPlayMode == 3) {
            AOAToast.makeText(mContext, (mContext.getString(R.string.local_first_song)), 2000).show();
        } else {
            if (!CommonUtil.isTelPhoneState(mContext)) {
                if (mMianActivity.getPlayState() == 3 && Configs.isConnectCar && GlobalConfig.isPcmSupport()) {
                    mMianActivity.pause();
                    AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setPcmMusicCallBackListener(new PcmMusicCallBackListener() {

                        @Override
                        public void musicEnd() {
                            qplayPre();
                        }
                    });
                } else {
                    qplayPre();
                }
            }
        }
    }

    @Override
    public void setFilterObj(int id, FilterObj filterObj) {
        super.setFilterObj(id, filterObj);

        if (filterObj != null && filterObj.getTag() != null) {
            Object obj = filterObj.getTag();

            if (obj instanceof Boolean) {
                isYuYinStart = (boolean) obj;

                if (isYuYinStart && !MusicConfigs.isLink) {
                    startConnection();
                }
            } else if ((obj instanceof Integer)) {
                // 恢复播放
                if (((Integer) obj).intValue() == 3) {
                    if (MusicConfigs.playMusicList != null && MusicConfigs.playMusicList.size() != 0) {
                        updateLayout(2);
                        continuePlaySong(); // 创建或激活PCM线程
                    }
                }
            }
        }
    }

    /**
     * Set by a voice command; the link-success path speaks a confirmation once and clears it.
     */
    private boolean isYuYinStart = false;

    /**
     * The single service binding; null means unbound, which backPage and onDestroy both check.
     */
    private ServiceConnection qqApiConnection = null;

    @Override
    public void onResume() {
        super.onResume();
        startAnimation(0);

        if (!CommonUtil.isInstalled(mContext, "com.tencent.qqmusic")) {
            // 是否添加了QQ音乐应用
            updateLayout(3);
        } else if (CommonUtil.isInstalled(mContext, "com.tencent.qqmusic") && !MusicConfigs.isLink) {
            // 是否连接QQ音乐App
            updateLayout(0);
            startMusicProgress();
        } else if (Configs.LOADSUCESS == 1) {
            updateLayout(1);
            Configs.LOADSUCESS = 0;
        }
    }

    @Override
    public int getMyViewPosition() {
        // Page id of this page; onReceiveData and showDialog compare against it.
        return 10016;
    }

    /**
     * Without network only an alert shows. The 30 is the page size asked from the phone; later
     * pages arrive through the same command 2 path.
     */
    private void signPage(String sign) {
        if (!aif.checkNetworkState()) {
            mMianActivity.showAlert(R.string.moblie_app_weaknetwork_layout_text);
        } else if (sign.equals(MusicConfigs.signFinalName)) {
            // The list already playing is asked again only when recordMusicPlay is 2; otherwise
            // the player returns and resumes without a new request.
            if (MusicConfigs.recordMusicPlay == 2) {
                showDialog();
                QPlayAutoJNI.RequestPlayList(sign, 0, 30);
                MusicConfigs.signName = sign;
            } else {
                setPlayrTextName(sign);

                if (MusicConfigs.isMusicHallPage) {
                    stopDialog();
                    MusicConfigs.isMusicHallPage = false;
                } else {
                    MusicConfigs.isMusicHallPage = false;
                }

                continuePlaySong(); // 创建或激活PCM线程

                updateLayout(2);
            }
        } else {
            // signName records which list was asked for, so the reply's empty-list alert and
            // signFinalName refer to it.
            showDialog();
            QPlayAutoJNI.RequestPlayList(sign, 0, 30);
            MusicConfigs.signName = sign;
        }
    }

    /**
     * 返回音乐
     */
    private void backPage() {
        // The launcher comes to the front on page 11 first; the service binding below is made at
        // most once.
        onAppToForeground(mContext, 11);

        Intent intent_ss = new Intent("com.tencent.qqmusic.third.api.QQMusicApiService");

        intent_ss.setPackage("com.tencent.qqmusic");

        // The binding uses BIND_AUTO_CREATE, so the music app's API service is started if it is
        // not running. One binding is kept and released at destroy.
        if (qqApiConnection != null) {
            // An existing binding is kept and not made again on the next link.
            return;
        }
        qqApiConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.e("welink***", "qq connected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.e("welink***", "qq disconnected");
            }
        };
        mContext.bindService(intent_ss, qqApiConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 将应用切回前台，pagePosition为-1时不指定页面
     */
    public void onAppToForeground(Context mContext, int pagePosition) {
        // Does nothing while this app is already in the foreground. Otherwise it looks through up
        // to 100 running tasks for one whose top activity is in this package and moves it to the
        // front.
        if (!isRunningForeground(mContext)) {
            ActivityManager mAm = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = mAm.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo rti : taskList) {
                if (rti.topActivity.getPackageName().equals(mContext.getPackageName())) {

                    mAm.moveTaskToFront(rti.id, 0);
                    return;
                }
            }
            // 若没有找到运行的task，则重新启动MainActivity
            Intent resultIntent = new Intent(mContext, MainActivity.class);
            // No task found: MainActivity starts in a new task, and PAGE_POSITION is added unless
            // pagePosition is -1.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (pagePosition != -1) {
                resultIntent.putExtra("PAGE_POSITION", pagePosition);
            }
            mContext.startActivity(resultIntent);

        }
    }

    /**
     * 判断程序是否运行在前台
     */
    public static boolean isRunningForeground(Context context) {
        // True only when a process with this app's process name has IMPORTANCE_FOREGROUND.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // 枚举进程
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcessInfo.processName.equals(context.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Stops the title marquee and releases the service binding, clearing it so a second call
        // does nothing.
        super.onDestroy();
        songName.stopRoll();
        if (qqApiConnection != null) {
            mContext.unbindService(qqApiConnection);
            qqApiConnection = null;
        }
    }

    /**
     * 返回到主页面
     */
    private void backMainPage() {
        aif.showPrevious(null);
    }

    /**
     * 音源回调
     */
    private void backMusicYinYuanPage() {
        // Opens the song dialog in mode 1, the audio-source chooser, with no playlist.
        QPlayUtil.setMusicDialog(mContext, 1, mMianActivity, 0, 0, null);
    }

    /**
     * 返回
     */
    private void backLocalMusicPage() {
        // Shows page 10017 instead of this one.
        aif.showPage(5, 10017, null, true, null, null);
    }

    /**
     * 设置动画
     */
    private void startAnimation(int i) {
        // A fresh AnimationDrawable becomes the button background on each call. With 0 it runs
        // only while one of the three players is playing, otherwise the static stop image replaces
        // it; every call in this page passes 0.
        anim = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.anim_qplay_music);
        // 设置动画背景
        submitgomusicstop.setBackground(anim);
        if (i == 1) {
            if (anim != null) {
                anim.start();
            }
        } else {
            if (!AudioTrackBase.instance(mContext).isPlaying() && mMianActivity.getPlayState() != 3 && !XiMaPlayer.getInstance(mContext).isPlaying()) {
                if (anim != null) {
                    anim.stop();
                    // 设置结束背景
                    submitgomusicstop.setBackgroundResource(R.drawable.qplay_qqmusic_stop);
                }
            } else {
                if (anim != null) {
                    anim.start();
                }
            }
        }
    }

    /**
     * 进入播放界面
     */
    private void goPlayr() {
        // recordMusicPlay picks the player: 2 opens page 10017, 3 opens page 10018 with tag 3 if
        // that player has songs, and any other value opens this page's player.
        setPlayrTextName(MusicConfigs.signFinalName);

        if (MusicConfigs.recordMusicPlay == 2) {
            backLocalMusicPage();
        } else if (MusicConfigs.recordMusicPlay == 3) {
            if (XiMaPlayer.getInstance(mContext).getMusicList() != null && XiMaPlayer.getInstance(mContext).getMusicList().size() != 0) {
                FilterObj filterObj = new FilterObj();
                filterObj.setTag(3);
                aif.showPage(10016, 10018, filterObj, true, null, null);
            }
        } else {
            // This page's player is shown only with a list and a live link; otherwise page 10017
            // opens.
            if (MusicConfigs.playMusicList != null && MusicConfigs.playMusicList.size() != 0 && MusicConfigs.isLink) {
                if (guan_layout.getVisibility() == View.GONE) {
                    MusicConfigs.isOpenMusicHallPage = false;
                }

                continuePlaySong(); // 创建或激活PCM线程
                updateLayout(2);
            } else {
                backLocalMusicPage();
            }
        }
    }

    @Override
    public boolean onKeyDown(int arg0, KeyEvent arg1) {
        // Back first hides the loader; otherwise it closes an open song dialog and steps back one
        // panel.
        switch (arg0) {
            case KeyEvent.KEYCODE_BACK: // 返回键

                if (mLoadingDialog.getVisibility() == View.VISIBLE) {
                    mLoadingDialog.setVisibility(View.GONE);
                } else {
                    if (QPlayUtil.musicDialog != null && QPlayUtil.musicDialog.isShowing()) {
                        QPlayUtil.musicDialog.back();
                    }

                    pageAllBack();
                }
                break;
        }
        // Returns true for every key, so no key reaches the default handling.
        return true;
    }

    /**
     * Cover bytes waiting for the next sendID3Info, which sends them once and clears them.
     */
    private byte[] bmpAlbum;

    /**
     * 更新歌曲
     */
    private void updateMusic(QPlayAutoSongListItem si) {
        // Empty name, artist or album is replaced for display and ID3; a null field would throw on
        // equals.
        if (si.Name.equals("")) {
            songNameStr = "未知歌曲";
            songName.setText("未知歌曲");
        } else {
            songNameStr = si.Name;
            songName.setText(si.Name);
        }
        
        if (si.Artist.equals("")) {
            signerName = "未知歌手";
            songer.setText("未知歌手");
        } else {
            signerName = si.Artist;
            songer.setText(si.Artist);
        }

        if (si.Album.equals("")) {
            albumName = "";
        } else {
            albumName = si.Album;
        }

        
        // The cover and background reset until message 2 brings the new picture. Duration is
        // multiplied by 1000 before formatting: 245 becomes 245000.
        playrDefaultBG.setBackgroundResource(R.drawable.qplay_qqmusic_ic_default_bg);// 切换背景图片
        songIcon.setImageResource(R.drawable.qplay_qqmusic_none_details);
        String time = CommonUtil.formatTime(si.Duration * 1000);
        this.time.setText(time);
    }

    /**
     * Panel flag from the last updateLayout, -1 before the first. It drives the detail-page
     * statistics and the drive-limit choice below.
     */
    private int lastMusicState = -1; // 记录上次音乐状态

    @Override
    public void onReceiveData(int arg0, int arg1, Object arg2) {
        super.onReceiveData(arg0, arg1, arg2);

        // Code 56 is handled from any sender: the driving limit. The marquee restarts when the
        // limit lifts and an open song dialog follows it.
        if (arg1 == 56) { // 行车锁屏
            boolean isLimit = (boolean) arg2;
            if (!isLimit) {
                songName.startAndCheckRoll();
            }

            if (QPlayUtil.getMusicDialog() != null && QPlayUtil.getMusicDialog().isShowing()) {
                QPlayUtil.getMusicDialog().carGoLimit(isLimit);
            }

            // The limit applies to the button of the panel shown: connect on 0, download on 3,
            // login on 4.
            switch (lastMusicState) {
                case 0:
                    limitSubmit(isLimit);
                    break;
                case 3:
                    limitDownLoad(isLimit);
                    break;
                case 4:
                    limitLogin(isLimit);
                    break;
                default:
                    break;
            }
        }
        // All other codes are handled only when addressed to this page's id.
        if (arg0 == getMyViewPosition()) {

            if (arg1 == 29) {
                setMoshIcon();
            } else if (arg1 == 34) {
                if (ictQQMusic) {
                    startConnection();
                }
            } else if (arg1 == 35) {
                // Code 35 is a voice search; without a link it is parked in isLinkQQMusic and the
                // link starts through message 100100.
                result = (MusicBean) arg2;
                if (MusicConfigs.isLink) {
                    searchQQMusic();

                } else {
                    isLinkQQMusic = true;
                    mHandler.sendEmptyMessageDelayed(100100, 100);
                }

            } else if (arg1 == 38 && arg2 != null) {
                // Code 38 plays the dialog's chosen index only when it is inside the list.
                FilterObj obj = (FilterObj) arg2;
                int i = obj.getFlag();

                if (MusicConfigs.playMusicList != null && MusicConfigs.playMusicList.size() > i) {
                    play(i);
                }
            } else if (arg1 == 42) {
                // Code 42 "start" refreshes the animation after 1 s, giving the player time to
                // start; anything else refreshes it now.
                if (arg2.toString().equals("start")) {
                    mHandler.sendEmptyMessageDelayed(20, 1000);

                } else {
                    startAnimation(0);
                }
            } else if (arg1 == 224 && arg2 != null) { // 语音唤醒
                // 224 opens the link by voice; 225 plays the liked list by voice, only when
                // already linked.
                isYuYinStart = (boolean) arg2;
                if (isYuYinStart && !MusicConfigs.isLink) {
                    startConnection();
                }
            } else if (arg1 == 225 && arg2 != null) { // 语音唤醒
                // A local shadows the field, so code 225 never changes the voice-start flag.
                boolean isYuYinStart = (boolean) arg2;
                if (isYuYinStart && MusicConfigs.isLink) {
                    signPage("MY_FOLDER:{\"KEY_ID\":201,\"KEY_TYPE\":101,\"KEY_NAME\":\"我喜欢\"}");
                }
            } else if (arg1 == 10021) {
                // Code 10021 redoes the tile sizing; 212 resends the ID3 data.
                AppUtils.writeTxtToFile("log", "measureLayout");
                remeasureLayout();
            } else if (arg1 == 212) {
                sendID3Info();
            }
        }
    }

    /**
     * 歌单播放
     */
    private void play(int index) {
        // Plays the song at index; nothing happens during a phone call. It checks isPlaying rather
        // than state 3 to decide whether to wait for the PCM stream to end.
        userClickSwitchPre = false;

        if (!CommonUtil.isTelPhoneState(mContext)) {
            // While PCM streams to a car, the current song pauses and the switch waits for
            // musicEnd.
            if (mMianActivity.isPlaying() && Configs.isConnectCar && GlobalConfig.isPcmSupport()) {
                mMianActivity.pause();
                AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setPcmMusicCallBackListener(new PcmMusicCallBackListener() {

                    @Override
                    public void musicEnd() {
                        qPlay(index);
                    }
                });
            } else {
                qPlay(index);
            }
        }
    }

    /**
     * Requests the audio source at level 1 and acts only on success.
     */
    private void qPlay(final int index) {
        VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {

            @Override
            public void onResult(int topLevelNum, boolean isSuccess) {
                if (isSuccess) {
                    // Same index: a new list (isFirst) forces play(index), otherwise a paused song
                    // resumes. A different index becomes playIndex and plays.
                    if (MusicConfigs.playIndex == index) {

                        if (isFirst) {
                            mMianActivity.play(index);
                            isFirst = false;
                        } else {
                            if (!mMianActivity.isPlaying()) {
                                mMianActivity.play();
                            }
                        }
                    } else {
                        MusicConfigs.playIndex = index;
                        mMianActivity.play(MusicConfigs.playIndex);// 播放歌单中指定位置的歌
                    }
                }
            }

            @Override
            public void onInterrupt(int topLevelNum, boolean isInterrupt) {
            }
        });
    }

    /**
     * These limit methods work alike: true disables the button and shows its overlay, false
     * enables it and hides it.
     */
    private void limitDownLoad(boolean isLimit) {
        if (isLimit) {
            download_button.setClickable(false);
            download_button.setEnabled(false);
            layout_download_limit.setVisibility(View.VISIBLE);
        } else {
            download_button.setClickable(true);
            download_button.setEnabled(true);
            layout_download_limit.setVisibility(View.GONE);
        }
    }

    private void limitLogin(boolean isLimit) {
        if (isLimit) {
            loginButton.setClickable(false);
            loginButton.setEnabled(false);
            layout_login_limit.setVisibility(View.VISIBLE);
        } else {
            loginButton.setClickable(true);
            loginButton.setEnabled(true);
            layout_login_limit.setVisibility(View.GONE);
        }
    }

    private void limitSubmit(boolean isLimit) {
        if (isLimit) {
            submitbutton.setEnabled(false);
            submitbutton.setClickable(false);
            layout_limit_tongbu.setVisibility(View.VISIBLE);
        } else {
            submitbutton.setEnabled(true);
            submitbutton.setClickable(true);
            layout_limit_tongbu.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a list key to the player title: liked, downloaded, recent, search, and any other key,
     * the chart and radio lists, to the music-hall title. A null key throws.
     */
    private void setPlayrTextName(String sign) {
        if (sign.equals("MY_FOLDER:{\"KEY_ID\":201,\"KEY_TYPE\":101,\"KEY_NAME\":\"我喜欢\"}")) {
            submitBack.setText(R.string.like);
        } else if (sign.equals("LOCAL_MUSIC")) {
            submitBack.setText(R.string.download_music);
        } else if (sign.equals("LAST_PLAYLIST")) {
            submitBack.setText(R.string.recent_play);
        } else if (sign.equals("搜索歌曲")) {
            submitBack.setText("搜索歌曲");
        } else {
            submitBack.setText(R.string.music_hall);
        }
    }

    /**
     * 更新登陆字
     */
    private void updateLoginText() {
        // Clears loginLoadButton so the login button works again, and restores its prompt texts.
        MusicConfigs.loginLoadButton = false;
        loginPrompt.setVisibility(View.VISIBLE);
        loginButton.setText(R.string.login_button);
        login_promptText.setText(R.string.login_prompt_text);
    }

    @Override
    public void viewWillAppear(int arg0) {
        super.viewWillAppear(arg0);

        // Sends the channel-4 message each time the page is about to appear.
        WLMuManager.getInstance(mMianActivity).sendData(JsonStringUtils.onMuChannel(4));

        if (lastMusicState == 2) {
            StatisticsManager.onStatisticsPageStart(mContext, "Launcher_QQMusic_PlayDetailPage");
        }

        // With recordMusicPlay 1 the progress bar and time are set at once from MainActivity
        // rather than waiting for the poll.
        if (MusicConfigs.recordMusicPlay == 1) {
            // 恢复播放进度
            progressPlay.setMax(mMianActivity.getTotalTimes());
            progressPlay.setProgress(mMianActivity.getPlayPosition()); // 设置播放进度

            String time = CommonUtil.formatTime(mMianActivity.getPlayPosition() * 1000);

            currentTime.setText(time);
        }
    }

    @Override
    public void viewWillDisappear(int arg0) {
        super.viewWillDisappear(arg0);

        // Ends the detail-page statistic if the player panel was showing, and hides the loader.
        if (lastMusicState == 2) {
            StatisticsManager.onStatisticsPageEnd(mContext, "Launcher_QQMusic_PlayDetailPage");
        }

        if ((mLoadingDialog != null) && (mLoadingDialog.getVisibility() == View.VISIBLE)) {
            mLoadingDialog.setVisibility(View.GONE);
        }
    }

    /**
     * @param flag
     *            0:链接QQ音乐app 1:已连接主页面 2:播放界面 3:没安装QQ音乐 4:未登陆 5:音乐馆 6:搜索失败界面
     */
    private void updateLayout(int flag) {
        // Detail-page statistics start on entering panel 2 and end on leaving it: 1 to 2 starts, 2
        // to 2 does nothing, 2 to 5 ends.
        if (flag == 2 && lastMusicState != 2) {
            StatisticsManager.onStatisticsPageStart(mContext, "Launcher_QQMusic_PlayDetailPage");
        }

        if (flag != 2 && lastMusicState == 2) {
            StatisticsManager.onStatisticsPageEnd(mContext, "Launcher_QQMusic_PlayDetailPage");
        }

        // Stored before the switch, so a drive-limit event arriving later sees the new panel.
        lastMusicState = flag;

        switch (flag) {
            case 0:
                submitlayout.setVisibility(View.VISIBLE);
                loginSuccessLayout.setVisibility(View.GONE);
                playrlayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                guan_layout.setVisibility(View.INVISIBLE);
                searchFailLayout.setVisibility(View.GONE);
                submitgomusicstop.setVisibility(View.VISIBLE);
                submityinyuan.setVisibility(View.VISIBLE);
                submitBack.setText(R.string.qqMusic_Name);// 标题显示"QQ音乐"
                // Panels 0, 3 and 4 apply the current drive limit to their own button as they
                // appear.
                limitSubmit(Configs.IS_LIMIT);
                break;
            case 1:
                submitlayout.setVisibility(View.GONE);
                loginSuccessLayout.setVisibility(View.VISIBLE);
                playrlayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                guan_layout.setVisibility(View.INVISIBLE);// 没有歌单页面没有音乐馆
                searchFailLayout.setVisibility(View.GONE);
                submitgomusicstop.setVisibility(View.VISIBLE);
                submityinyuan.setVisibility(View.VISIBLE);
                submitBack.setText(R.string.qqMusic_Name);// 标题显示"QQ音乐"
                break;
            case 2:
                submitgomusicstop.setVisibility(View.GONE);
                submityinyuan.setVisibility(View.VISIBLE);
                loginSuccessLayout.setVisibility(View.GONE);
                playrlayout.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                guan_layout.setVisibility(View.INVISIBLE);// 播放页面没有音乐馆
                searchFailLayout.setVisibility(View.GONE);
                break;
            case 3:
                submitgomusicstop.setVisibility(View.GONE);
                submityinyuan.setVisibility(View.GONE);
                submitBack.setText(R.string.qqMusic_Name); // 标题显示"QQ音乐"
                submitlayout.setVisibility(View.GONE);
                loginSuccessLayout.setVisibility(View.GONE);
                playrlayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                guan_layout.setVisibility(View.INVISIBLE);
                searchFailLayout.setVisibility(View.GONE);
                limitDownLoad(Configs.IS_LIMIT);
                break;
            case 4:
                submitgomusicstop.setVisibility(View.GONE);
                submityinyuan.setVisibility(View.GONE);
                submitBack.setText(R.string.like);// 标题显示"我喜欢"

                submitlayout.setVisibility(View.GONE);
                loginSuccessLayout.setVisibility(View.GONE);
                playrlayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                guan_layout.setVisibility(View.INVISIBLE);
                searchFailLayout.setVisibility(View.GONE);
                limitLogin(Configs.IS_LIMIT);
                break;
            case 5:
                submitgomusicstop.setVisibility(View.VISIBLE);
                submityinyuan.setVisibility(View.VISIBLE);
                submitBack.setText(R.string.music_hall); // 进入音乐馆页面，标题显示“音乐馆”
                submitlayout.setVisibility(View.GONE);
                loginSuccessLayout.setVisibility(View.GONE);
                playrlayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                guan_layout.setVisibility(View.VISIBLE);
                searchFailLayout.setVisibility(View.GONE);
                // Remembering the hall makes back from the player return to it instead of the home
                // panel.
                MusicConfigs.isOpenMusicHallPage = true;
                break;
            case 6: // 搜索不到歌曲后返回界面
                submitlayout.setVisibility(View.GONE);
                loginSuccessLayout.setVisibility(View.GONE);
                playrlayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                guan_layout.setVisibility(View.INVISIBLE);
                searchFailLayout.setVisibility(View.VISIBLE);
                submitgomusicstop.setVisibility(View.GONE);
                submityinyuan.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 默认第一页
     */
    private void set() {
        // Only resets the page indicator and arrow state to page one; it does not scroll.
        musicguan_left.setBackgroundResource(R.drawable.qplay_qqmusic_ic_done);
        musicguan_right.setBackgroundResource(R.drawable.qplay_qqmusic_ic_ntwo);
        musicguan_right.setClickable(true);
        musicguan_left.setClickable(false);
        musicguan_yeshu.setText("1/2");
    }

    /**
     * 设置itemwidth
     */
    private void setItemWidth() {
        // Each tile keeps its height from the layout file; the new params carry only width and
        // height, so any margins or weight from the layout are not kept.
        remusic.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, remusic.getLayoutParams().height));
        newmusic.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, newmusic.getLayoutParams().height));
        netmusic.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, netmusic.getLayoutParams().height));
        kmusic.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, kmusic.getLayoutParams().height));
        neidimusic.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, neidimusic.getLayoutParams().height));
        hongkmusic.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, hongkmusic.getLayoutParams().height));
        shangganmusic.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, shangganmusic.getLayoutParams().height));
        jingdianmusic.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, jingdianmusic.getLayoutParams().height));
        djmusic.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, djmusic.getLayoutParams().height));
        netliuxmusic.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, netliuxmusic.getLayoutParams().height));
        ktvmusic.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ktvmusic.getLayoutParams().height));
        dypmusic.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, dypmusic.getLayoutParams().height));
        yrysmusic.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, yrysmusic.getLayoutParams().height));
        regmusic.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, regmusic.getLayoutParams().height));
    }

    /**
     * 停止dialog
     */
    public void stopDialog() {
        // Page 1 gets code 50 when it is the current page; this page's own loader is hidden if
        // visible.
        if (mMianActivity.getCurrentPagePosition() == 1) {
            mMianActivity.sendToPage(1, 50, null);
        }

        if ((mLoadingDialog != null) && (mLoadingDialog.getVisibility() == View.VISIBLE)) {
            mLoadingDialog.setVisibility(View.GONE);
        }
    }

    // 播放音乐馆歌单
    private void setPlayMusic(String id) {
        // No network: alert and forget the hall, so back from the player does not return to it.
        if (!aif.checkNetworkState()) {
            mMianActivity.showAlert(R.string.moblie_app_weaknetwork_layout_text);
            MusicConfigs.isOpenMusicHallPage = false;
        } else {
            if (!id.equals(MusicConfigs.signFinalName)) {
                showDialog();
            }

            // Marks the request as coming from the hall; UpdateListData or signPage consume the
            // flag.
            MusicConfigs.isMusicHallPage = true;
            signPage(id);
        }
    }

    /**
     * 页面返回
     */
    private void pageAllBack() {

        // Steps back by the visible panel: connect, home or install panels leave the page; the
        // player goes to the hall or home; login, search-failed and hall panels go home.
        if (submitlayout.getVisibility() == View.VISIBLE || loginSuccessLayout.getVisibility() == View.VISIBLE || downloadLayout.getVisibility() == View.VISIBLE) {
            backMainPage();
        } else if (playrlayout.getVisibility() == View.VISIBLE) {
            // isOpenMusicHallPage, set by panel 5, decides whether back from the player returns to
            // the hall.
            if (MusicConfigs.isOpenMusicHallPage) {
                updateLayout(5);
            } else {
                updateLayout(1);
            }
        } else if (loginLayout.getVisibility() == View.VISIBLE || searchFailLayout.getVisibility() == View.VISIBLE) {
            updateLayout(1);
        } else if (guan_layout.getVisibility() == View.VISIBLE) {
            MusicConfigs.isOpenMusicHallPage = false;
            updateLayout(1);
        }

    }

    /**
     * 刷新歌单
     */
    private void refreshMusicDialog() {
        // Refreshes the song dialog only when it exists and is showing.
        MusicDialog musicDialog = QPlayUtil.musicDialog;

        if (musicDialog != null && musicDialog.isShowing()) {
            musicDialog.refreshData(null);
        }
    }

    /**
     * 显示dialog
     */
    private void showDialog() {
        // Resets progress to zero, then shows a loader: page 1's through code 49, or this page's
        // own when page 10016 is current.
        if (progressPlay != null && currentTime != null) {
            String time = CommonUtil.formatTime(0);
            currentTime.setText(time); // 当前播放时间
            progressPlay.setProgress(0); // 设置播放进度
        }

        // The loader appears only on the current page, so a background request shows none.
        if (mMianActivity.getCurrentPagePosition() == 1) {
            mMianActivity.sendToPage(1, 49, null);
        } else if (mMianActivity.getCurrentPagePosition() == 10016) {
            if ((mLoadingDialog != null) && (mLoadingDialog.getVisibility() == View.GONE)) {
                mLoadingDialog.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The first tick comes after TIME ms; the runnable then reschedules itself.
     */
    private void startMusicProgress() {
        if (mHandler != null) {
            mHandler.postDelayed(runnable, TIME);
        }
    }

    /**
     * removeCallbacks drops every pending post of runnable, including the copy it rescheduled, so
     * the poll stops.
     */
    private void destroyMusicProgressThread() {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Poll period in milliseconds.
     */
    private int TIME = 1000;

    /**
     * Progress poll that runs on mHandler every TIME ms while started.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Rescheduled before the update, so an exception in the body does not stop the
                // loop.
                mHandler.postDelayed(this, TIME);

                /*
                 * 播放进度相关信息
                 */
                progressPlay.setMax(mMianActivity.getTotalTimes());
                progressPlay.setProgress(mMianActivity.getPlayPosition()); // 设置播放进度
                // Position is multiplied by 1000 before formatTime, as everywhere else in this
                // page.
                String time = CommonUtil.formatTime(mMianActivity.getPlayPosition() * 1000);
                currentTime.setText(time);

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

    @Override
    public void viewDidDisappear(int arg0) {
        // Stops the poll when the page leaves; the link handler and onResume start it again.
        super.viewDidDisappear(arg0);
        // 释放资源
        destroyMusicProgressThread();
    }

    /**
     * 创建或激活PCM线程
     */
    private void startMusicPcmThread() {
        // Only after MainActivity has exited playback: the handler is set again, the flag cleared
        // and the player started once.
        if (mMianActivity.getPlayExitFlagState()) {
            mMianActivity.setHandler(mHandler);
            mMianActivity.setPlayExitFlagState(false);
            mMianActivity.startPaly();
        }
    }

    /**
     * 继续播放（后台服务存活）
     */
    private void continuePlaySong() {
        // Resumes and resends ID3 data unless already playing or the user paused by hand.
        if (mMianActivity.getPlayState() != 3 && !MusicConfigs.userManualClickPause) {
            play();
            sendID3Info();
        }
    }

    /**
     * allow play_Song execute 
     */
    private void allowPlay() {
        // Marks the request done, hides loaders, shows the play icon and sends code 20 to page 1.
        MusicConfigs.isRequestSuccess = true;
        stopDialog();
        startsong.setImageResource(R.drawable.qplay_qqmusic_ic_details_play_n);
        mMianActivity.sendToPage(1, 20, null);
    }

    /**
     * 显示错误弹窗
     */
    private void showErrorDialog(int flag) {
        // Skips the song before the dialog is queued.
        allowPlay();
        switchMusicAfterError();

        switch (flag) {
            case 109:
                PopDialogManager.getInstance(mMianActivity).addDialogID(47);
                break;
            // 113 covers 112 too, since both callers map to dialog 48.
            case 113:
                PopDialogManager.getInstance(mMianActivity).addDialogID(48);
                break;
            default:
                break;
        }
    }

    /**
     * 加载更多和歌曲列表为空时隐藏加载更多布局
     */
    private void hideFooterView() {
        // Only a later page needs this; the song dialog must already exist then, since it was
        // opened to load more.
        if (playList != null && playList.PageIndex != 0) {
            QPlayUtil.musicDialog.refreshData(null);
        }
    }

    private void searchQQMusic() {
        // Joins ten fields of the voice result with spaces and asks for page 0 of the search; a
        // null field becomes the text "null" in the query.
        if (result != null) {
            String songName = result.getSong() + " " + result.getKeyword() + " " + result.getKey() + " " + result.getSinger() + " "
                    + result.getInstrument() + " " + result.getLanguage() + " " + result.getMood() + " " + result.getStyle() + " "
                    + result.getScene() + " " + result.getToptype() + " ";

            if (!TextUtils.isEmpty(songName)) {
                QPlayAutoJNI.RequestSearch(songName, 0);
            } else {
                AOAToast.makeText(MainApplication.getInstance(), getString(R.string.voice_parsing_fail_toast), 2000).show();
            }
        } else {
            AOAToast.makeText(MainApplication.getInstance(), getString(R.string.voice_parsing_fail_toast), 2000).show();
        }
    }

    /**
     * 获取UUid
     */
    public static String getUUID(Context context) {
        // Builds a stable device id for QPlayAutoJNI.Start; a null context or any exception, such
        // as a missing phone permission, gives "".
        String UDID = "";
        try {
            if (context != null) {

                // "" + value turns a null id into the text "null", so hashCode below never meets
                // null.
                final TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                final String tmDevice, tmSerial, androidId;
                tmDevice = "" + tm.getDeviceId();
                tmSerial = "" + tm.getSimSerialNumber();
                androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                // The android id hash fills the high 64 bits of the UUID; the device id hash
                // shifted left 32 and ORed with the SIM serial hash fills the low 64.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                String uuid = deviceUuid.toString();
                if (uuid != null) {
                    // toString gives 36 characters with four dashes; removing them leaves 32 hex
                    // digits.
                    UDID = deviceUuid.toString().replace("-", "");
                }

                Log.i(TAG, String.format("D=%s,S=%s,A=%s,U=%s", tmDevice, tmSerial, androidId, uuid));
            } else {
                Log.e(TAG, "getUUID() ERROR: input context is null!");
            }
        } catch (Exception err) {
            // Any failure leaves the id empty rather than partly built.
            Log.e(TAG, "get UUID ERROR:", err);
            UDID = "";
        }

        return UDID;
    }

    @Override
    public void onProgress(int max, int current) {
        progressPlay.setMax(max);
        progressPlay.setProgress(current);
        String time = CommonUtil.formatTime(current * 1000);
        currentTime.setText(time);
        currentTime.postInvalidate();
        // 42 becomes 42000 for the car.
        sendID3Progress(current * 1000);
    }

    /**
     * 接收进度
     */
    private void sendID3Progress(int curr) {
        // Progress goes to the car only while linked to one, together with the play mode.
        if (Configs.isConnectCar) {
            int playMode = MusicConfigs.signPlayMode;
            ID3Manager.sendID3Progress(mContext, curr, playMode);
        }
    }

    /**
     * 发送PCM到车机
     */
    private void sendPCMToCar(MusicPackageInfo mpi) {
        // A zero in any format field drops all three to 44100 Hz, 16 bit, 2 channels, so a
        // half-set format is never used.
        int rate = infos.Frequency;
        int bit = infos.Bit;
        int channel = infos.Channel;

        // Rate 48000 with Bit 0 still falls back to all three defaults.
        if ((infos.Frequency == 0 || infos.Bit == 0 || infos.Channel == 0)) {
            rate = 44100;
            bit = 16;
            channel = 2;
        }

        byte[] data = mpi.getData();

        mpi.getPcmReceivePackageLen();

        int audioNumMark = mpi.getAudioNumMark();
        // A transport is obtained for type 1 and given the header on each package.
        BasePcmTransportImpl musicPcm = PcmTransportFactory.cratePcmTransport(1, mContext);
        musicPcm.setVoiceHeadInfo(rate, bit, channel, 1);

        // Data goes to the car only while recordMusicPlay is 1.
        if (MusicConfigs.recordMusicPlay == 1) {
            musicPcm.producePcm(data, audioNumMark, 1);
        }
    }

    /**
     * Song title as sent in the ID3 data; updateMusic sets it together with the marquee.
     */
    private String songNameStr = null;
    /**
     * Cover size sent with bmpAlbum; unlike the bytes, these are not cleared after sending.
     */
    private int bmpAlbumWidth = 0;
    private int bmpAlbumHeight = 0;
    /**
     * Parsed lyric lines waiting for the next ID3 send, cleared after it.
     */
    private List lyrcList;

    /**
     * 发送ID3信息到车机
     */
    private void sendID3Info() {
        // Runs only while linked to a car; the total is playList.Count when a page exists, else
        // musicList's size.
        if (Configs.isConnectCar) {
            int playMode = MusicConfigs.signPlayMode;
            try {
                // Position is one-based text: playIndex 0 becomes "1". Any exception is ignored.
                String progress = JsonStringUtils.getID3Data("QQ音乐", signerName, songNameStr, albumName, lyrcList, bmpAlbumWidth, bmpAlbumHeight,
                        mMianActivity.getTotalTimes(), playList != null ? playList.Count : musicList.size(), (MusicConfigs.playIndex + 1) + "", playMode);
                ID3Manager.sendID3ToCar(mContext, progress, bmpAlbum);
            } catch (Exception e) {

            }
            // Lyrics and cover are sent once per arrival; later calls send without them until
            // messages 2 bring new ones.
            lyrcList = null;
            bmpAlbum = null;
        }
    }
}
