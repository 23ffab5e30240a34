/*
 * Static helpers that keep no state but a shared date formatter. writeTxtToFile is synchronized on
 * the class, so concurrent log lines are written one at a time, and formatTime locks the
 * formatter. Network helpers walk NetworkInterface lists and fall back to a fixed value or null
 * when nothing matches or an exception occurs.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the link: debug files, device facts, network state.
 */
public class Utils {
    /**
     * SimpleDateFormat is not thread-safe, so formatTime locks it for each call.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * Appends (or writes) one line to a file under external storage, e.g. "/Test/AOA.txt".
     */
    public static synchronized void writeTxtToFile(String content, String path, boolean append) {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath(), path);
            // The file is built from the external storage directory, so it always has a parent to
            // create.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // append false truncates the file first.
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                // Each line ends in CR LF and is encoded with the platform default charset.
                out.write((content + "\r\n").getBytes());
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String formatTime(long time) {
        synchronized (formatter) {
            return formatter.format(new Date(time));
        }
    }

    /**
     * MAC address of wlan0 as "AA:BB:CC:DD:EE:FF"; "FF:FF:FF:FF:FF:FF" when unknown.
     */
    public static String getMacFromHardware() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    // A wlan0 without an address ends the search and falls back to the all-FF
                    // value.
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Masking stops sign extension, e.g. byte -1 prints as "FF".
                    sb.append(String.format("%02X", b & 0xFF));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "FF:FF:FF:FF:FF:FF";
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * First IPv4 address of an interface that is up and not loopback, or null.
     */
    public static InetAddress getLocalInetAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces are taken in the order the system lists them, so which address wins
                // depends on that order.
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are skipped.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getServerAddress() {
        InetAddress address = getLocalInetAddress();
        // An empty string instead of null when no address is found.
        return address != null ? address.getHostAddress() : "";
    }

    public static boolean checkNetworkState(Context context) {
        return isNetwork(context);
    }

    public static boolean isNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the phone's Wi-Fi hotspot is on. */
    public static boolean isWifiApOpen(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // isWifiApEnabled is looked up by reflection; any failure there counts as off.
            Method method = wm.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wm);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSdCardUse() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** App-private data folder, used when there is no SD card. */
    public static String getExtDataPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static int getAndroidOsApi() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Codec mode the phone supports for its API level: 1 bitmap frames, 2 MediaCodec (API 16),
     * 3 MediaCodec with surface input and virtual display (API 21).
     */
    public static int formatCodecModec(int osApi) {
        // Example: API 19 gives 2, API 21 and above give 3, anything below 16 gives 1.
        if (osApi >= 21) {
            return 3;
        } else if (osApi >= 16) {
            return 2;
        }
        return 1;
    }

    /** Big-endian int at offset. */
    public static int toInt(byte[] data, int offset) {
        // Example: bytes 00 00 01 02 give 258; offset + 3 must lie inside the array.
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }
}
