package com.meldeza.android.welink.socket;

import java.security.KeyStore;

/**
 * Keystores for the TLS channel servers (SOCKET_PROTOCOL 1).
 */
public class SocketConfig {
    private KeyStore serverKs;
    private String serverKsPwd;
    private KeyStore clientKs;

    private static class InstanceHolder {
        private static final SocketConfig INSTANCE = new SocketConfig();
    }

    public static SocketConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** The server's own key and certificate. */
    public void setServerCertInfo(KeyStore keyStore, String pwd) {
        serverKs = keyStore;
        serverKsPwd = pwd;
    }

    /** Trusted client certificates; when set, clients must authenticate. The password is not needed. */
    public void setClientCertInfo(KeyStore keyStore, String pwd) {
        clientKs = keyStore;
    }

    public KeyStore getServerKs() {
        return serverKs;
    }

    public String getServerKsPwd() {
        return serverKsPwd;
    }

    public KeyStore getClientKs() {
        return clientKs;
    }
}
