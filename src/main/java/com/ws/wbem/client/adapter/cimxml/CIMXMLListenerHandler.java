package com.ws.wbem.client.adapter.cimxml;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.ws.cim.xmlcim.CIMXMLElementsParser;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMInstance;
import javax.wbem.listener.IndicationListener;
import javax.xml.namespace.QName;
import javax.xml.stream.Location;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.xml.sax.SAXParseException;

/**The default Indication handler.<br>
 * This handler sends incoming indications to the listener object passed in at
 *  construction. It uses the IndicationListener interface.  On error, it sends
 *  an error status code and a description of the error.
 */
public class CIMXMLListenerHandler implements HttpHandler {
    
    private final IndicationListener mListener;
    private String mIndicationURL;
    private final XMLInputFactory mFactory;
    
    /**
     * Constructor.
     * @param pListener The indication listener that receives the parsed indications
     */
    public CIMXMLListenerHandler(final IndicationListener pListener) {
        mListener = pListener;
        
        // One factory serves every request on this handler; coalescing makes each text node arrive
        // as a single event, and external entities are turned off so request bodies cannot pull in
        // outside content.
        mFactory = XMLInputFactory.newInstance();
        mFactory.setProperty(XMLInputFactory.IS_COALESCING, true);
        mFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    }
    
    /**Construct the special HTTP header fields that are expected on a HTTP response.<br>
     * This most important of these HTTP header fields is the CIMEXPORT header.
	 * Set up the header for an export MethodResponse.
	 */
	public void addResponseHeaderFields(final Headers headers)
	{
	    headers.add("CIMExport", "MethodResponse");
	    headers.add("Content-Type", "application/xml; charset=\"utf-8\"");
	}
    
    /* (non-Javadoc)
     * @see com.sun.net.httpserver.HttpHandler#handle(com.sun.net.httpserver.HttpExchange)
     */
    public void handle(final HttpExchange pExchange) throws IOException {
        try {
            // Only POST carries an export request; any other method gets 501 with a short text
            // body.
            if (!pExchange.getRequestMethod().equals("POST")) {
                pExchange.sendResponseHeaders(501, "Not Implemented.".getBytes().length);
                pExchange.getResponseBody().write("Not Implemented.".getBytes());
                return;
            }
            
            final Logger logger = Logger.getLogger("com.ws.wbem.client");

            // Verify we have the proper "ExportIndication" field set.  If
            // not, this is an error.
            final String exportMethod = pExchange.getRequestHeaders().getFirst("CIMExportMethod");
            // The header must equal "ExportIndication" exactly, case included; a missing header
            // and a wrong value both get 400.
            if (null == exportMethod || !exportMethod.equals("ExportIndication")) {
                pExchange.sendResponseHeaders(400, "Missing header ExportIndication".getBytes().length);
                pExchange.getResponseBody().write("Missing header ExportIndication".getBytes());
                return;
            }
            
            // This definition is the message ID that will be sent back within our
            // response to CIMOM.
            final String[] messageID = {null};
			
            // Set up response header stuff.
            mIndicationURL = pExchange.getRequestURI().getPath();
			// Response headers are set before the body is parsed, so they are present on the 500
			// reply as well.
			addResponseHeaderFields(pExchange.getResponseHeaders());
			
            // parse the indication
			final CIMInstance indication = parseInstance(mFactory.createXMLStreamReader(pExchange.getRequestBody()), messageID);
			
			// Now send to listener.
            try {
                // A failure inside the listener is logged and swallowed, so the sender still gets
                // a 200 export response; only request handling and parsing errors produce a 500.
                mListener.indicationOccured(mIndicationURL, indication);
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Caught exception when processing indication for URL: " + mIndicationURL, t);
                // we eat the exception and return an EMR to CIMOMServer
            }
            
			// Add CIM-XML marker text.
			final String xml = String.format(
			        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CIM DTDVERSION=\"2.0\" CIMVERSION=\"2.0\"><MESSAGE ID=\"%s\" PROTOCOLVERSION=\"1.0\">" +
			                "<SIMPLEEXPRSP><EXPMETHODRESPONSE NAME=\"ExportIndication\"></EXPMETHODRESPONSE></SIMPLEEXPRSP>" +
			                "</MESSAGE></CIM>", String.valueOf(messageID[0]).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"));
			// The length is measured in default-charset bytes, matching the bytes written next;
			// the MESSAGE ID is echoed escaped as attribute text, and is the string "null" in the
			// reply when the request had no MESSAGE ID.
			pExchange.sendResponseHeaders(200, xml.getBytes().length);
			pExchange.getResponseBody().write(xml.getBytes());
		} catch (Exception e) {
            // Report the failure with a 500 error; for a SAXParseException or an
            // XMLStreamException with a location the URI and line number of the error are included.
                
            // Any exception lands here, not only parse errors; URI and line are added only for a
            // parse exception that knows its location, so other failures give the generic text alone.
            final StringBuilder parseError = new StringBuilder("XML Parsing error: <b>Parse Error with Request:\n");
                
            // Get the system ID (URI) and Line number.
            if (e instanceof SAXParseException) {
              final SAXParseException spex = (SAXParseException) e;
              parseError.
                append("** URI: ").append(spex.getSystemId()).append('\n').
                append("** Line: ").append(spex.getLineNumber()).append('\n');
            } else if (e instanceof XMLStreamException && null != ((XMLStreamException) e).getLocation()) {
              final Location location = ((XMLStreamException) e).getLocation();
              parseError.
                append("** URI: ").append(location.getSystemId()).append('\n').
                append("** Line: ").append(location.getLineNumber()).append('\n');
            }
            
            parseError.append("</b>");  // Stop the response coloring of this block of text.
			
            // Tell CIMOM, we got a (programmer's) problem here...
            pExchange.sendResponseHeaders(500, parseError.toString().getBytes().length);
            pExchange.getResponseBody().write(parseError.toString().getBytes());

        } finally {
            // Close the input and output streams.
            pExchange.getRequestBody().close();
            
            // Both streams are closed in every path, which ends the exchange even after an early
            // return.
            pExchange.getResponseBody().close();
        }
    }
   
    
    /**
     * The message id is returned through a one-element array so the method can also return the
     * instance; it stays null when no MESSAGE element is found.
     */
    private CIMInstance parseInstance(final XMLStreamReader pXmlReader, final String[] messageId) throws XMLStreamException {
        int token = pXmlReader.next();
        CIMInstance instance = null;
        
        /*
         * Walk the XML events, collecting the instance and the message id
         */
        while (token != XMLStreamConstants.END_DOCUMENT) {
            
            switch(token) {
            case XMLStreamConstants.START_ELEMENT:
                final QName qn = pXmlReader.getName();
                if (null != qn) {
                    final String name = qn.getLocalPart();
                    
                    // If several INSTANCE elements appear, the last one parsed wins; with none,
                    // null goes to the listener.
                    if ("INSTANCE".equals(name)) {
                    	// parse the instance
                    	instance = CIMXMLElementsParser.parseInstance(pXmlReader, null);
                    }
                    else if ("MESSAGE".equals(name)) {
                    	// parse the message to collect the message id to return in the EMR
                    	messageId[0] = pXmlReader.getAttributeValue(null, "ID");
                    }
                }
                break;
                   
            default:
                break;
            }
            
            token = pXmlReader.next();
        }
        
        // The reader is closed only when the end of the document is reached; an exception skips
        // this close.
        pXmlReader.close();
        
        return instance;
                
    }

    public void setIndicationURL(String pIndicationURL) {
        this.mIndicationURL = pIndicationURL;
    }

}
