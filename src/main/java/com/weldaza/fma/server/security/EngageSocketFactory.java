/*
 * Gives the Apache HTTP client TLS sockets from its own SSLContext, whose only trust manager is a
 * PubKeyManager. Both createSocket overrides take their sockets from that context and not from the
 * one the parent builds from the truststore.
 */
package com.weldaza.fma.server.security;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * SSL socket factory for the app's own servers: the server certificate is checked by PubKeyManager.
 */
public class EngageSocketFactory extends SSLSocketFactory {

	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	public EngageSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		// The field initializer has run by the time super returns, so sslContext exists here. The
		// null key managers and null random source leave those parts to the provider defaults.
		sslContext.init(null, new TrustManager[] { new PubKeyManager() }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
