package com.weldaza.fma.server.security;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.constants.ServerApiConstants;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that first requires the platform's normal chain validation and then pins the
 * server by matching an RSA modulus against known keys.
 */
public class PubKeyManager implements X509TrustManager {

    /**
     * Left empty: this manager is only used to validate servers.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }

        if (chain.length <= 0) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }

        // Only RSA key exchanges pass, since the pin check below casts each certificate key to
        // RSAPublicKey.
        if (authType == null || !authType.toLowerCase().contains("rsa")) {
            throw new CertificateException("checkServerTrusted: AuthType is not RSA");
        }

        // Check cert using Default Trust Manager of Android
        try {
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // A null KeyStore initialises the factory with the system default trusted CAs.
            tmf.init((KeyStore) null);

            for (TrustManager trustManager : tmf.getTrustManagers()) {
                ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
            }

        } catch (Exception e) {
            // Any failure from the default check, including runtime ones, is wrapped so the
            // handshake rejects the chain.
            throw new CertificateException(e);
        }

        // Check cert public key
        boolean found = false;

        // The leaf or an issuer above it can satisfy the pin: the walk stops at the first
        // certificate that did not sign the one before it, so an unused extra entry is ignored.
        X509Certificate issued = null;
        for (X509Certificate cert : chain) {
            if (issued != null) {
                try {
                    issued.verify(cert.getPublicKey());
                } catch (Exception e) {
                    break;
                }
            }
            issued = cert;

            // Get Public Key from certificate
            RSAPublicKey certKey = (RSAPublicKey) cert.getPublicKey();

            // Extract Modulus in hex then convert to string
            String publicKeyHex = certKey.getModulus().toString(16);

            // Compare Public Key with Known Keys
            for (String knownKey : ServerApiConstants.PUB_SERVER_KEYS) {

                // A substring match on the lowercase hex modulus, so a known key entry can be a
                // fragment of the full modulus. An empty PUB_SERVER_KEYS rejects every chain.
                if (publicKeyHex.toLowerCase().contains(knownKey.toLowerCase())) {
                    found = true;
                    break;
                }
            }

            if (found) {
                break;
            }
        }

        if (!found) {
            throw new CertificateException("Public Key doesn't match");
        }

        if (LogConstants.DEBUG) {
            Log.d(PubKeyManager.class.getSimpleName(), "Cert Pinned!");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
