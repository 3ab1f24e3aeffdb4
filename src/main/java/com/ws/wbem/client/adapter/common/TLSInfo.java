package com.ws.wbem.client.adapter.common;

/**The TLS settings of an HTTPServer that speaks HTTPS.<br>
 * Holds the key store (file and password) the server's key comes from, the trust store that
 * client certificates are checked against, whether client certificates are required, and the
 * cipher suites to offer.
 */
public class TLSInfo {

    private final boolean mNeedClientAuth;
    private final String mKeyStore;
    private final String mKeyStorePassword;
    private final String mTrustStore;
    private final String[] mCipherSuites;

    /**
     * @param pNeedClientAuth    true when clients must present a certificate the trust store trusts
     * @param pKeyStore          the key store file holding the server's key and certificate
     * @param pKeyStorePassword  the key store's password (also used for its key and the trust store)
     * @param pTrustStore        the trust store file for client certificates, or null
     * @param pCipherSuites      the cipher suites to offer; an empty array keeps the defaults
     */
    public TLSInfo(final boolean pNeedClientAuth, final String pKeyStore, final String pKeyStorePassword,
            final String pTrustStore, final String[] pCipherSuites) {
        mNeedClientAuth = pNeedClientAuth;
        mKeyStore = pKeyStore;
        mKeyStorePassword = pKeyStorePassword;
        mTrustStore = pTrustStore;
        mCipherSuites = pCipherSuites;
    }

    public boolean isNeedClientAuth() {
        return mNeedClientAuth;
    }

    public String getKeyStore() {
        return mKeyStore;
    }

    public String getKeyStorePassword() {
        return mKeyStorePassword;
    }

    public String getTrustStore() {
        return mTrustStore;
    }

    public String[] getCipherSuites() {
        return mCipherSuites;
    }
}
