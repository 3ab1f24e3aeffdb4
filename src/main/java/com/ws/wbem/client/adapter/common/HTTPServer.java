package com.ws.wbem.client.adapter.common;

import com.sun.net.httpserver.Authenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**A small HTTP or HTTPS server on the JDK's com.sun.net.httpserver.<br>
 * Handlers are registered per path, before or after start. Without TLSInfo the server speaks plain
 * HTTP; with one it speaks HTTPS with the key from the key store, requires client certificates
 * trusted by the trust store when asked to, and offers only the listed cipher suites when a list
 * is given.
 */
public class HTTPServer {

    private final HttpServer mServer;

    /**Creates the server, not yet bound. The stores are read here.
     * @param pTLSInfo  null for plain HTTP, else the TLS settings for HTTPS
     * @throws IOException              when the server cannot be created or a store file not read
     * @throws GeneralSecurityException when a store or its key cannot be used
     */
    public HTTPServer(final TLSInfo pTLSInfo) throws IOException, GeneralSecurityException {
        if (null == pTLSInfo) {
            mServer = HttpServer.create();
            return;
        }
        final HttpsServer server = HttpsServer.create();
        server.setHttpsConfigurator(new HttpsConfigurator(createSSLContext(pTLSInfo)) {
            @Override
            public void configure(final HttpsParameters pParameters) {
                // Called for each connection: start from the context's defaults.
                final SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
                parameters.setNeedClientAuth(pTLSInfo.isNeedClientAuth());
                if (pTLSInfo.getCipherSuites().length > 0) {
                    parameters.setCipherSuites(pTLSInfo.getCipherSuites());
                }
                pParameters.setSSLParameters(parameters);
            }
        });
        mServer = server;
    }

    /**The SSL context with the key store's keys and, when a trust store is set, trusting what it
     * holds (else the JVM's default trust). Both stores are opened with the key store password.
     */
    private static SSLContext createSSLContext(final TLSInfo pTLSInfo) throws IOException, GeneralSecurityException {
        final char[] password = null == pTLSInfo.getKeyStorePassword() ? null : pTLSInfo.getKeyStorePassword().toCharArray();
        final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(loadStore(pTLSInfo.getKeyStore(), password), password);

        TrustManager[] trustManagers = null;
        if (null != pTLSInfo.getTrustStore()) {
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(loadStore(pTLSInfo.getTrustStore(), password));
            trustManagers = factory.getTrustManagers();
        }

        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers, null);
        return context;
    }

    /** Loads a store file of the default type (PKCS12, which also reads JKS files). */
    private static KeyStore loadStore(final String pFile, final char[] pPassword) throws IOException, GeneralSecurityException {
        final KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(pFile)) {
            store.load(in, pPassword);
        }
        return store;
    }

    /**Registers a handler for a path; works before and after start.
     * @param pPath           the path the handler serves, e.g. "/"
     * @param pHandler        the handler
     * @param pAuthenticator  set on the path when not null
     */
    public void setURLHandler(final String pPath, final HttpHandler pHandler, final Authenticator pAuthenticator) {
        final HttpContext context = mServer.createContext(pPath, pHandler);
        if (null != pAuthenticator) {
            context.setAuthenticator(pAuthenticator);
        }
    }

    /**Binds the server and starts it.
     * @param pAddress  the address to bind, null for all
     * @param pPort     the port, 0 for any free port (see getPort)
     * @throws IOException when the address cannot be bound
     */
    public void start(final InetAddress pAddress, final int pPort) throws IOException {
        mServer.bind(new InetSocketAddress(pAddress, pPort), 0);
        mServer.start();
    }

    /** @return the port the server is bound to */
    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** Stops the server at once, closing its connections and freeing the port. */
    public void stop() {
        mServer.stop(0);
    }
}
