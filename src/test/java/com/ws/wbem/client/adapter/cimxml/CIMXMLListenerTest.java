/*
 * Runs CIMXMLListener as a caller would: each test adds listeners on port 0, posts CIM-XML
 * ExportIndication requests with java.net.http, and reads what the listener's callback put in a
 * queue. addListener records each bound port so that removeListeners can free them after the test.
 * The HTTPS test creates a key pair with keytool and sets the key and trust store properties
 * before the addListener call they are meant for. The last test checks the HTTP status of
 * malformed or incomplete requests and that nothing reached the callback.
 */
package com.ws.wbem.client.adapter.cimxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.cim.CIMInstance;
import javax.cim.UnsignedInteger16;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The listener as a caller uses it: indications posted over HTTP(S), bad requests refused. */
class CIMXMLListenerTest {

    /**
     * One ExportIndication carrying a CIM_AlertIndication with a string and a uint16 property; its
     * MESSAGE ID 4711 must reappear in the reply.
     */
    private static final String EXPORT = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"4711\" PROTOCOLVERSION=\"1.0\">"
            + "<SIMPLEEXPREQ><EXPMETHODCALL NAME=\"ExportIndication\"><EXPPARAMVALUE NAME=\"NewIndication\">"
            + "<INSTANCE CLASSNAME=\"CIM_AlertIndication\">"
            + "<PROPERTY NAME=\"Message\" TYPE=\"string\"><VALUE>disk full</VALUE></PROPERTY>"
            + "<PROPERTY NAME=\"PerceivedSeverity\" TYPE=\"uint16\"><VALUE>6</VALUE></PROPERTY>"
            + "</INSTANCE></EXPPARAMVALUE></EXPMETHODCALL></SIMPLEEXPREQ></MESSAGE></CIM>";

    /**
     * JUnit creates a new test object for each test, so each test has its own listener, queue and
     * port list.
     */
    private final CIMXMLListener mListener = new CIMXMLListener();
    /**
     * Each entry pairs the request path with the delivered indication; the blocking queue lets a
     * test wait up to a timeout for delivery.
     */
    private final BlockingQueue<Map.Entry<String, CIMInstance>> mReceived = new LinkedBlockingQueue<>();
    private final List<Integer> mPorts = new ArrayList<>();

    @AfterEach
    void removeListeners() {
        // Frees every port that addListener recorded.
        mPorts.forEach(mListener::removeListener);
    }

    private int addListener() {
        // Port 0 asks for any free port, and the bound port is returned; the callback only queues
        // the path and the indication.
        final int port = mListener.addListener((url, indication) -> mReceived.add(Map.entry(url, indication)), 0, "http");
        mPorts.add(port);
        return port;
    }

