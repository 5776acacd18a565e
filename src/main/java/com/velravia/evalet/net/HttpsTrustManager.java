/*
 * Configures process-wide HTTPS defaults for HttpsURLConnection. installTrustChecks sets a
 * hostname verifier that accepts a session only if two checks pass: the leaf certificate's subject
 * name contains one of three listed domain fragments, and the platform's own hostname verifier
 * also accepts it. It then builds a TLS context whose only trust manager is this class, which
 * hands server chain checks to the platform's default X509 trust manager. Because these defaults
 * are global, HttpsURLConnection instances created afterwards in the process pick them up.
 */
package com.velravia.evalet.net;

import com.velravia.evalet.utils.LogUtil;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * Server certificates are checked by the platform's default trust manager. installTrustChecks adds a
 * subject-name check on top of the platform hostname check.
 */
public class HttpsTrustManager implements X509TrustManager {
  private static TrustManager[] trustManagers;
  private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[] {};
  /**
   * Captured when the class loads, before installTrustChecks replaces the default, so it still
   * refers to the platform verifier rather than the custom one.
   */
  private static final HostnameVerifier systemHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {

  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    // 交给系统默认的证书校验
    systemTrustManager().checkServerTrusted(chain, authType);
  }

  /**
   * A new factory is built on every call. Initializing it with a null KeyStore loads the
   * platform's default trust store, and the first X509TrustManager it offers is used. If none
   * exists or the algorithm is unavailable, a CertificateException fails the handshake.
   */
  private static X509TrustManager systemTrustManager() throws CertificateException {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init((KeyStore) null);
      for (TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          return (X509TrustManager) manager;
        }
      }
    } catch (NoSuchAlgorithmException | KeyStoreException e) {
      throw new CertificateException(e);
    }
    throw new CertificateException("No system X509TrustManager");
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {

    return _AcceptedIssuers;
  }

  public static void installTrustChecks() {
    // Each call installs a new verifier instance, and the one set last is the one new connections
    // use.
    HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

      @Override
      public boolean verify(String hostname, SSLSession session) {
        boolean  passed = false;
        // getPeerCertificates throws SSLPeerUnverifiedException when the peer was not
        // authenticated, which leaves passed false.
        try {
          // 校验证书主题是否属于受信任的域名
          Certificate[] certificates = session.getPeerCertificates();
          if (certificates != null && certificates.length > 0) {
            // Index 0 is the peer's own certificate; the rest of the chain is not examined here.
            Certificate cert = certificates[0];
            if (cert instanceof X509Certificate) {
              X500Principal x500Principal = ((X509Certificate) cert).getSubjectX500Principal();
                LogUtil.i("xxxx", x500Principal.getName());
              // getName returns the RFC 2253 form of the whole subject. The test is a plain
              // substring match anywhere in it, not a match against the CN alone.
              if (x500Principal.getName() != null && (x500Principal.getName().contains(".appserver.example")
                  || x500Principal.getName().contains(".partnerserver.example")
                  || x500Principal.getName().contains(".jpush.cn"))) {
                passed = true;
              }
            }
          }
        } catch (SSLPeerUnverifiedException e) {
          LogUtil.getInstance().e("HttpsTrustManager", "on error when verify SSL." + e.getMessage() + e);
        }
        // 证书还须与请求的主机名匹配，交给系统默认的域名校验
        passed = passed && systemHostnameVerifier.verify(hostname, session);
        if (!passed) {
          LogUtil.d("证书校验不通过，请核查~(hostname=" + hostname + ")");
        }
          return passed;
      }
    });

    // The trust manager array is built on the first call and reused by every later one.
    if (trustManagers == null) {
      trustManagers = new TrustManager[] { new HttpsTrustManager() };
    }

    SSLContext sslContext = null;
    try {
      sslContext = SSLContext.getInstance( "TLS" );
      sslContext.init( null, trustManagers, new SecureRandom());
    } catch (NoSuchAlgorithmException e) {
        LogUtil.d("HttpsTrustManager",e.getMessage() + e);
    } catch (KeyManagementException e) {
        LogUtil.d("HttpsTrustManager",e.getMessage() + e);
    }

    // If TLS setup failed, the previous default socket factory stays in place while the new
    // hostname verifier is still installed.
    if (sslContext != null) {
      HttpsURLConnection.setDefaultSSLSocketFactory(
          sslContext.getSocketFactory());
    }
  }

}
