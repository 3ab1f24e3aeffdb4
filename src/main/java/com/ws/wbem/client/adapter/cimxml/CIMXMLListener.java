package com.ws.wbem.client.adapter.cimxml;

import com.ws.wbem.client.adapter.common.HTTPServer;
import com.ws.wbem.client.adapter.common.TLSInfo;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import javax.wbem.listener.IndicationListener;
import javax.wbem.listener.WBEMListener;

/**Class representing a WBEMListener that provides indication transport using HTTP.<br>
 * This class is to provide indication delivery using HTTP though the WBEMListener interface.
 * The class manages its own instances of HTTPServer where necessary.  The HTTPServer allows
 * us to use SSL for this data transport if desired.  Listeners are added via addListener
 * where a port is given and an event will be delivered via the IndicationListener
 * class.<br>
 * <br>
 * Methods <b>setProperty</b> and <b>getProperty</b> provide information needed to set up
 * SSL connections.
 */
public class CIMXMLListener implements WBEMListener {
    
    private final Hashtable<Integer, Listener> mListenerTable = new Hashtable<Integer, Listener>();
    private final Properties mProperties = new Properties();
    
    /**Construct a CIMXMLListener object.
     * A simple constructor for the class.  This does not actually start the listener's
     * service.  That will happen as the result of client calls to addListener to add an
     * instance of class IndicationListener to the service.<br>
     * <br>
     * If SSL (secure HTTP) is needed, the key store is set through setProperty
     * before calling addListener.<br>
     * <br>
     */
    public CIMXMLListener() {
        // The listeners are taken care of in the hashtable.
    }
    
    /* (non-Javadoc)
     * @see javax.wbem.listener.WBEMListener#addListener(javax.wbem.listener.IndicationListener, int, java.lang.String)
     */
    public int addListener(final IndicationListener listener, final int port, final String protocol) {
        // Delegates with a null URI; the four-argument form ignores the URI anyway.
        return addListener(listener, port, protocol, null);
    }
    
    
    /* (non-Javadoc)
     * @see javax.wbem.listener.WBEMListener#addListener(javax.wbem.listener.IndicationListener, int, java.lang.String, java.lang.String)
     */
    public int addListener(final IndicationListener listener, final int port, final String protocol, final String uri) {
        try {
            final Listener addedListener = new Listener(listener, port, protocol);
            // The table is keyed by the port the server actually bound, not the requested one, so
            // a request for port 0 is stored under the port the system picked; that same number is
            // returned and is what removeListener expects.
            mListenerTable.put(new Integer(addedListener.getPort()), addedListener);
            return addedListener.getPort();
        } catch (Exception e) {
            // Any failure while building or starting the server, including a null protocol or a
            // socket error, reaches the caller as IllegalArgumentException carrying only the
            // original message.
            throw new IllegalArgumentException(e.getMessage());
        }
    }
    
    /* (non-Javadoc)
     * @see javax.wbem.listener.WBEMListener#getProperty(java.lang.String)
     */
    public String getProperty(final String propertyName) {
        return mProperties.getProperty(propertyName);
    }
    
    /* (non-Javadoc)
     * @see javax.wbem.listener.WBEMListener#removeListener(int)
     */
    public void removeListener(final int port) {
        // The entry stays in the table after its server is stopped, so a later addListener on the
        // same port replaces it, and removing an unknown port does nothing.
        final Listener removedListener = mListenerTable.get(new Integer(port));
        if (null != removedListener)
        	removedListener.stop();
    }
    
    /* (non-Javadoc)
     * @see javax.wbem.listener.WBEMListener#setProperty(java.lang.String, java.lang.String)
     */
    public void setProperty(final String propertyName, final String value) {
        // A null value removes the key, because Properties cannot hold null values.
        if (null == value) {
            // Assume the intent is to remove the property from the table.
            mProperties.remove(propertyName);
        }
        else {
            // Just rewrite the property.
            mProperties.put(propertyName, value);
        }
    }

	/**<b>Listener</b><br>
	 * Private convenience class used by CIMXMLListener to control an instance of HTTPServer.  Simply
	 * provides the means to manage and manipulate this type regarding their state.
	 */
	class Listener {
    	
        private int mPort;
    	private HTTPServer mServerListener;
        private final IndicationListener mIndicationListener;
        
        /**Creates a Listener object and starts its HTTPServer.
         * 
         * @param pIndicationListener  An instance of IndicationListener that notifies
         *                             our client when new indications have been sent by the
         *                             indication provider.
         * @param port                 The port to listen on.
         * @param pProtocol            The protocol string; it must not be null.
         * @exception IOException      When we cannot allocate a socket.
         * @throws Exception           When the server cannot be started.
         */
        public Listener(final IndicationListener pIndicationListener, final int port, final String pProtocol) throws Exception {
            
        	// Checked before start so that no server is bound when the protocol is missing; the
        	// protocol value itself is not used beyond this check.
        	if (null == pProtocol) {
        		throw new IllegalArgumentException("Protocol shall not be null.");
        	}
        	
        	mIndicationListener = pIndicationListener;
        	start(port);
        }
        
        int getPort() {
            return mPort;
        }
        
        private synchronized void start(final int port) throws Exception {
            try {
            	final CIMXMLListenerHandler cimXMLListenerHandler = new CIMXMLListenerHandler(mIndicationListener);
            	
            	// Set up the SSL if needed.
            	final String keyStore  = mProperties.getProperty("javax.wbem.listener.keyStore", null);
            	// TLS is enabled only when a key store is set; trust store, password and ciphers
            	// are read only in that case, so setting them without a key store has no effect.
            	TLSInfo tlsInfo = null;
            	if (null != keyStore) {
            		final String trustStore = mProperties.getProperty("javax.wbem.listener.trustStore", null);
            		final String keyStorePassword = mProperties.getProperty("javax.wbem.listener.keyStorePassword", null);
            		final String cipherList = mProperties.getProperty("javax.wbem.listener.ciphers", null);
            		
            		String[] suites = new String[0];
            		if (null != cipherList) {
            			// Splits on commas and trims the whitespace around them, so "A, B ,C"
            			// gives three suite names; with no cipher property an empty array is
            			// passed.
            			suites = cipherList.split("\\s*,\\s*");
            		}
            		
            		// Client-certificate checking is requested exactly when a trust store is
            		// configured.
            		tlsInfo = new TLSInfo(
            				null != trustStore, 
            				keyStore, keyStorePassword, 
            				trustStore, suites);
            	}
            	// The properties are read when the server starts, so later setProperty calls do
            	// not affect servers that are already running.
            	mServerListener = new HTTPServer(tlsInfo);
                mServerListener.setURLHandler("/", cimXMLListenerHandler, null);
                
                // Start the server on the given port.
                mServerListener.start(null, port); 
                // Reads the bound port back from the server so that a requested port of 0 is
                // recorded as the real one.
                mPort = mServerListener.getPort();
                
            } catch (IOException ioe) {
                // Only an IOException clears the server reference; other exceptions leave whatever
                // was assigned, and stop then acts on it.
                mServerListener = null; 
                throw ioe;
            }
        }
        
        void stop() {
        	// Guards against a server that never started or was cleared after a socket failure.
        	if (null != mServerListener)
        		mServerListener.stop(); 
        }
    }
}
