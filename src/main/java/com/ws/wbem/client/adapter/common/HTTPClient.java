package com.ws.wbem.client.adapter.common;

import com.ws.logging.CIMClientTrace;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Properties;
import java.util.StringJoiner;

import javax.cim.CIMObjectPath;
import javax.security.auth.Subject;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

/**
 * The HTTP side of a WBEM client: one POST per request to scheme://host:port + getProtocolPath().
 * A request runs connect(), addHeader()*, getOutputStream() (the body), getInputStream() (the
 * reply), then connectionDone(). The JDK buffers the body and sends the request only when the
 * reply is asked for, so headers may be added until the body is written. An https connection uses
 * the JVM's default TLS settings (trust store, protocols).
 */
public abstract class HTTPClient {

    private static final String TIMEOUT = "javax.wbem.client.timeout";

    /** The locales sent as Accept-Language; null or empty: the JVM default locale. */
    protected Locale[] mLocales;

    private final CIMClientTrace mTrace = new CIMClientTrace();

    private String mScheme;
    private String mHost;
    private String mPort;
    private Properties mProperties;
    /** The Authorization header value, or null when the Subject holds no user. */
    private String mAuthorization;

    private HttpURLConnection mConnection;
    private OutputStream mOut;
    private InputStream mIn;

    /** The port used when an http path gives none. */
    protected abstract String getDefaultHTTPPort();

    /** The port used when an https path gives none. */
    protected abstract String getDefaultHTTPSPort();

    /** The path every request is posted to, e.g. "/cimom". */
    protected abstract String getProtocolPath();

    /**
     * Takes the server address from the path and the Basic authentication credentials from the
     * Subject (its UserPrincipal and private PasswordCredential). The Properties object is kept,
     * and the timeout is read from it at each connect(), so a later change still applies.
     */
    protected void initializeClient(CIMObjectPath path, Subject subject, Properties properties) {
        mScheme = path.getScheme().toLowerCase(Locale.ROOT);
        mHost = path.getHost();
        mPort = path.getPort();
        if (null == mPort || mPort.isEmpty()) {
            mPort = "https".equals(mScheme) ? getDefaultHTTPSPort() : getDefaultHTTPPort();
        }
        mProperties = properties;

        mAuthorization = null;
        if (null != subject) {
            UserPrincipal user = first(subject.getPrincipals(UserPrincipal.class));
            PasswordCredential password = first(subject.getPrivateCredentials(PasswordCredential.class));
            if (null != user) {
                String secret = null == password ? "" : new String(password.getUserPassword());
                mAuthorization = "Basic " + Base64.getEncoder().encodeToString(
                        (user.getName() + ":" + secret).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static <T> T first(Iterable<T> items) {
        for (T item : items) {
            return item;
        }
        return null;
    }

    /**
     * Opens the POST of one request. Nothing goes over the network yet. The body is sent as
     * contentType; charset="utf-8", or the charset given when not null.
     */
    protected void connect(String contentType, String charset) throws IOException {
        mConnection = (HttpURLConnection) URI.create(mScheme + "://" + mHost + ":" + mPort + getProtocolPath())
                .toURL().openConnection();
        mConnection.setRequestMethod("POST");
        mConnection.setDoOutput(true);
        mConnection.setUseCaches(false);

        // Read at every request, so a timeout set after initialize() applies; 0 or unset: none.
        String timeout = null == mProperties ? null : mProperties.getProperty(TIMEOUT);
        int millis = null == timeout ? 0 : Integer.parseInt(timeout.trim());
        mConnection.setConnectTimeout(millis);
        mConnection.setReadTimeout(millis);

        mConnection.setRequestProperty("Content-Type",
                contentType + "; charset=\"" + (null == charset ? "utf-8" : charset) + "\"");
        if (null != mAuthorization) {
            mConnection.setRequestProperty("Authorization", mAuthorization);
        }
    }

    /** Sets a request header; only between connect() and getOutputStream(). */
    protected void addHeader(String name, String value) {
        mConnection.setRequestProperty(name, value);
    }

    /** The stream the request body is written to. */
    protected OutputStream getOutputStream() throws IOException {
        mOut = mConnection.getOutputStream();
        return mOut;
    }

    /**
     * Sends the request and returns the reply body. A reply other than 200 is an IOException
     * naming the HTTP status and the CIMError header, if any.
     */
    protected InputStream getInputStream() throws IOException {
        int status = mConnection.getResponseCode();
        if (HttpURLConnection.HTTP_OK != status) {
            String cimError = mConnection.getHeaderField("CIMError");
            close(mConnection.getErrorStream());
            throw new IOException("HTTP " + status + " " + mConnection.getResponseMessage()
                    + (null == cimError ? "" : ", CIMError: " + cimError));
        }
        mIn = mConnection.getInputStream();
        return mIn;
    }

    /** Ends the current request: closes its streams, so the JDK may reuse the connection. */
    protected void connectionDone() {
        close(mOut);
        close(mIn);
        mOut = null;
        mIn = null;
    }

    /** Ends the current request and drops its connection. */
    protected void disconnect() {
        connectionDone();
        if (null != mConnection) {
            mConnection.disconnect();
            mConnection = null;
        }
    }

    private static void close(Closeable stream) {
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException e) {
                // the request is over either way
            }
        }
    }

    /** The Accept-Language value: the language tags of mLocales joined by ", ". */
    protected String getLocaleString() {
        if (null == mLocales || 0 == mLocales.length) {
            return Locale.getDefault().toLanguageTag();
        }
        StringJoiner tags = new StringJoiner(", ");
        for (Locale locale : mLocales) {
            tags.add(locale.toLanguageTag());
        }
        return tags.toString();
    }

    /** Records the traced calls, as CIMClientTrace.initTrace set up. */
    protected CIMClientTrace getClientLogger() {
        return mTrace;
    }
}
