/*
 * Builds a TLS socket factory that trusts exactly the supplied X.509 certificates, optionally
 * presenting a client key from a PKCS12 store. The certificates go into a fresh in-memory key
 * store that feeds the platform's default trust manager factory, the optional store feeds a key
 * manager factory, and both end up in one SSLContext. The factory and its trust manager are
 * returned together for clients that take both.
 */
package com.selvolio.chainup.util;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** TLS that trusts only the given certificates, optionally with a client key store. */
public final class SslUtil {
    private SslUtil() {
    }

    public static final class SslConfig {
        public final SSLSocketFactory sslSocketFactory;
        public final X509TrustManager trustManager;

        SslConfig(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
            this.sslSocketFactory = sslSocketFactory;
            this.trustManager = trustManager;
        }
    }

    /**
     * certificates: X.509 certificates to trust (each stream is closed). keyStore and password: a
     * PKCS12 client key store, or null for none.
     */
    public static SslConfig createSslConfig(InputStream[] certificates, InputStream keyStore, String password) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store, so only the certificates added below are
        // trusted; an empty array leaves nothing trusted.
        trusted.load(null, null);
        for (int i = 0; i < certificates.length; i++) {
            try (InputStream in = certificates[i]) {
                Certificate c = cf.generateCertificate(in);
                // The index-based alias keeps entries distinct, since a repeated alias would
                // replace the earlier certificate.
                trusted.setCertificateEntry("cert" + i, c);
            }
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        X509TrustManager tm = (X509TrustManager) tmf.getTrustManagers()[0];
        KeyManager[] kms = null;
        if (keyStore != null) {
            // A null password becomes an empty one, used both to open the store and to unlock its
            // keys; the key store stream is not closed here and stays with the caller.
            char[] pw = password == null ? new char[0] : password.toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(keyStore, pw);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            kms = kmf.getKeyManagers();
        }
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kms, new javax.net.ssl.TrustManager[]{tm}, null);
        return new SslConfig(ctx.getSocketFactory(), tm);
    }
}
