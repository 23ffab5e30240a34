/*
 * Runs the audio page in a fixed chain of requests: the category list, then the first category's
 * albums, then an album's tracks, with each SearchProvider reply in onProviderResponse starting
 * the next step. Tracks go to the shared XiMaPlayer singleton, and the page mirrors the player's
 * callbacks onto its controls and sends them on as ID3 data. Play and resume run only after
 * VoiceSourceRequestManager grants the source. State is shared with other code through static
 * fields in MusicConfigs (play index, mode, pause flag, cover) and QPlayUtil (music dialog, voice
 * results).
 */
package com.ellaza.meldeza.launcher.view.qplaypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.manager.ID3Manager;
import com.ellaza.meldeza.launcher.manager.XiMaPlayer;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.OnSourceResponseListener;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.provider.SearchProvider;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.util.JsonStringUtils;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.utils.AppUtils;
import com.meldeza.welink.music.xima.bean.XiMaMusicAlbumInfo;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Ximalaya page (10018): the hot albums of the first category, the tracks of the chosen album
 * (loaded 30 a page), and the player for them.
 * <p>
 * Messages (sendToPage): 29 refresh mode and play state, 38 FilterObj(flag = track index) play
 * that track, 54 load track page N, 55 paused because the network went away, 216 no network,
 * 299 play result N of the last voice search (QPlayUtil.xiMaVoiceCopy).
 * Filters: tag 3 opens (and resumes) the player, flag Configs.FLAG_XM_VOICE plays voice result
 * position.
 */
