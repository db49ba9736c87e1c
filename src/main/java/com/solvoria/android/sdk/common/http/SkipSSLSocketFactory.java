/*
 * Creates TLS sockets for the Apache HTTP client using trust managers built from the supplied key
 * store, held in its own SSLContext rather than the parent's. Layered sockets are checked against
 * the host name with the inherited verifier before they are returned.
 */
package com.solvoria.android.sdk.common.http;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SkipSSLSocketFactory extends SSLSocketFactory {

	private SSLContext mSSLContext;

	public SkipSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		mSSLContext = SSLContext.getInstance("TLS");
		final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(truststore);
		// No client key managers are given and the default random source is used, so only the
		// server's certificates are checked, against the given trust store.
		mSSLContext.init(null, trustManagerFactory.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
		final SSLSocket sslSocket = (SSLSocket) mSSLContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// The verifier throws an IOException on a host name mismatch, so a mismatching socket is
		// not returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// This unconnected socket gets no host name check here.
		return mSSLContext.getSocketFactory().createSocket();
	}
}
