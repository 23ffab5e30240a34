/*
 * Formats error-level log lines with the caller's thread id and source position, sends them to
 * Android logcat and, on a background thread, appends them to a per-day file on external storage.
 * The public error methods all funnel into write, which does nothing while enabled is false. write
 * builds the message, logs it, then queues a LogFileWriter task. The executor has one thread and
 * an unbounded queue, so file writes run one at a time in submission order, and that thread alone
 * touches the shared PrintWriter and the two date formats.
 */
package com.meldeza.android.welink.wechat.api;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 直接调用error方法写入被当做错误级别的日志
 */
public final class WechatLog {
    /**
     * SimpleDateFormat is not thread-safe; this one and dayFormat are only used inside
     * LogFileWriter.run, which runs on the executor's single thread.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    /**
     * Global switch read by write and by each queued file task; WechatManager.setDebug sets it.
     * Turning it off makes the next queued task close the file instead of writing.
     */
    public static boolean enabled = false;
    public static boolean isEnabled(){ return enabled;}
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    private static BlockingQueue<Runnable> logQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * One core thread, one max thread and a LinkedBlockingQueue: tasks never run in parallel and
     * the queue has no capacity limit, so the file keeps lines in call order.
     */
    private static ExecutorService logExecutor = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, logQueue);

    private static void write(int level, String tag, String message, Throwable throwable,
            boolean showCount) {
        if (isEnabled()) {
            Thread thread = Thread.currentThread();
            // Index 4 skips the frames of the stack-trace call itself, write and the public
            // wrapper (error, errorWithDefaultTag or errorWithThrowable), landing on the code that
            // asked to log; reaching write through a different number of frames would report the
            // wrong place.
            StackTraceElement[] stackTrace = thread.getStackTrace();
                StackTraceElement element = stackTrace[4];
                String callingClass = element.getClassName();
                int lineNumber = element.getLineNumber();
                String methodNameNow = element.getMethodName();
                String fileNameNow = element.getFileName();
                StringBuilder methodTraceMessage = new StringBuilder();
                if (LogFormat.FIRST.isIndented()) {
                    methodTraceMessage.append("\tat ");
                }
                if (LogFormat.FIRST.usesSimpleClassName()) {
                    // Keeps only the text after the last dot, e.g. a.b.Outer$Inner becomes
                    // Outer$Inner.
                    String[] splittedClassName = callingClass.split("\\.");
                    methodTraceMessage.append(splittedClassName[splittedClassName.length - 1]);
                } else {
                    methodTraceMessage.append(callingClass);
                }
                methodTraceMessage.append(".").append(methodNameNow).append("(").append(fileNameNow)
                        .append(":").append(lineNumber).append(")");
            // The result reads thread id, caller, then message, e.g. thread 12 logging hello from
            // Foo.bar at Foo.java:40 gives 12|\tat Foo.bar(Foo.java:40)|hello.
            String omsg = String.valueOf(thread.getId())+"|"+methodTraceMessage+"|"+message;
            switch (level) {
                case Log.VERBOSE:
                    if (throwable != null) {
                        Log.v(tag, omsg, throwable);
                    } else {
                        Log.v(tag, omsg);
                    }
                    break;
                case Log.DEBUG:
                    if (throwable != null) {
                        Log.d(tag, omsg, throwable);
                    } else {
                        Log.d(tag, omsg);
                    }
                    break;
                case Log.INFO:
                    if (throwable != null) {
                        Log.i(tag, omsg, throwable);
                    } else {
                        Log.i(tag, omsg);
                    }
                    break;
                case Log.WARN:
                    if (throwable != null) {
                        Log.w(tag, omsg, throwable);
                    } else {
                        Log.w(tag, omsg);
                    }
                    break;
                case Log.ERROR:
                    if (throwable != null) {
                        Log.e(tag, omsg, throwable);
                    } else {
                        Log.e(tag, omsg);
                    }
                    break;
                // Levels outside the five Log constants skip logcat but still go to the file,
                // labelled DEFAULT.
                default:
                    break;
            }
            if (enabled) {
                // The task captures the already formatted message, so the file shows the same
                // caller position as logcat even though it is written later on another thread.
                logExecutor.submit(new LogFileWriter(level, tag, omsg, throwable));
            }
        }
    }

    public static void errorWithDefaultTag(String msg){
        write(Log.ERROR, "TAGWHCHAT", msg, null, false);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null, false);
    }


    public static void errorWithThrowable(String tag, String msg,Throwable tr) {
        write(Log.ERROR, tag, msg,tr, false);
    }


    private static final class LogFileWriter implements Runnable {

        private int level;

        private Throwable throwable;

        private String tag, message;

        /**
         * Shared by all tasks and kept open across a run of queued tasks; only the executor thread
         * reads or assigns it.
         */
        private static PrintWriter writer = null;

        private LogFileWriter(int level, String tag, String message, Throwable tr) {
            this.level = level;
            this.tag = tag;
            this.message = message;
            this.throwable = tr;
        }

        public final void run() {
            Thread.currentThread().setName("welinklauncher_" + "wxSDKLogManager");
            boolean hasIOException = false;
            try {
                // When logging was switched off after this task was queued, the task writes
                // nothing and releases the open file.
                if (!isEnabled()) {
                    if (writer != null) {
                        writer.close();
                        writer = null;
                    }
                    return;
                }
                if (writer == null) {
                    // The file name takes the day at the moment the writer is opened, so a new
                    // day's file is only started once the writer has been closed and reopened.
                    String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File mLogRoot = new File(rootPath + "/Test/TAGLOG/");
                    if (!mLogRoot.exists()) mLogRoot.mkdirs();
                    String logPath = mLogRoot.getAbsolutePath() + File.separator + "wechat_"
                            + dayFormat.format(System.currentTimeMillis()) + ".log";
                    File logFile = new File(logPath);
                    if (!logFile.exists()) logFile.createNewFile();
                    // Opened in append mode so lines from earlier sessions of the same day are
                    // kept.
                    writer = new PrintWriter(new FileOutputStream(logFile, true));
                }
                // Each line is |LEVEL|time|tag|message, with any stack trace printed right after
                // the message and before the line break.
                writer.print("|");
                writer.print(levelName(level));
                writer.print("|");
                writer.print(timeFormat.format(new Date()));
                writer.print("|");
                writer.print(tag);
                writer.print("|");
                writer.print(message);
                if (throwable != null) throwable.printStackTrace(writer);
                writer.println();
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
                hasIOException = true;
            }
            // Closes the file once no further task is waiting, or after a write failure, so the
            // next task reopens it; a burst of queued messages reuses one open writer.
            if (logQueue.size() <= 0 || hasIOException) {
                if (writer != null) {
                    writer.close();
                    writer = null;
                }
            }
        }
    }

    /**
     * Maps a Log level constant to its name; any other value, such as 0, gives DEFAULT.
     */
    public static String levelName(int level) {
        String levelName = "DEFAULT";
        switch (level) {
            case Log.VERBOSE:
                levelName = "VERBOSE";
                break;
            case Log.DEBUG:
                levelName = "DEBUG";
                break;
            case Log.INFO:
                levelName = "INFO";
                break;
            case Log.WARN:
                levelName = "WARN";
                break;
            case Log.ERROR:
                levelName = "ERROR";
                break;
        }
        return levelName;
    }

    /**
     * Both constants enable indentation and simple class names; write reads FIRST only.
     */
    public enum LogFormat {
        FIRST(true, true), SUBSEQUENT(true, true);

        private boolean indentEnabled = true;

        private boolean simpleClassNames = true;

        private LogFormat(boolean indentEnabled, boolean usingSimpleClasses) {
            this.indentEnabled = indentEnabled;
            this.simpleClassNames = usingSimpleClasses;
        }

        public final boolean isIndented() {
            return indentEnabled;
        }

        public final boolean usesSimpleClassName() {
            return simpleClassNames;
        }
    }

}
