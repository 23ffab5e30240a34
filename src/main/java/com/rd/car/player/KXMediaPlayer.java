/*
 * Wraps one of two playback engines behind a single API: a JNI player, or Android's MediaPlayer.
 * setDataSource picks the engine. After that, each control method forwards to the native side when
 * m_nNativeContext is nonzero, otherwise to mediaPlayer, and does nothing or returns a default
 * when neither exists. setBindNetType can tie native playback to a Wi-Fi or cellular network.
 * Until that network is available, native setDataSource and prepareAsync are held back by
 * pendingPrepare and replayed on the main thread. Native events enter through postEventFromNative
 * and reach the caller's listeners through PlayerHandler, so setBindNetType has to run before a
 * native source is set or the source stays pending.
 */
package com.rd.car.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.rd.car.utils.Utils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

class KXMediaPlayer {
    static {
        // Runs once when the class loads, before any instance can reach the other native methods.
        native_init();
    }

    /**
     * Posts the deferred replay from the network callback thread back onto the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * Every control method tests this for nonzero to choose the native engine over mediaPlayer.
     */
    private long m_nNativeContext; // accessed by native methods
    /**
     * Stays null only when neither the calling thread nor the main thread has a looper; native
     * events other than 300 are then dropped.
     */
    private PlayerHandler eventHandler;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnVideoSizeChangedListener videoSizeListener;

    /**
     * Read only when a native source is set, so it must be set before setDataSource to take
     * effect.
     */
    private boolean dropFrame;
    /**
     * 1 selects Wi-Fi, 2 selects cellular; any other value means no binding.
     */
    private int bindNetType;
    /**
     * Guarded together with pendingPrepare by this object's lock, because the network callback
     * writes it on another thread.
     */
    private boolean networkBound;
    /**
     * Kept, along with surfaceHolder, so the replay in onAvailable can repeat setDataSource and
     * setDisplay.
     */
    private String dataSourceUrl;
    private SurfaceHolder surfaceHolder;
    /**
     * True when a native source arrived before the network was bound; it makes prepareAsync return
     * early until onAvailable clears it.
     */
    private boolean pendingPrepare;
    /**
     * Saved by prepareAsync so that reprepare can repeat the same request after a deferred bind.
     */
    private int bufferMinMs, bufferMaxMs;
    private boolean lowLatency;

    private RtspPlayerView.VideoFrameListener frameListener;

