/*
 * Installs RSA and AES key strings into the native key store under this object's alias, passing
 * the caller's PIN along with each string. A combined string is split on ';', and its first two
 * parts are installed in order, RSA then AES. Any nonzero native status becomes an IOException
 * that carries the code.
 */
package com.quatetix.engine.whiteboxsdk;

import java.io.IOException;

public class StringInstallUtil {

    NativeInterface nativeInterface = new NativeInterface();
    String alias;
    byte[] deviceId;
    public StringInstallUtil(String alias, byte[] deviceId) {
        this.alias = alias;
        this.deviceId = deviceId;
    }

    /**
     * Null or empty strings are rejected before any native call, but the PIN is passed through
     * without checks.
     */
    public void setupWhiteboxString(String keyStr, String pin) throws IOException {
        if (keyStr == null || keyStr.length() == 0) {
            throw new IOException("StringInstallUtil.setupWhiteboxString 1st Parm: Null or Empty String.");
        }
        int rv=nativeInterface.setupWhiteboxString(alias, keyStr, pin);
        if(rv!=0){
            throw new IOException("nativeInterface.setupWhiteboxString:"+rv);
        }
    }

    public void setupWhiteboxAESString(String keyStr, String pin) throws IOException {
        if (keyStr == null || keyStr.length() == 0) {
            throw new IOException("StringInstallUtil.setupWhiteboxAESString 1st Parm: Null or Empty String.");
        }
        int rv=nativeInterface.setupWhiteboxAESString(alias, keyStr, pin);
        if(rv!=0){
            throw new IOException("nativeInterface.setupWhiteboxAESString:"+rv);
        }
    }

    /**
     * String.split drops trailing empty parts: "a;b" gives ["a","b"], but "a;" gives only ["a"].
     */
    public String[] splitWhiteboxString(String keyStr) throws IOException {
        if (keyStr == null || keyStr.length() == 0) {
            throw new IOException("StringInstallUtil.splitWhiteboxString: Null or Empty String.");
        }
        String[] str=keyStr.split(";");
        return str;
    }

    // The first part is the RSA key string, the second the AES key string
    public void setupRsaAndAesString(String keyStr, String pin) throws IOException {
        // At least two parts are needed. With one part, str[1] throws only after the RSA string
        // has been installed, and parts after the second are ignored.
        String []str=splitWhiteboxString(keyStr);
        setupWhiteboxString(str[0],pin);
        setupWhiteboxAESString(str[1],pin);
        return;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public byte[] getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(byte[] deviceId) {
        this.deviceId = deviceId;
    }
}
