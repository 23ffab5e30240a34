/*
 * Appends timestamped log lines to a text file under external storage, but only while
 * fileLogEnabled is set. writeLog is synchronized on the class, so appends from different threads
 * cannot interleave. Each line is built from the time, the type, "> ", the message and CRLF.
 */
package app.screen.control;

import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger
{
    /**
     * SimpleDateFormat keeps mutable state, so writeLog only formats with it while holding the
     * class lock.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    public static boolean fileLogEnabled;
    public static boolean logEnabled;

    public static synchronized void writeLog(String type,String msg)
    {
        String str = timeFormat.format(new Date(System.currentTimeMillis()))+type +"> "+msg + "\r\n";
        if (fileLogEnabled)
        {
            try
            {
                String filePath = Environment.getExternalStorageDirectory().toString() + "/Test/wlscreen.txt";
                byte[] bytes = str.getBytes();
                File file = new File(filePath);
                if (!file.exists())
                {
                    // If the folder is missing, the line is dropped and the directory is not
                    // created.
                    if (!file.getParentFile().exists()) return;
                    file.createNewFile();
                }
                // Mode "rwd" pushes each write's content to storage before write returns.
                RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                try
                {
                    // Seeking to the current length makes the write append instead of overwriting
                    // from offset zero.
                    raf.seek(file.length());
                    raf.write(bytes);
                } finally
                {
                    raf.close();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
