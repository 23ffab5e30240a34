/*
 * Builds one TLS SSLContext from the keystores held by SocketConfig and hands out server sockets
 * from it. The constructor does all the setup: the server keystore and its password become key
 * managers that present the server certificate, and an optional client keystore becomes trust
 * managers for checking client certificates. Each overridden method fetches the context's own
 * server socket factory and passes the call through, so all sockets share the same keys and trust
 * settings.
 */
package com.meldeza.android.welink.socket;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class TlsServerSocketFactory extends SSLServerSocketFactory {

	/**
	 * Created as the object is built; a NoSuchAlgorithmException from here leaves the constructor.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	public TlsServerSocketFactory() throws NoSuchAlgorithmException,
			UnrecoverableKeyException, KeyStoreException,
			KeyManagementException, IOException, CertificateException {

		KeyStore serverKs;
		KeyManager[] keyManagers;
		TrustManager[] trustManagers = null;

		String algorithm = KeyManagerFactory.getDefaultAlgorithm();

		serverKs = SocketConfig.getInstance().getServerKs();
		String serverKsPwd = SocketConfig.getInstance().getServerKsPwd();

		// Without both a keystore and a non-empty password no key managers can be made, so
		// construction stops with KeyStoreException instead of creating a context.
		if (serverKs != null && !TextUtils.isEmpty(serverKsPwd)) {
			KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance(algorithm);
			keyManagerFactory.init(serverKs, serverKsPwd.toCharArray());
			keyManagers = keyManagerFactory.getKeyManagers();

		} else {
			throw new KeyStoreException("缺少服务端证书");
		}

		// With no client keystore, trustManagers stays null and SSLContext.init falls back to the
		// platform's default trust managers.
		KeyStore clientKs = SocketConfig.getInstance().getClientKs();
		if (clientKs != null) {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(algorithm);
			trustManagerFactory.init(clientKs);
			trustManagers = trustManagerFactory.getTrustManagers();
		}

		// A null randomness source makes the context use the platform's default SecureRandom.
		sslContext.init(keyManagers, trustManagers, null);
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return sslContext.getServerSocketFactory().getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return sslContext.getServerSocketFactory().getSupportedCipherSuites();
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
		return sslContext.getServerSocketFactory().createServerSocket(port);
	}

	@Override
	public ServerSocket createServerSocket(int port, int backlog)
			throws IOException {

		return sslContext.getServerSocketFactory().createServerSocket(port,
				backlog);
	}

	@Override
	public ServerSocket createServerSocket(int port, int backlog,
			InetAddress localAddress) throws IOException {

		return sslContext.getServerSocketFactory().createServerSocket(port,
				backlog, localAddress);
	}
}
