/*
 * Loads X.509 certificates from app assets into TrustManagerFactory objects and uses them to
 * decide a WebView SSL error. createTrustManagerFactories runs first and builds one factory per
 * asset name. Its list is later passed to handleSslError, which tells the handler to proceed if
 * one of those factories accepts the server certificate and to cancel otherwise. Failures are
 * logged through LogUtils rather than thrown.
 */
package app.ssl;

import android.content.Context;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import app.logging.LogUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class SslCertificateUtils {

    /**
     * Returns one entry per name, in the same order. A null varargs array gives an empty list, and
     * an asset that fails to load adds a null entry instead of being skipped.
     */
    @SuppressWarnings("unchecked")
    public static List createTrustManagerFactories(Context context, String... certFileNames) {
        List retList = new ArrayList();

        if (certFileNames != null) {
            for (String certFileName : certFileNames) {
                retList.add(loadTrustManagerFactory(context, certFileName));
            }
        }

        return retList;
    }

    /**
     * Acts only when the primary error is SSL_UNTRUSTED and there is no hostname mismatch. Every
     * other case, including a null list, goes straight to cancel.
     */
    @SuppressWarnings("unchecked")
    public static void handleSslError(SslErrorHandler handler, SslError error, List trustManaFactList) {
        if (trustManaFactList != null && error.getPrimaryError() == SslError.SSL_UNTRUSTED
                && !error.hasError(SslError.SSL_IDMISMATCH)) {
            SslCertificate cert = error.getCertificate();
            Iterator iter = trustManaFactList.iterator();

            while (iter.hasNext()) {
                TrustManagerFactory trustManaFact = (TrustManagerFactory) iter.next();

                try {
                    X509Certificate x509Cert = null;
                    X509Certificate[] x509CertList = new X509Certificate[1];
                    // The underlying X509Certificate is read from SslCertificate's private
                    // mX509Certificate field by reflection. If the field is missing, the error is
                    // logged and the next factory is tried.
                    Field x509Field = cert.getClass().getDeclaredField("mX509Certificate");

                    x509Field.setAccessible(true);
                    x509Cert = (X509Certificate) x509Field.get(cert);
                    x509CertList[0] = x509Cert;

                    for (TrustManager trustMana : trustManaFact.getTrustManagers()) {
                        if (trustMana instanceof X509TrustManager) {
                            try {
                                ((X509TrustManager) trustMana).checkServerTrusted(x509CertList, "generic");
                                handler.proceed();
                                return;
                            } catch (CertificateException e) {
                                LogUtils.e("onReceivedSslErrorWithTrustManaFactList(): e1 = " + e);
                            }
                        }
                    }
                } catch (NoSuchFieldException e) {
                    LogUtils.e("onReceivedSslErrorWithTrustManaFactList(): e2 = " + e);
                } catch (IllegalAccessException e) {
                    LogUtils.e("onReceivedSslErrorWithTrustManaFactList(): e3 = " + e);
                } catch (Exception e) {
                    LogUtils.e("onReceivedSslErrorWithTrustManaFactList(): e5 = " + e);
                }
            }
        }

        // Reached when the preconditions fail or no factory accepted the certificate.
        handler.cancel();
    }

    private static TrustManagerFactory loadTrustManagerFactory(Context context, String certFileName) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(context.getResources().getAssets().open(certFileName));
            Certificate ca;

            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                // The finally block closes the asset stream even when parsing throws.
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty keystore; setCertificateEntry throws
            // KeyStoreException on a keystore that was never loaded.
            keyStore.load(null, null);
            // The keystore holds exactly one certificate under the fixed alias "cert", so each
            // factory trusts only its own asset.
            keyStore.setCertificateEntry("cert", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            return tmf;
        } catch (KeyStoreException e) {
            LogUtils.e("prvCreateExtraTrustManagerFactory(): e =" + e);
        } catch (CertificateException e) {
            LogUtils.e("prvCreateExtraTrustManagerFactory(): e =" + e);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e("prvCreateExtraTrustManagerFactory(): e =" + e);
        } catch (IOException e) {
            LogUtils.e("prvCreateExtraTrustManagerFactory(): e =" + e);
        }

        // Reached only after one of the four caught exceptions; callers see a null factory.
        return null;
    }
}
