/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.wbem.listener;

/** Listens on ports for indications and hands each to its IndicationListener. */
public interface WBEMListener {

    /** Starts listening on the port (0: any free port) and returns the port bound. */
    int addListener(IndicationListener listener, int port, String protocol);

    int addListener(IndicationListener listener, int port, String protocol, String localAddr);

    String getProperty(String name);

    void removeListener(int port);

    void setProperty(String name, String value);
}
