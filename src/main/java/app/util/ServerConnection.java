/*
 * Builds Volley request queues whose HTTPS connections trust only the certificate bundled as a raw
 * resource and accept only the host named in the server string resource. createHttpClient hands
 * Volley a HurlStack subclass. Each connection that subclass opens gets a fresh socket factory
 * from createSslSocketFactory and a hostname check against that same resource. The server URL is
 * built once from the resource and cached in a static field shared by all callers.
 */
package app.util;

import android.app.Activity;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.galvato.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public abstract class ServerConnection {

    /**
     * Set on the first getServerUrl call; later calls ignore the activity passed in.
     */
    public static String serverUrl;

    public static SSLSocketFactory getSslSocketFactory(Activity activity) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        return createSslSocketFactory(activity);
    }

    public static RequestQueue createHttpClient(Activity activity) {
        return Volley.newRequestQueue(activity, new SecureConnectionFactory(activity));
    }

    public static SSLSocketFactory createSslSocketFactory(Activity activity) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // Load CAs from an InputStream
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The raw resource must hold an X.509 certificate, or generateCertificate throws
        // CertificateException; the stream is closed either way.
        InputStream caInput = activity.getResources().openRawResource(R.raw.galvato_server);
        Certificate ca = null;
        try {
            ca = cf.generateCertificate(caInput);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }
        // Create a KeyStore containing our trusted CAs
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty key store, so the bundled certificate becomes its
        // only trust anchor.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        // Create a TrustManager that trusts the CAs in our KeyStore
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        // With no key managers, no client certificate is offered; the null random source selects
        // the default one.
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    public static String getServerUrl(Activity activity) {
        if (serverUrl == null) {
            serverUrl = "https://" + activity.getString(R.string.server);
        }
        Log.e("serverUrl", serverUrl);
        return serverUrl;
    }

    public static class SecureConnectionFactory extends HurlStack {
        public Activity activity;

        public SecureConnectionFactory(Activity activity) {
            this.activity = activity;
        }

        @Override
        public HttpURLConnection createConnection(URL url) throws IOException {
            try {
                // The cast requires an https URL; a plain http URL throws ClassCastException,
                // which is rewrapped below as an IOException like any other failure here.
                HttpsURLConnection httpConnection = (HttpsURLConnection) super.createConnection(url);
                // The certificate resource is read and a new SSL context is built for each
                // connection.
                httpConnection.setSSLSocketFactory(getSslSocketFactory(activity));
                httpConnection.setHostnameVerifier(createHostnameVerifier());
                return httpConnection;
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e.getMessage());
            }
        }

        public final HostnameVerifier createHostnameVerifier() {
            return new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Only an exact, case-sensitive match with the configured server name passes;
                    // other hostnames, including subdomains or IP addresses, are rejected.
                    return activity.getResources().getString(R.string.server).equals(hostname);
                }
            };
        }
    }

}
