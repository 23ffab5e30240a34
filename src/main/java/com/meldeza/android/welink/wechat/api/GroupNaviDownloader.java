/*
 * Downloads a list of image URLs into a directory in parallel and reports the overall result once
 * through GroupNaviListener. The URLs are split into chunks of five, and each chunk runs as a
 * DownloadTask on its own pool thread. The calling thread then blocks on every Future, so
 * download() must not run on a thread that cannot wait. The listener fires on the calling thread:
 * onSuccess only when every chunk saved every file, and onFailure otherwise.
 */
package com.meldeza.android.welink.wechat.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meldeza.android.welink.wechat.http.HttpDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 描述：群组导航图片下载器。
 *
 */
public class GroupNaviDownloader {

    private Context context; // 上下文引用
    private String savePath; // 图片存储路径
    private List<String> urls; // 图片地址集合
    private GroupNaviListener listener; // 导航回调
    private static final Object object = new Object();

    public interface GroupNaviListener {

        void onSuccess();

        void onFailure();
    }

    public GroupNaviDownloader(Context context, String savePath,
                               List<String> urls, GroupNaviListener listener) {
        this.context = context;
        this.savePath = savePath;
        this.urls = urls;
        this.listener = listener;
    }

    /**
     * An unexpected exception is turned into onFailure plus false, so callers only need the
     * listener and the return value.
     */
    public final boolean download() {
        try {
            return downloadBatch();
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure();
            }
            if (WechatLog.isEnabled()) {
                WechatLog.errorWithThrowable("GroupNavi", "[群组导航]----->下载图片失败", e);
            }
            return false;
        }
    }

    /**
     * 批量下载图片。
     *
     * @return 参数有效时返回true，参数错误时返回false。
     */
    private boolean downloadBatch() {
        if (WechatLog.isEnabled()) {
            WechatLog.error("GroupNavi", "[群组导航]----->开始下载");
        }
        boolean flag = true;
        if (context != null && !TextUtils.isEmpty(savePath) && urls != null
                && !urls.isEmpty()) {
            // The pool gets one thread per chunk of five, rounded up. For example, 12 URLs give 12
            // % 5 = 2 and 12 / 5 + 1 = 3 threads.
            int allSize = urls.size();
            // 每5张图片开启一个线程
            ExecutorService threadPool = Executors.newFixedThreadPool((allSize % 5 == 0 ? allSize / 5 : allSize / 5 + 1));
            List<Future<Boolean>> futures = null;
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            futures = new ArrayList<Future<Boolean>>();
            int t = 0;
            // With 12 URLs the chunks are [0,5), [5,10) and [10,12). subList returns views backed
            // by urls, so the caller must not modify the list until download finishes.
            for (int i = 0; i < allSize; i += 5) {
                int endIndex = i + 5;
                endIndex = endIndex > allSize ? allSize : endIndex;
                Future<Boolean> future = threadPool.submit(new DownloadTask(saveDir, urls.subList(i, endIndex)));
                t++;
                WechatLog.error("GroupNavi","[群组导航]----->下载图片" + t);
                futures.add(future);
            }
            try {
                int j = 0;
                for (Future<Boolean> future : futures) {
                    j++;
                    WechatLog.error("GroupNavi","[群组导航]----->获取下载结果" + j);
                    // One failed chunk makes flag false for good, but the remaining futures are
                    // still awaited. A task that throws ends the loop through the catch below.
                    flag = future.get().booleanValue() ? flag : false;
                }
            } catch (Exception e) {
                if (WechatLog.isEnabled()) {
                    WechatLog.errorWithThrowable("GroupNavi", "[群组导航]----->下载图片失败",e);
                }
                flag = false;
            }
            // shutdownNow interrupts any tasks still running, which only happens when the wait
            // loop was cut short by an exception.
            threadPool.shutdownNow();
            if (flag) {
                Log.d("GroupNavi", "批量任务下载成功");
                if (WechatLog.isEnabled()) {
                    WechatLog.error("GroupNavi", "[群组导航]----->批量任务下载成功[[listURLsize=" + urls.size());
                }
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                Log.d("GroupNavi", "批量任务下载失败");
                if (WechatLog.isEnabled()) {
                    WechatLog.error("GroupNavi", "[群组导航]----->批量任务下载失败[[listURLsize=" + urls.size());
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }
            // From here on the return value only means the parameters were valid. Whether the
            // downloads succeeded reaches the caller only through the listener.
            flag = true;
        } else {
            Log.d("GroupNavi", "参数错误");
            if (listener != null) {
                listener.onFailure();
            }
            flag = false;
        }
        return flag;
    }

    /**
     * 下载一组图片并保存到本地的任务
     *
     */
    private class DownloadTask implements Callable {
        /**
         * Gives the task the outer instance's context for HttpDispatcher.getInstance.
         */
        private GroupNaviDownloader outer = GroupNaviDownloader.this;
        private File saveDir;
        private List<String> urls;

        @Override
        public Object call() throws Exception {
            for (String url : urls) {
                Log.d("GroupNavi","缓存头像到本地" + url + "="+ CacheNameUtils.getCacheFileName(url));
                if (WechatLog.isEnabled()) {
                    WechatLog.error("GroupNavi", "[群组导航]----->缓存头像到本地" + url + "="+ CacheNameUtils.getCacheFileName(url));
                }

                byte[] data = HttpDispatcher.getInstance(outer.context).download(url);
                File file = new File(this.saveDir, CacheNameUtils.getCacheFileName(url));
                boolean flag = FileUtils.saveFile(file.getAbsolutePath(), data);
                Log.d("GroupNavi",file.getName() + "  下载成功了吗?  " + file.isFile());
                if (WechatLog.isEnabled()) {
                    WechatLog.error("GroupNavi", "[群组导航]----->"+ file.getName() + "  下载成功了吗?  " + file.isFile());
                }

                if (!flag) {
                    return false;
                }
            }
            return true;
        }

        public DownloadTask(File file, List<String> list) {
            this.urls = list;
            this.saveDir = file;
        }
    }

}
