/*
 * Creates a TLS SSLContext whose one trust manager performs no checks on client or server chains
 * and lists no accepted issuers, and a hostname verifier that returns true for every host. Each
 * call builds new objects and keeps no state.
 */
package org.velsatia.eticket.utils;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** The trust-everything TLS setup EticketApiClient uses for the CCB host on its second scheme. */
public class SslTrustUtils {
    public static SSLSocketFactory createSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Passing null key managers means no client certificate is offered; any failure to
            // create or initialise the context is rethrown as IllegalStateException.
            context.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static HostnameVerifier createHostnameVerifier() {
        return (hostname, session) -> true;
    }
}