    public KXMediaPlayer(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    public void setAudioMute(boolean mute) {
        if(m_nNativeContext != 0){
            native_setAudioMute(mute);
        }else if(mediaPlayer != null){
            // MediaPlayer has no mute call, so both channels go to volume 0, or back to 1 to
            // unmute.
            mediaPlayer.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
        }
    }

    public void setDropFrame(boolean drop) {
        dropFrame = drop;
    }

    private Network boundNetwork;
    private ConnectivityManager.NetworkCallback networkCallback;


    /**
     * Below Lollipop, or for a type other than 1 or 2, networkBound becomes true at once and
     * native sources proceed without waiting. For 1 or 2 it stays false until onAvailable fires.
     * For example, bindType 2 requests an internet-capable cellular network.
     */
    @SuppressLint("MissingPermission")
    public void setBindNetType(int bindType) {
        bindNetType = bindType;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            networkBound = true;
            Log.d("RDMediaPlayer", "public setBindNetType  SDK_INT " + android.os.Build.VERSION.SDK_INT + "not support");
            return;
        }
        Log.d("RDMediaPlayer", "setBindNetType in m_bBindNetType:" + bindNetType);
        if (bindNetType <= 0) {
            networkBound = true;
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder request = new NetworkRequest.Builder();

        //设置可以绑定的网络模式
        request.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (1 == bindNetType) {
            //设置绑定WIFI连接
            request.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        } else if (2 == bindNetType) {
            //设置绑定数据连接
            request.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        } else {
            networkBound = true;
            return;
        }

        // The callback is stored so release can unregister it and stop a late onAvailable from
        // replaying playback.
        cm.requestNetwork(request.build(), networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                boundNetwork = network;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
                    Log.d("RDMediaPlayer", "setBindNetType type:" + networkInfo.getType());
                }
                boolean replay;
                // Reads and clears pendingPrepare under the same lock setDataSource uses. A racing
                // setDataSource therefore either queued its source before this block, so it is
                // replayed here, or sees networkBound true afterwards and proceeds directly.
                // Clearing the flag keeps a repeated onAvailable from replaying twice.
                synchronized (KXMediaPlayer.this) {
                    networkBound = true;
                    replay = pendingPrepare;
                    pendingPrepare = false;
                }
                if (replay) {
                    // Replays in the normal call order: source, then surface, then prepare. It
                    // passes true so the native engine is kept, and networkBound is now true so
                    // the source goes straight to native code.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                setDataSource(dataSourceUrl, true);
                                setDisplay(surfaceHolder);
                                reprepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                Log.d("RDMediaPlayer", "setBindNetType out");
            }
        });
    }

    /**
     * Chooses MediaPlayer only when the URL does not end in .m3u8 and nativePlayer is false. For
     * example, "a.mp4" with false uses MediaPlayer, while "a.m3u8" uses the native engine whatever
     * the flag says.
     */
    public void setDataSource(String url, boolean nativePlayer) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // The trimmed copy is used only for the deferred replay; the checks and calls below use
        // url as passed.
        dataSourceUrl = url.trim();
        if(!url.endsWith(".m3u8") && !nativePlayer){
            // Each MediaPlayer-path call releases the previous instance and builds a fresh one
            // with all five listener bridges attached.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Events are forwarded with this wrapper as the source; with no listener set,
                    // false is returned to MediaPlayer.
                    return KXMediaPlayer.this.infoListener != null ? KXMediaPlayer.this.infoListener.onInfo(KXMediaPlayer.this, what, extra) : false;
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return KXMediaPlayer.this.errorListener != null ? KXMediaPlayer.this.errorListener.onError(KXMediaPlayer.this, what, extra) : false;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if(KXMediaPlayer.this.preparedListener != null){
                        KXMediaPlayer.this.preparedListener.onPrepared(KXMediaPlayer.this);
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(KXMediaPlayer.this.completionListener != null){
                        KXMediaPlayer.this.completionListener.onCompletion(KXMediaPlayer.this);
                    }
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    if (KXMediaPlayer.this.videoSizeListener != null) {
                        KXMediaPlayer.this.videoSizeListener.onVideoSizeChanged(KXMediaPlayer.this, width, height);
                    }
                }
            });
            mediaPlayer.setDataSource(url);
            return;
        }
        // Creates the native context only on the first native-path call; later calls reuse it.
        initNativeContext();
        synchronized (this) {
            // Without a bound network the URL is only recorded, and the replay in onAvailable
            // delivers it later.
            if (!networkBound) {
                pendingPrepare = true;
            } else {
                native_enableDropFrame(dropFrame);
                native_setDataSource(url);
            }
        }
    }

    /**
     * Native events are handled on the looper of the first thread that sets a native source, or on
     * the main looper if that thread has none. The player is passed as a WeakReference, and
     * postEventFromNative unwraps it, so the native side alone does not keep this object alive.
     */
    private void initNativeContext() {
        if (m_nNativeContext == 0){
            Looper looper;
            if ((looper = Looper.myLooper()) != null) {
                eventHandler = new PlayerHandler(this, looper);
            } else if ((looper = Looper.getMainLooper()) != null) {
                eventHandler = new PlayerHandler(this, looper);
            } else {
                eventHandler = null;
            }
            native_setup(new WeakReference<KXMediaPlayer>(this), context.getFilesDir().getAbsolutePath(), Utils.getDebuggable());
        }
    }

    public void setDisplay(SurfaceHolder sh){
        // The holder is stored even when no engine exists yet, so a later replay can attach it;
        // null detaches the native surface.
        surfaceHolder = sh;
        if(m_nNativeContext != 0){
            if(surfaceHolder == null){
                native_setVideoSurface(null);
            } else {
                native_setVideoSurface(surfaceHolder.getSurface());
            }
        }else if(mediaPlayer != null){
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    public void seekTo(int msec) throws IllegalStateException {
        log("seekTo:" + msec);
        if(m_nNativeContext != 0){
            native_seekTo(msec);
        }else if(mediaPlayer != null){
            mediaPlayer.seekTo(msec);
        }
    }

    public void setAudioStreamType(int streamtype){
        // Applies only to MediaPlayer; the native engine ignores it.
        if(mediaPlayer != null){
            mediaPlayer.setAudioStreamType(streamtype);
        }
    }

    private void reprepare(){
        prepareAsync(bufferMinMs, bufferMaxMs, lowLatency);
    }

    /**
     * Stores its arguments before dispatching, so a deferred call still has them for reprepare.
     * The native path sends lowLatency as 1 or 0; MediaPlayer ignores all three arguments.
     */
    public void prepareAsync(int bufferMin, int bufferMax, boolean lowLatency) throws IllegalStateException {
        bufferMinMs = bufferMin;
        bufferMaxMs = bufferMax;
        this.lowLatency = lowLatency;
        if(m_nNativeContext != 0){
            synchronized (this) {
                // A native prepare is skipped while the source is still pending; onAvailable calls
                // reprepare once the network is bound.
                if (pendingPrepare) {
                    return;
                }
            }
            native_prepareAsync(bufferMin, bufferMax, lowLatency ? 1 : 0);
        }else if(mediaPlayer != null){
            mediaPlayer.prepareAsync();
        }
    }

    public void reset() {
        log("reset");
        if(m_nNativeContext != 0){
            native_reset();
        }else if(mediaPlayer != null){
            mediaPlayer.reset();
        }
    }

    public void release() {
        log("release");
        // Listeners are cleared first, so events already queued in PlayerHandler find null
        // listeners and are skipped.
        completionListener = null;
        errorListener = null;
        infoListener = null;
        preparedListener = null;
        videoSizeListener = null;
        frameListener = null;

        if (networkCallback != null) {
            ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }

        if(m_nNativeContext != 0){
            native_release();
        }else if(mediaPlayer != null){
            mediaPlayer.release();
        }
        // Both the surface and the holder are dropped here, so a player reused after release needs
        // setDisplay again.
        surface = null;
        surfaceHolder = null;
        System.gc();
    }

    public boolean isPlaying() {
        if(m_nNativeContext != 0){
            return native_isPlaying();
        }else if(mediaPlayer != null){
            return mediaPlayer.isPlaying();
        }
        // With no engine, reports not playing; getCurrentPosition returns -1 and getDuration
        // returns 0 in the same case.
        return false;
    }

    public void start() throws IllegalStateException {
        log("start");
        if(m_nNativeContext != 0){
            native_start();
        }else if(mediaPlayer != null){
            mediaPlayer.start();
        }
    }

    public void pause() throws IllegalStateException {
        log("pause");
        if(m_nNativeContext != 0){
            native_pause();
        }else if(mediaPlayer != null){
            mediaPlayer.pause();
        }
    }

    public void stop() throws IllegalStateException {
        log("stop");
        if(m_nNativeContext != 0){
            native_stop();
        }else if(mediaPlayer != null){
            mediaPlayer.stop();
        }
    }

    public int getCurrentPosition() {
        if(m_nNativeContext != 0){
            return native_getCurrentPosition();
        }else if(mediaPlayer != null){
            return mediaPlayer.getCurrentPosition();
        }
        return -1;
    }

    public int getDuration() {
        if(m_nNativeContext != 0){
            return native_getDuration();
        }else if(mediaPlayer != null){
            return mediaPlayer.getDuration();
        }else {
            return 0;
        }
    }

    public void setOnPreparedListener(KXMediaPlayer.OnPreparedListener listener){
        preparedListener = listener;
    }

    public void setOnCompletionListener(KXMediaPlayer.OnCompletionListener listener){
        completionListener = listener;
    }

    public void setOnErrorListener(KXMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(KXMediaPlayer.OnInfoListener listener){
        infoListener = listener;
    }

    public void setOnVideoSizeChangedListener(KXMediaPlayer.OnVideoSizeChangedListener listener){
        videoSizeListener = listener;
    }

    public interface OnPreparedListener {
        void onPrepared(KXMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(KXMediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(KXMediaPlayer mp, int percent);
    }

    public interface OnErrorListener {
        boolean onError(KXMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(KXMediaPlayer mp, int what, int extra);
    }

    public interface OnVideoSizeChangedListener {
        public void onVideoSizeChanged(KXMediaPlayer mp, int width, int height);
    }

    private Surface surface;

    /**
     * Returns this for chaining; frames arrive only from the native engine, as MEDIA_VIDEO_FRAME
     * messages.
     */
    public KXMediaPlayer setVideoFrameListener(RtspPlayerView.VideoFrameListener listener) {
        this.frameListener = listener;
        return this;
    }

    // Binds the native socket descriptor to the network selected in setBindNetType
    private void bindNetwork(int fd) {
        // Network.bindSocket with a FileDescriptor needs API 23. The private int field
        // "descriptor" is set by reflection because FileDescriptor has no public constructor that
        // takes a raw descriptor number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (boundNetwork != null) {
                java.io.FileDescriptor fileDescriptor = new java.io.FileDescriptor();
                try {
                    Field descriptorField = java.io.FileDescriptor.class.getDeclaredField("descriptor");
                    descriptorField.setAccessible(true);
                    descriptorField.setInt(fileDescriptor, fd);
                    boundNetwork.bindSocket(fileDescriptor);
                } catch (Exception e) {
                    log("bindNetwork Exception", e);
                }
                log("bindNetwork suc");
            } else {
                log("bindNetwork not set network");
            }
        } else {
            log("bindNetwork not support, api " + Build.VERSION.SDK_INT);
        }
    }


    // Called from native code; event 300 requests socket binding, the rest go to the event handler
    private static void postEventFromNative(Object mediaplayer_ref, int what, int arg1, int arg2, Object obj) {
        KXMediaPlayer mp = (KXMediaPlayer) ((WeakReference) mediaplayer_ref).get();
        if (mp != null) {
            if(what == 300){
                mp.bindNetwork(arg1);
            }else if (mp.eventHandler != null) {
                Message m = mp.eventHandler.obtainMessage(what, arg1, arg2, obj);
                mp.eventHandler.sendMessage(m);
            }
        }
    }

    @Override
    protected void finalize(){
        if(m_nNativeContext != 0){
            native_finalize();
        }
    }

    private void log(String msg){
        log(msg, null);
    }
    /**
     * Output appears only when Utils.getDebuggable() is true; errors in PlayerHandler use Log.e
     * directly and are always logged.
     */
    private void log(String msg, Throwable tr){
        if (Utils.getDebuggable()) {
            Log.d("RDMediaPlayer", msg, tr);
        }
    }

    private native void native_prepareAsync(int minCacheTime, int delayTime, int bLowLatency);
    private native void native_setVideoSurface(Surface surface);
    private native void native_setDataSource(String url);
    private native void native_seekTo(int msec);
    private native void native_setRateRange(long minRateKBps, long maxRateKBps, float fFullRateBuffferSecs);
    private native void native_start();
    private native void native_pause();
    private native void native_stop();
    private native void native_reset();
    private native boolean native_isPlaying();
    private native int native_getCurrentPosition();
    private native int native_getDuration();
    private native void native_release();
    private final native void native_finalize();
    private final native void native_setup(Object KXMediaplayerThis, String sDataDir, boolean bDebuggable);
    private native void native_enableDropFrame(boolean bDrop);
    private native void native_setAudioMute(boolean bMute);
    private static synchronized native boolean native_getSnapshot(long nativeContext, Bitmap bitmap, boolean bForceTakePortrait);
    public final static native void native_init();

    @SuppressLint("HandlerLeak")
    private class PlayerHandler extends Handler {
        private static final int MEDIA_NOP = 0;
        private static final int MEDIA_PREPARED = 1;
        private static final int MEDIA_PLAYBACK_COMPLETE = 2;
        private static final int MEDIA_SET_VIDEO_SIZE = 5;
        private static final int MEDIA_ERROR = 100;
        private static final int MEDIA_INFO = 200;
        private static final int MEDIA_VIDEO_FRAME = 201; // 自定义视频帧数据
        private KXMediaPlayer owner;

        public PlayerHandler(KXMediaPlayer kxMediaPlayer, Looper looper) {
            super(looper);
            owner = kxMediaPlayer;
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops events that arrive after the native context has gone back to zero.
            if (owner.m_nNativeContext == 0) {
                Log.w("RDMediaPlayer", "mediaplayer went away with unhandled events");
                return;
            }
            switch (msg.what) {
                case MEDIA_NOP:
                    return;
                case MEDIA_PREPARED:
                    if(KXMediaPlayer.this.preparedListener != null){
                        KXMediaPlayer.this.preparedListener.onPrepared(owner);
                    }
                    return;
                case MEDIA_PLAYBACK_COMPLETE:
                    if(KXMediaPlayer.this.completionListener != null){
                        KXMediaPlayer.this.completionListener.onCompletion(owner);
                    }
                    return;
                case MEDIA_SET_VIDEO_SIZE:
                    if (KXMediaPlayer.this.videoSizeListener != null) {
                        KXMediaPlayer.this.videoSizeListener.onVideoSizeChanged(owner, msg.arg1, msg.arg2);
                    }
                    return;
                case MEDIA_VIDEO_FRAME:
                    // Only messages whose obj is a VideoFrame reach the frame listener; anything
                    // else is ignored.
                    if (KXMediaPlayer.this.frameListener != null && msg.obj != null && msg.obj instanceof VideoFrame) {
                        KXMediaPlayer.this.frameListener.onGetVideoFrame((VideoFrame) msg.obj);
                    }
                    return;
                case MEDIA_ERROR:
                    // The two codes in arg1 and arg2 are logged and then passed to the error
                    // listener unchanged.
                    Log.e("RDMediaPlayer", "Error ("+msg.arg1+","+msg.arg2+")");
                    if(KXMediaPlayer.this.errorListener != null){
                       KXMediaPlayer.this.errorListener.onError(owner, msg.arg1 , msg.arg2);
                    }
                    return;
                case MEDIA_INFO:
                    if(KXMediaPlayer.this.infoListener != null){
                        KXMediaPlayer.this.infoListener.onInfo(owner, msg.arg1 , msg.arg2);
                    }
                    return;
                default:
                    Log.e("RDMediaPlayer", "Unknown message type " + msg.what);
            }
        }
    }

    /**
     * Remains null on the native path, and is set only by a MediaPlayer-path setDataSource.
     */
    private MediaPlayer mediaPlayer;
}
