/*
 * Checks that PubKeyManager.checkServerTrusted refuses server certificate chains: a null or empty
 * chain fails with IllegalArgumentException, and a one-certificate chain built from a fixed
 * self-signed certificate fails with CertificateException for both an ECDSA and an RSA
 * key-exchange auth type.
 */
package com.weldaza.fma.server.security;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PubKeyManagerTest {

    private final PubKeyManager manager = new PubKeyManager();

    /**
     * Passes only when checkServerTrusted throws the expected type; fail raises AssertionError, an
     * Error, so the catch below does not swallow an accepted chain.
     */
    private void assertRefused(X509Certificate[] chain, String authType, Class<? extends Exception> expected) {
        try {
            manager.checkServerTrusted(chain, authType);
            fail("accepted " + authType);
        } catch (Exception e) {
            // Any other exception type is rethrown with the original kept as the cause.
            if (!expected.isInstance(e)) {
                throw new AssertionError("expected " + expected.getSimpleName() + " but got " + e, e);
            }
        }
    }

    @Test
    public void refusesMissingNonRsaAndUntrustedChains() throws Exception {
        assertRefused(null, "RSA", IllegalArgumentException.class);
        assertRefused(new X509Certificate[0], "RSA", IllegalArgumentException.class);
        X509Certificate cert = selfSigned();
        assertRefused(new X509Certificate[] {cert}, "ECDHE_ECDSA", CertificateException.class);
        // An RSA auth type is refused too, so the refusal does not rest on the auth type alone.
        assertRefused(new X509Certificate[] {cert}, "ECDHE_RSA", CertificateException.class);
    }

    private static X509Certificate selfSigned() throws Exception {
        // The MIME decoder skips characters outside the Base64 alphabet; the X.509 factory then
        // parses the DER bytes.
        byte[] der = Base64.getMimeDecoder().decode(CERT);
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
    }

    /** A self-signed RSA certificate (CN=standin.invalid) that no platform trusts. */
    private static final String CERT = "MIIB1TCCAT6gAwIBAgIJAK4qM0DFWdpvMA0GCSqGSIb3DQEBCwUAMBoxGDAWBgNVBAMTD3N0YW5kaW4uaW52YWxpZDAgFw0"
            + "yNjEyMTIwNzIyNDVaGA8yMTI2MTExODA3MjI0NVowGjEYMBYGA1UEAxMPc3RhbmRpbi5pbnZhbGlkMIGfMA0GCSqGSIb3DQ"
            + "EBAQUAA4GNADCBiQKBgQDh1drs4Ju+qTHpKukBJoDVUykyvtkfPhAGvKodeSiZnVNXw9BVl6iISPbb4NyAFx+1t3zbGma6"
            + "qDTBFbVi6ZcFCZmP21BHQ1f5zASaniPmNu3RFNsxfYSFJSKbw9luuQM/RqFwpiLUOneFUlrUTc5qzRrGErA8aQ4hC5IPf1A"
            + "jIwIDAQABoyEwHzAdBgNVHQ4EFgQUakkDKEgqQbRMKpxsbenXHJaVhJswDQYJKoZIhvcNAQELBQADgYEA25FEwpY1yH4BE"
            + "P/ldJulArX49psLrjTorbQazSH5fav1QgCAcaqODO9kel5Uf/CTttsMOIq97XRuGxa4kNGr1McwV2XRifblonlyHVTKTgEI"
            + "PPIXpaNHyqexR/r3eAZrJ7ERGMoXLpsGX7jbzyckIGojWItVD+/Yb9yel1PbaR0=";
}
