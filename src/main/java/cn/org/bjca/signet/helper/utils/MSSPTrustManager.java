/*
 * Pins TLS server certificates to a fixed set of Base64 strings given at construction.
 * checkServerTrusted walks the chain from the first certificate and compares each certificate's
 * Base64 DER encoding with every pinned string. It moves to the next certificate only while
 * isIssuedBy confirms that the next one signed the current one. It throws CertificateException
 * unless some certificate reached this way matches.
 */
package cn.org.bjca.signet.helper.utils;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class MSSPTrustManager implements X509TrustManager {

    /**
     * Compared with String.equals, so each entry must be exactly what StringUtils.base64Encode
     * produces for the certificate's DER bytes.
     */
    private final String[] cert;

    public MSSPTrustManager(String[] cert) {
        this.cert = cert;
    }


    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if ((chain == null) || (chain.length == 0) || StringUtils.isEmpty(authType)) {
            throw new IllegalArgumentException("服务器返回参数异常");
        }

        // Local to this call, so a match in one handshake cannot carry over to another.
        boolean trusted = false;

        // The chain is accepted when it links by signature from the server certificate
        // up to a certificate that matches a pinned Base64 certificate
        for (int i = 0; i < chain.length; i++) {
            String tmp = StringUtils.base64Encode(chain[i].getEncoded());

            if(!StringUtils.isEmpty(tmp)){
                for(int j = 0; j < this.cert.length; j++){
                    if(tmp.equals(cert[j])){
                        trusted = true;
                        break;
                    }
                }
            }

            // Stopping at the last element keeps chain[i + 1] in range. For example, with [leaf,
            // intermediate, root] and root pinned, the walk passes both links and matches at i =
            // 2.
            if (trusted || i + 1 >= chain.length) {
                break;
            }

            if (!isIssuedBy(chain[i], chain[i + 1])) {
                break;
            }
        }

        if (!trusted) {
            throw new CertificateException("服务器证书链验证失败");
        }
    }

    private static boolean isIssuedBy(X509Certificate subject, X509Certificate issuer) {
        if (!subject.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
            return false;
        }
        try {
            subject.verify(issuer.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