public class XiMaPage extends BasePage implements View.OnClickListener, XiMaPlayer.OnPlayStateListener,
        XiMaPlayer.OnProgressListener, OnProviderListener, AdapterView.OnItemClickListener {
    private static final String TAG = "XiMaPage";
    /**
     * Message code used by the cover-loading thread to hand a decoded bitmap to the handler.
     */
    private static final int HANDLER_COVER = 1;

    private Context mContext;
    private View mView;
    private ActivityInterface mAif;
    private MainActivity mActivity;
    private XiMaPlayer xiMaPlayer;
    private SearchProvider provider;

    private ImageView iv_cover;
    private TextView tv_song;
    private TextView tv_singer;
    private TextView tv_state;
    private TextView tv_currTime;
    private TextView tv_totalTime;
    private TextView tv_quality;
    private SeekBar seekBar;
    private ImageView play;
    private ImageView sortButton;
    private ListView albumListView;

    /**
     * Backs AlbumAdapter directly, so any change must be followed by
     * albumAdapter.notifyDataSetChanged().
     */
    private final List<XiMaMusicAlbumInfo> albums = new ArrayList<>();
    private final AlbumAdapter albumAdapter = new AlbumAdapter();
    // tracks of the album being played, all pages loaded so far
    private final ArrayList<XiMaMusicInfo> tracks = new ArrayList<>();
    /**
     * -1 marks a list that came from a voice search. loadTracks treats any negative id as having
     * no further pages.
     */
    private int currentAlbumId = -1;
    /**
     * Track total reported by the server, or the loaded size when the server gives none. It is
     * passed to the player and the dialog and can exceed tracks.size() while pages remain.
     */
    private int totalCount;
    private boolean highQuality = true;
    /**
     * URL of the last cover requested. It is used to skip repeat downloads and to drop a download
     * that finishes after a newer one has started.
     */
    private String coverUrl;
    // set when a new album or voice result list replaces the play list
    private boolean listReplaced;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the page. Covers
     * decoded on the loader thread are posted here so the views are updated on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_COVER) {
                Bitmap bitmap = (Bitmap) msg.obj;
                // The cover is kept in the shared static so showTrack and sendID3Info reuse it.
                // sendID3Info runs after this so the outgoing ID3 data carries the new image.
                MusicConfigs.xmlyBoardBitmap = bitmap;
                iv_cover.setImageBitmap(bitmap);
                mActivity.sendToPage(1, 53, null);
                sendID3Info();
            }
        }
    };

    public XiMaPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
        mContext = context;
        mView = view;
        mAif = aif;
        // Precondition: aif must be a MainActivity, or this cast throws ClassCastException.
        mActivity = (MainActivity) aif;
        // Must run before setModeIcon, setPlayState and showTrack below, because they use the
        // views found there.
        initView();
        // The player is a singleton; this page takes over its state and progress listeners and
        // releases them in onDestroy.
        xiMaPlayer = XiMaPlayer.getInstance(mContext);
        xiMaPlayer.setOnPlayStateListener(this);
        xiMaPlayer.setOnProgressListener(this);
        provider = new SearchProvider(mContext);
        provider.setOnProviderListener(this);
        setModeIcon();
        setPlayState();
        showTrack();
    }

    private void initView() {
        mView.findViewById(R.id.iv_back).setOnClickListener(this);
        mView.findViewById(R.id.yin_yuan_img).setOnClickListener(this);
        mView.findViewById(R.id.pre).setOnClickListener(this);
        mView.findViewById(R.id.next).setOnClickListener(this);
        mView.findViewById(R.id.music_select).setOnClickListener(this);
        iv_cover = (ImageView) mView.findViewById(R.id.xima_cover);
        tv_song = (TextView) mView.findViewById(R.id.xima_song);
        tv_singer = (TextView) mView.findViewById(R.id.xima_singer);
        tv_state = (TextView) mView.findViewById(R.id.xima_state);
        tv_currTime = (TextView) mView.findViewById(R.id.textView1_curr_time);
        tv_totalTime = (TextView) mView.findViewById(R.id.textView1_total_time);
        tv_quality = (TextView) mView.findViewById(R.id.xima_quality);
        tv_quality.setOnClickListener(this);
        seekBar = (SeekBar) mView.findViewById(R.id.seekbar1);
        play = (ImageView) mView.findViewById(R.id.play);
        play.setOnClickListener(this);
        sortButton = (ImageView) mView.findViewById(R.id.moshi);
        sortButton.setOnClickListener(this);
        albumListView = (ListView) mView.findViewById(R.id.xima_album_list);
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(this);
        // When Configs.IS_LIMIT is set the bar cannot be dragged, so only onProgress moves it.
        if (Configs.IS_LIMIT) {
            seekBar.setEnabled(false);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls made by onProgress, which would
                // otherwise seek the player to where it already is.
                if (fromUser) {
                    xiMaPlayer.setProgress(progress);
                    tv_currTime.setText(CommonUtil.formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    @Override
    public int getMyViewPosition() {
        return 10018;
    }

    @Override
    public void viewWillAppear(int flag) {
        super.viewWillAppear(flag);
        setModeIcon();
        setPlayState();
        showTrack();
        if (albums.isEmpty()) {
            loadAlbums();
        }
    }

    @Override
    public void setFilterObj(int flag, FilterObj filter) {
        super.setFilterObj(flag, filter);
        if (filter == null) {
            return;
        }
        // A voice-result flag takes precedence over the tag check.
        if (filter.getFlag() == Configs.FLAG_XM_VOICE) {
            playVoiceResult(filter.getPosition());
        } else if (filter.getTag() instanceof Integer && (Integer) filter.getTag() == 3) {
            // Opened from the source dialog or by voice: go on with what was playing.
            if (!xiMaPlayer.getMusicList().isEmpty() && !xiMaPlayer.isPlaying()
                    && !MusicConfigs.userClickXMPause) {
                // Resumes only when a list exists, nothing is playing, and the user did not pause
                // by hand, so a manual pause survives reopening the page.
                resume();
            }
        }
    }

    @Override
    public void onReceiveData(int viewPosition, int msgType, Object data) {
        super.onReceiveData(viewPosition, msgType, data);
        if (viewPosition != getMyViewPosition()) {
            return;
        }
        switch (msgType) {
            case 29:
                setModeIcon();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setPlayState();
                    }
                }, 50);
                break;
            case 38:
                if (data != null) {
                    playIndex(((FilterObj) data).getFlag());
                }
                break;
            case 54:
                // data must be a non-null Integer page number; unboxing null throws
                // NullPointerException.
                loadTracks(currentAlbumId, (Integer) data, QPlayUtil.XIMA_MUSIC_LIST_LOADMORE);
                break;
            case 55:
                setPlayState();
                break;
            case 216:
                tv_state.setText(R.string.music_net_no_network_toast);
                setPlayState();
                break;
            case 299:
                // data must be a non-null Integer result position.
                playVoiceResult((Integer) data);
                break;
            default:
                break;
        }
    }

    /** Plays result position of the last voice search; the results become the play list. */
    private void playVoiceResult(int position) {
        // An out-of-range position only shows an alert and leaves the current play list untouched.
        if (position < 0 || position >= QPlayUtil.xiMaVoiceCopy.size()) {
            mAif.showAlert(R.string.xima_no_song_to_play);
            return;
        }
        tracks.clear();
        // tracks receives the elements of the shared voice list, so later changes to xiMaVoiceCopy
        // do not resize this play list.
        tracks.addAll(QPlayUtil.xiMaVoiceCopy);
        currentAlbumId = -1;
        totalCount = tracks.size();
        // The shared page counter restarts at 1 because this list has no further pages.
        MusicConfigs.currentPage = 1;
        xiMaPlayer.setMusicList(tracks);
        xiMaPlayer.setTotalNumber(totalCount);
        // Set so playIndex starts the chosen track from the beginning even when its index equals
        // the previous play index.
        listReplaced = true;
        playIndex(position);
    }

    /** Plays track index once the car grants the music source; the same track only resumes. */
    private void playIndex(final int index) {
        // Playback waits for the source-grant callback. A refusal does nothing, and interrupts are
        // ignored.
        VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
            @Override
            public void onResult(int type, boolean isSuccess) {
                if (!isSuccess) {
                    return;
                }
                MusicConfigs.userClickXMPause = false;
                // Read and cleared together, so a replacement affects only this one grant.
                boolean replaced = listReplaced;
                listReplaced = false;
                // Resumes in place only when the list is unchanged, the same index is picked, the
                // shared recordMusicPlay is 3, nothing is playing and a duration is known.
                // Example: with track 4 paused, picking 4 continues it, while picking 5 calls
                // play(5).
                if (!replaced && index == MusicConfigs.xiMaPlayIndex && MusicConfigs.recordMusicPlay == 3
                        && !xiMaPlayer.isPlaying() && xiMaPlayer.getDuration() > 0) {
                    xiMaPlayer.play();
                } else {
                    xiMaPlayer.play(index);
                }
                showTrack();
            }

            @Override
            public void onInterrupt(int type, boolean isInterrupt) {
            }
        });
    }

    private void resume() {
        VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
            @Override
            public void onResult(int type, boolean isSuccess) {
                if (isSuccess) {
                    MusicConfigs.userClickXMPause = false;
                    // Same resume test as playIndex, without the index check. Otherwise it starts
                    // the stored xiMaPlayIndex from the beginning.
                    if (MusicConfigs.recordMusicPlay == 3 && xiMaPlayer.getDuration() > 0) {
                        xiMaPlayer.play();
                    } else {
                        xiMaPlayer.play(MusicConfigs.xiMaPlayIndex);
                    }
                }
            }

            @Override
            public void onInterrupt(int type, boolean isInterrupt) {
            }
        });
    }

    // ---- HTTP: categories -> hot albums -> album tracks ----

    private String deviceQuery() {
        // Appended to the category and album URLs. The track-list URL in loadTracks appends only
        // the API key.
        return AppUtils.getDeviceID(mContext) + QPlayUtil.XIMA_API_KEY;
    }

    private void loadAlbums() {
        // Offline, only the state text changes; albums stay empty, so viewWillAppear tries again
        // later.
        if (!mActivity.checkNetworkState()) {
            tv_state.setText(R.string.music_net_no_network_toast);
            return;
        }
        tv_state.setText(R.string.action_loading);
        // First step of the chain: the reply arrives in onProviderResponse under
        // XIMA_CONTENT_CLASSIFY_FLAG, which then requests albums.
        provider.xiMaRequest(QPlayUtil.XIMA_CONTENT_CLASSIFY_FLAG, QPlayUtil.XIMA_CONTENT_CLASSIFY + deviceQuery());
    }

    private void loadTracks(int albumId, int page, int requestCode) {
        if (albumId < 0) {
            // a voice result list has no further pages
            if (QPlayUtil.musicDialog != null && QPlayUtil.musicDialog.isShowing()) {
                // The voice list is already complete, so the dialog is just redrawn with what is
                // held.
                QPlayUtil.musicDialog.refreshXMData(tracks, String.valueOf(totalCount));
            }
            return;
        }
        if (!mActivity.checkNetworkState()) {
            mAif.showAlert(R.string.moblie_app_weaknetwork_layout_text);
            if (QPlayUtil.musicDialog != null) {
                QPlayUtil.musicDialog.hideLoad();
            }
            return;
        }
        // Example: album 123, page 2 builds XIMA_MUSIC_LIST + "123&page=2" + XIMA_API_KEY. The
        // reply returns to onProviderResponse carrying requestCode.
        provider.xiMaRequest(requestCode, QPlayUtil.XIMA_MUSIC_LIST + albumId + "&page=" + page + QPlayUtil.XIMA_API_KEY);
    }

    @Override
    public void onProviderResponse(int requestCode, int responseCode, ProviderResult result) {
        // A non-zero code, a null result or an empty body all count as failure. The dialog's
        // loading indicator is hidden so it does not keep spinning.
        if (responseCode != 0 || result == null || TextUtils.isEmpty(result.getResponseStr())) {
            LogManager.e(TAG, "request " + requestCode + " failed: " + responseCode);
            tv_state.setText(R.string.music_net_toast);
            if (QPlayUtil.musicDialog != null) {
                QPlayUtil.musicDialog.hideLoad();
            }
            return;
        }
        try {
            // A reply without a "result" object throws JSONException and goes to the catch; a
            // missing "content" array is treated as empty.
            JSONObject body = new JSONObject(result.getResponseStr()).getJSONObject("result");
            JSONArray content = body.optJSONArray("content");
            if (content == null) {
                content = new JSONArray();
            }
            if (requestCode == QPlayUtil.XIMA_CONTENT_CLASSIFY_FLAG) {
                if (content.length() > 0) {
                    // Only the first category's id is used to request albums; an empty category
                    // list ends the chain here.
                    int categoryId = content.getJSONObject(0).getInt("id");
                    provider.xiMaRequest(QPlayUtil.XIMA_ALBUM_FLAG, QPlayUtil.XIMA_ALBUM + categoryId + deviceQuery());
                }
            } else if (requestCode == QPlayUtil.XIMA_ALBUM_FLAG) {
                // The album list is replaced whole. An entry without an integer "id" throws, which
                // ends the loop and skips the adapter notification below.
                albums.clear();
                for (int i = 0; i < content.length(); i++) {
                    JSONObject album = content.getJSONObject(i);
                    XiMaMusicAlbumInfo info = new XiMaMusicAlbumInfo();
                    info.setID(album.getInt("id"));
                    info.setAlbumTitle(album.optString("albumTitle"));
                    albums.add(info);
                }
                albumAdapter.notifyDataSetChanged();
                tv_state.setText("");
            } else if (requestCode == QPlayUtil.XIMA_MUSIC_LIST_FLAG
                    || requestCode == QPlayUtil.XIMA_MUSIC_LIST_LOADMORE) {
                onTracks(requestCode, body, content);
            }
        } catch (JSONException e) {
            LogManager.e(TAG, "bad reply to " + requestCode + ": " + e.getMessage());
            tv_state.setText(R.string.music_net_toast);
            if (QPlayUtil.musicDialog != null) {
                QPlayUtil.musicDialog.hideLoad();
            }
        }
    }

    private void onTracks(int requestCode, JSONObject body, JSONArray content) throws JSONException {
        // A first-page reply replaces the list and resets paging; a load-more reply appends to it.
        if (requestCode == QPlayUtil.XIMA_MUSIC_LIST_FLAG) {
            tracks.clear();
            MusicConfigs.currentPage = 1;
            listReplaced = true;
        }
        for (int i = 0; i < content.length(); i++) {
            tracks.add(parseTrack(content.getJSONObject(i)));
        }
        // Example: the first page brings 30 tracks with totalCount 95, so totalCount is 95; after
        // page 2, tracks holds 60.
        totalCount = body.optInt("totalCount", tracks.size());
        // The player's list and total are set again after every page, so appended tracks become
        // playable.
        xiMaPlayer.setMusicList(tracks);
        xiMaPlayer.setTotalNumber(totalCount);
        if (requestCode == QPlayUtil.XIMA_MUSIC_LIST_FLAG) {
            if (tracks.isEmpty()) {
                mAif.showAlert(R.string.xima_no_song_to_play);
            } else {
                // A newly chosen album starts its first track once the source is granted.
                playIndex(0);
            }
        } else if (QPlayUtil.musicDialog != null && QPlayUtil.musicDialog.isShowing()) {
            QPlayUtil.musicDialog.refreshXMData(tracks, String.valueOf(totalCount));
        }
    }

    /**
     * Missing fields become null, and a missing duration becomes "0". The announcer object is
     * optional, and without it the nickname and avatar are not set.
     */
    private static XiMaMusicInfo parseTrack(JSONObject object) {
        XiMaMusicInfo info = new XiMaMusicInfo();
        JSONObject announcer = object.optJSONObject("announcer");
        if (announcer != null) {
            info.setNickname(announcer.optString("nickname", null));
            info.setAvatarUrl(announcer.optString("avatarUrl", null));
        }
        info.setId(object.optString("id", null));
        info.setTrackTitle(object.optString("trackTitle", null));
        info.setPlayUrl24M4a(object.optString("playUrl24M4a", null));
        info.setPlayUrl32(object.optString("playUrl32", null));
        info.setPlayUrl64(object.optString("playUrl64", null));
        info.setPlayUrl64M4a(object.optString("playUrl64M4a", null));
        info.setCoverUrlLarge(object.optString("coverUrlLarge", null));
        info.setCoverUrlMiddle(object.optString("coverUrlMiddle", null));
        info.setCoverUrlSmall(object.optString("coverUrlSmall", null));
        info.setDuration(object.optString("duration", "0"));
        return info;
    }

    @Override
    public void onReadResponse(int requestCode, int responseCode) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The album id is stored so later load-more requests (message 54) page through the same
        // album.
        currentAlbumId = albums.get(position).getID();
        loadTracks(currentAlbumId, 1, QPlayUtil.XIMA_MUSIC_LIST_FLAG);
    }

    // ---- player callbacks ----

    @Override
    public void onPrepared() {
        showTrack();
    }

    @Override
    public void onPrepareError() {
        mAif.showAlert(R.string.music_play_error_prompt);
        setPlayState();
    }

    @Override
    public void onPlay() {
        setPlayState();
        showTrack();
        loadCover();
        sendID3Info();
        mActivity.sendToPage(1, 20, null);
        mActivity.sendToPage(1, 41, null);
        if (QPlayUtil.musicDialog != null && QPlayUtil.musicDialog.isShowing()) {
            QPlayUtil.musicDialog.onReceiveData(3, 0);
        }
    }

    @Override
    public void onPaused() {
        setPlayState();
        mActivity.sendToPage(1, 40, null);
    }

    /** The player reports (total, current) in milliseconds. */
    @Override
    public void onProgress(int total, int current) {
        // Reports where current exceeds total are ignored.
        if (current > total) {
            return;
        }
        // The maximum is set before the progress because SeekBar clamps progress to its current
        // max. With an old max of 100000 and a new track at 150000 of 200000, setting progress
        // first would stop at 100000.
        seekBar.setMax(total);
        seekBar.setProgress(current);
        tv_currTime.setText(CommonUtil.formatTime(current));
        tv_totalTime.setText(CommonUtil.formatTime(total));
        ID3Manager.sendID3Progress(mContext, current, MusicConfigs.xiMaSignPlayMode);
    }

    private XiMaMusicInfo currentTrack() {
        List<XiMaMusicInfo> list = xiMaPlayer.getMusicList();
        // Returns null when the shared index is out of range, for example -1 or any index on an
        // empty list.
        int index = MusicConfigs.xiMaPlayIndex;
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private void showTrack() {
        XiMaMusicInfo track = currentTrack();
        if (track == null) {
            return;
        }
        tv_song.setText(track.getTrackTitle());
        tv_singer.setText(track.getNickname() == null ? "未知" : track.getNickname());
        // The cover is replaced only when a cached bitmap exists; otherwise the previous image
        // stays.
        if (MusicConfigs.xmlyBoardBitmap != null) {
            iv_cover.setImageBitmap(MusicConfigs.xmlyBoardBitmap);
        }
    }

    /** Fetches the cover of the current track off the main thread. */
    private void loadCover() {
        XiMaMusicInfo track = currentTrack();
        // No download starts when there is no URL or when the URL matches the one already
        // requested.
        if (track == null || TextUtils.isEmpty(track.getCoverUrlMiddle())
                || track.getCoverUrlMiddle().equals(coverUrl)) {
            return;
        }
        coverUrl = track.getCoverUrlMiddle();
        final String url = coverUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = CommonUtil.getBitmap(url);
                // The bitmap is dropped if coverUrl changed while downloading, so an older cover
                // cannot overwrite a newer track's cover.
                if (bitmap != null && url.equals(coverUrl)) {
                    handler.obtainMessage(HANDLER_COVER, bitmap).sendToTarget();
                }
            }
        }).start();
    }

    private void sendID3Info() {
        XiMaMusicInfo track = currentTrack();
        if (track == null) {
            return;
        }
        byte[] cover = null;
        int width = 0;
        int height = 0;
        Bitmap bitmap = MusicConfigs.xmlyBoardBitmap;
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The cover is sent as JPEG bytes at quality 90, together with its pixel size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            cover = out.toByteArray();
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        int seconds = 0;
        try {
            // Integer.parseInt throws NumberFormatException for null or non-numeric text, so such
            // durations are sent as 0.
            seconds = Integer.parseInt(track.getDuration());
        } catch (NumberFormatException ignored) {
        }
        // Sends the list size and the current index (as text) together with the play mode.
        String id3 = JsonStringUtils.getID3Data("喜马拉雅", track.getNickname(), track.getTrackTitle(), "", null,
                width, height, seconds, xiMaPlayer.getMusicList().size(),
                String.valueOf(MusicConfigs.xiMaPlayIndex), MusicConfigs.xiMaSignPlayMode);
        ID3Manager.sendID3ToCar(mContext, id3, cover);
    }

    private void setPlayState() {
        play.setImageResource(xiMaPlayer.isPlaying() ? R.drawable.qplay_qqmusic_ic_details_play_p
                : R.drawable.qplay_qqmusic_ic_details_play_n);
    }

    /** Modes: 0 list loop, 1 random, 2 single loop, 3 in order. */
    private void setModeIcon() {
        // Modes outside 0 to 3 leave the icon as it was.
        switch (MusicConfigs.xiMaSignPlayMode) {
            case 0:
                sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_loop);
                break;
            case 1:
                sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_random);
                break;
            case 2:
                sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_oneloop);
                break;
            case 3:
                sortButton.setImageResource(R.drawable.qplay_qqmusic_ic_order);
                break;
            default:
                break;
        }
    }

    /**
     * Checks isRvcState, isLocalVRState and isTelphoneState in that order. The first one set shows
     * its alert and blocks the control.
     */
    private boolean blockOptMusic() {
        if (Configs.isRvcState) {
            mAif.showAlert(R.string.welink_mix_rvc_str);
            return true;
        } else if (Configs.isLocalVRState) {
            mAif.showAlert(R.string.welink_mix_local_vr_str);
            return true;
        } else if (Configs.isTelphoneState) {
            mAif.showAlert(R.string.welink_mix_telphone_str);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                back();
                break;
            case R.id.yin_yuan_img:
                QPlayUtil.setMusicDialog(mContext, 1, mActivity, 0, 0, null);
                break;
            case R.id.music_select:
                if (!xiMaPlayer.getMusicList().isEmpty()) {
                    QPlayUtil.setMusicDialog(mContext, 2, mActivity, 3, MusicConfigs.xiMaPlayIndex, null);
                }
                break;
            case R.id.moshi:
                // Cycles 0, 1, 2, 3, then back to 0.
                MusicConfigs.xiMaSignPlayMode = (MusicConfigs.xiMaSignPlayMode + 1) % 4;
                setModeIcon();
                break;
            case R.id.xima_quality:
                // The label always toggles, but the player switches quality only when a list is
                // loaded.
                highQuality = !highQuality;
                tv_quality.setText(highQuality ? R.string.xima_quality_high : R.string.xima_quality_low);
                if (!xiMaPlayer.getMusicList().isEmpty()) {
                    xiMaPlayer.switchQuality(highQuality);
                }
                break;
            case R.id.play:
                // Ignored while blocked or while nothing is loaded.
                if (blockOptMusic() || xiMaPlayer.getMusicList().isEmpty()) {
                    return;
                }
                if (xiMaPlayer.isPlaying()) {
                    // Recorded so that reopening the page with tag 3 does not resume on its own.
                    MusicConfigs.userClickXMPause = true;
                    xiMaPlayer.pause();
                    setPlayState();
                    mActivity.sendToPage(1, 40, null);
                } else {
                    resume();
                }
                break;
            case R.id.pre:
                if (!blockOptMusic()) {
                    // Unlike play, previous and next check only the block state, not whether a
                    // list is loaded.
                    xiMaPlayer.playPre();
                }
                break;
            case R.id.next:
                if (!blockOptMusic()) {
                    xiMaPlayer.playNext();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as handled; only back navigates.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void back() {
        // An open music dialog is sent back first, before the page itself is left.
        if (QPlayUtil.musicDialog != null && QPlayUtil.musicDialog.isShowing()) {
            QPlayUtil.musicDialog.back();
        }
        mAif.showPrevious(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled and the singleton's listeners cleared, so no callback
        // reaches this page after it is destroyed.
        provider.xiMaCancle();
        xiMaPlayer.setOnPlayStateListener(null);
        xiMaPlayer.setOnProgressListener(null);
    }

    /**
     * Reads the page's albums list directly and shows only each album's title.
     */
    private class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled TextView when there is one. The padding is 16 raw pixels, not
            // dp.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
            view.setPadding(16, 16, 16, 16);
            view.setText(albums.get(position).getAlbumTitle());
            return view;
        }
    }
}