    private static HttpClient client(final SSLContext context) {
        final HttpClient.Builder builder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1);
        // A null context means plain HTTP; otherwise the context's keys and trust managers decide
        // the TLS handshake.
        return null == context ? builder.build() : builder.sslContext(context).build();
    }

    private static HttpResponse<String> send(final HttpClient client, final String url, final String method,
            final String exportMethod, final String body) throws IOException, InterruptedException {
        // Each request goes to /indications with the header CIMExport: MethodRequest; a null body
        // sends none.
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + "/indications"))
                .method(method, null == body ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .header("CIMExport", "MethodRequest");
        // A null exportMethod leaves out CIMExportMethod, which refusesBadRequests expects to
        // yield 400.
        if (null != exportMethod) {
            request.header("CIMExportMethod", exportMethod);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> post(final HttpClient client, final String url) throws IOException, InterruptedException {
        return send(client, url, "POST", "ExportIndication", EXPORT);
    }

    @Test
    void deliversIndicationOverHTTPAndFreesPortOnRemove() throws Exception {
        final int port = addListener();
        assertTrue(port > 0);

        final HttpResponse<String> response = post(client(null), "http://localhost:" + port);
        assertEquals(200, response.statusCode());
        assertEquals("MethodResponse", response.headers().firstValue("CIMExport").orElse(null));
        // The reply is a CIM-XML EXPMETHODRESPONSE that echoes the request's MESSAGE ID.
        assertTrue(response.body().contains("<MESSAGE ID=\"4711\"") && response.body().contains("EXPMETHODRESPONSE"), response.body());

        // Waits at most five seconds for the callback to deliver.
        final Map.Entry<String, CIMInstance> received = mReceived.poll(5, TimeUnit.SECONDS);
        // The callback receives the request path, not the full URL.
        assertEquals("/indications", received.getKey());
        final CIMInstance indication = received.getValue();
        assertEquals("CIM_AlertIndication", indication.getClassName());
        assertEquals("disk full", indication.getPropertyValue("Message"));
        // The uint16 value arrives as an UnsignedInteger16, typed by the TYPE attribute in the
        // XML.
        assertEquals(new UnsignedInteger16(6), indication.getPropertyValue("PerceivedSeverity"));

        mListener.removeListener(port);
        // Once the listener is removed, its port refuses connections.
        assertThrows(ConnectException.class, () -> new Socket(InetAddress.getLoopbackAddress(), port).close());
    }

    @Test
    void deliversOverHTTPSAndRequiresTrustedClientCertificate(@TempDir final Path dir) throws Exception {
        final String keyStore = dir.resolve("listener.p12").toString();
        final Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-storetype", "PKCS12", "-keystore", keyStore, "-storepass", "secret", "-keypass", "secret",
                "-alias", "listener", "-keyalg", "EC", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2")
                .inheritIO().start();
        // An exit code of 0 means keytool wrote the store.
        assertEquals(0, keytool.waitFor());

        // The client trusts the listener's certificate and, for the second context, presents it as its own.
        final KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(keyStore))) {
            store.load(in, "secret".toCharArray());
        }
        final TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "secret".toCharArray());
        // noCertificate only trusts the listener; withCertificate also presents the same key pair,
        // which the store therefore trusts as a client certificate.
        final SSLContext noCertificate = SSLContext.getInstance("TLS");
        noCertificate.init(null, trust.getTrustManagers(), null);
        final SSLContext withCertificate = SSLContext.getInstance("TLS");
        withCertificate.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        // With the key store and its password set, the listener added next speaks HTTPS even
        // though addListener is given http.
        mListener.setProperty("javax.wbem.listener.keyStore", keyStore);
        mListener.setProperty("javax.wbem.listener.keyStorePassword", "secret");
        final String url = "https://localhost:" + addListener();
        assertEquals(200, post(client(noCertificate), url).statusCode());
        assertEquals("disk full", mReceived.poll(5, TimeUnit.SECONDS).getValue().getPropertyValue("Message"));

        // With a trust store set as well, the next listener requires a client certificate that
        // this store trusts; the listener's own certificate qualifies.
        mListener.setProperty("javax.wbem.listener.trustStore", keyStore);
        final String strictURL = "https://localhost:" + addListener();
        // Without a client certificate the handshake fails, which the HTTP client reports as an
        // IOException.
        assertThrows(IOException.class, () -> post(client(noCertificate), strictURL));
        assertEquals(200, post(client(withCertificate), strictURL).statusCode());
    }

    @Test
    void refusesBadRequests() throws Exception {
        final String url = "http://localhost:" + addListener();
        final HttpClient client = client(null);
        // GET is refused with 501, a POST without CIMExportMethod with 400, and a body that is not
        // well-formed CIM-XML with 500; none of them reaches the callback.
        assertEquals(501, send(client, url, "GET", "ExportIndication", null).statusCode());
        assertEquals(400, send(client, url, "POST", null, EXPORT).statusCode());
        assertEquals(500, send(client, url, "POST", "ExportIndication", "<CIM><MESSAGE ID=\"1\"></CIM>").statusCode());
        assertTrue(mReceived.isEmpty());

        // A null protocol makes addListener throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> mListener.addListener((url2, indication) -> { }, 0, null));
    }
}
