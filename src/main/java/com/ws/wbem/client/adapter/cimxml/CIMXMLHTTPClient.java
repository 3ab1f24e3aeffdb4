/*
 * Implements the WBEM client operations over HTTP by sending CIM-XML requests and parsing the
 * replies. Each operation checks its arguments, then calls the inherited connect with the
 * application/xml content type and adds the CIM headers. It streams the request body through a
 * CIMXMLRequestStreamWriter and turns the reply into its result with a CIMXMLResponseStreamParser.
 * A finally block then calls connectionDone and closes the writer, on success or failure. Shared
 * state is the property set, read when initialize sets up tracing and the inherited client, and an
 * atomic flag that allows one initialize until close clears it.
 */
package com.ws.wbem.client.adapter.cimxml;

import com.ws.logging.CIMClientTrace;
import com.ws.wbem.client.adapter.common.HTTPClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMQualifierType;
import javax.cim.UnsignedInteger32;
import javax.security.auth.Subject;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.WBEMOperation;
import javax.wbem.WBEMOperationErrors;
import javax.wbem.client.EnumerateResponse;
import javax.wbem.client.WBEMClient;
import javax.xml.stream.XMLStreamException;

/**
 * The inherited HTTPClient members supply the connection, header, stream and logger calls used
 * below; this class supplies the default ports and the request path through its three overrides.
 */
public class CIMXMLHTTPClient extends HTTPClient implements WBEMClient {

	/**
	 * Passed as the content type to every connect call in this class, so each request body is
	 * declared as XML.
	 */
	private static final String CONTENT_TYPE_XML = "application/xml";
    /**
     * Returned by getDefaultHTTPPort; together with the HTTPS value below these are the standard
     * CIM-XML ports, 5988 for plain HTTP and 5989 for HTTPS.
     */
    private static final String STANDARD_HTTPPORT = "5988";
    private static final String STANDARD_HTTPSPORT = "5989";
    
    /**
     * Request path handed to the base class through getProtocolPath.
     */
    private static final String CIMOM_POST = "/cimom";
    
    /**
     * Prefix of the text getMessage returns when a message cannot be loaded; the key is appended,
     * so a missing ERROR_CC_NULL entry yields this prefix followed by ERROR_CC_NULL.
     */
    private static final String ERROR = "Could not retrieve error message with ID: ";
    
    /**
     * The bundle is looked up under this class's fully qualified name, so the message properties
     * must sit in the same package path as the class, with optional locale suffixes.
     */
    private static final String BUNDLE_NAME = CIMXMLHTTPClient.class.getName(); 
    
    /**
     * Client settings: the constructor seeds defaults, setProperty adds or removes entries, and
     * initialize reads the trace keys and hands the whole set to initializeClient. Trace settings
     * changed after initialize are visible through getProperty but are not applied, because
     * initTrace is only called from initialize.
     */
    private final Properties mProperties;
    /**
     * Set by a successful compare-and-set in initialize and cleared by close, so a second
     * initialize without an intervening close is rejected.
     */
    private final AtomicBoolean mInitialized = new AtomicBoolean(false);
    
    
    /**
     * No client trace is enabled by default
     * 5MB * 3 files = 15MB
     */
    public CIMXMLHTTPClient() {
    	// Defaults are stored as strings because Properties.getProperty, which initialize uses,
    	// returns null for non-string values. 5242880 is 5 x 1024 x 1024 bytes. The log directory
    	// key is not seeded, so initialize passes null for it unless setProperty supplies one.
    	mProperties = new Properties();
    	mProperties.put("javax.wbem.client.timeout", "0");
    	mProperties.put("javax.wbem.client.log.maxfilesize", "5242880");
    	mProperties.put("javax.wbem.client.log.numfiles", "3");
    	mProperties.put("javax.wbem.client.log.file.enabled", "OFF");
    	mProperties.put("javax.wbem.client.log.console.enabled", "OFF");
    	mProperties.put("javax.wbem.client.log.filename", "");
    }
    
    /**
     * Adds the headers most operations share: the operation kind, the CIM method name such as
     * GetClass, the target namespace and the locale. The namespace must be non-null, because
     * startsWith is called on it directly. invokeMethod builds its own CIMObject header instead of
     * calling this.
     */
    private void addHeaders(String method, CIMObjectPath path) throws IOException {
    	
	    // Added HTTP header "CIMOperation: MethodCall"
	    addHeader("CIMOperation", "MethodCall");
	    
	    // Added HTTP header "CIMMethod: <method name>"
	    addHeader("CIMMethod", method);
	    
	    // Added HTTP header "CIMObject: <namespace>", URL encoded without the leading slash
	    String namespace = path.getNamespace();
	    // Only one leading slash is dropped: /root/cimv2 becomes root/cimv2, while //root would
	    // still keep one slash.
	    if (namespace.startsWith("/")) {
	    	namespace = namespace.substring("/".length());
	    }
	    // URLEncoder escapes the slash, so root/cimv2 is sent as root%2Fcimv2; a space in the
	    // namespace would become a plus sign.
	    try {
			addHeader("CIMObject", URLEncoder.encode(namespace, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is reported as unsupported, the namespace is sent unencoded instead of
			// failing the request.
			addHeader("CIMObject", namespace);
		}

    	// Locale
	    addHeader("Accept-Language", getLocaleString());		    
    	
    }

    /* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#associatorClasses(javax.cim.CIMObjectPath, java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean)
     */
    public CloseableIterator<CIMClass> associatorClasses(CIMObjectPath path,
			String assocClass, String resultClass, String role,
			String resultRole, boolean includeQualifiers) throws WBEMException {

    	// Only a missing path or object name is rejected here, as a WBEMException with the
    	// invalid-parameter code; the namespace is not checked even though addHeaders dereferences
    	// it.
    	if ( null == path || null == path.getObjectName() ) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, getMessage("ERROR_SOURCE_NULL", null));
		}
    	
    	// The key-free class path is traced and sent, so an instance path still asks for classes.
    	CIMObjectPath classPath = path;
		if ( null != path.getKeys() ) {
			// the path is referencing a class, no keys allowed
			classPath = new CIMObjectPath(path.getScheme(), path.getHost(), path.getPort(), path.getNamespace(), path.getObjectName(), null);
		}
		
		// The logger is called with classPath before connect, so this call happens even when the
		// connection then fails.
		getClientLogger().associatorClasses(classPath, assocClass, resultClass, role, resultRole, includeQualifiers);

    	CIMXMLRequestStreamWriter writer = null;

		try {
			connect(CONTENT_TYPE_XML, null);
			// The headers are built from the caller's path, keys and all, while the body below is
			// written from classPath; the CIMMethod header is Associators, the same name
			// associatorInstances sends.
			addHeaders("Associators", path);
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.associatorClasses(classPath, assocClass, resultClass, role, resultRole, includeQualifiers);

			// The parser's result is cast to the expected iterator type; a reply of another type
			// raises ClassCastException, which neither catch block converts. The return value is
			// computed before the finally block runs connectionDone and closes the writer.
			return (CloseableIterator<CIMClass>) new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			// XML and I/O failures both become the same other-failure WBEMException, tagged with
			// ASSOCIATORCLASSES and the object name of the caller's path.
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.ASSOCIATORCLASSES, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.ASSOCIATORCLASSES, path.getObjectName());
		} finally {			
			// connectionDone runs before the writer is closed, and it also runs when connect
			// itself threw; in that case writer is still null and its close is skipped.
			connectionDone();
			if ( null != writer ) writer.close(); 
		}

    }

    /* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#associatorInstances(javax.cim.CIMObjectPath, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String[])
     */
	public CloseableIterator<CIMInstance> associatorInstances(CIMObjectPath path,
			String assocClass, String resultClass, String role,
			String resultRole, String[] propertyNames) throws WBEMException {
		
    	// Unlike associatorClasses, the path is passed on unchanged below, keys included.
    	if ( null == path || null == path.getObjectName() ) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, getMessage("ERROR_SOURCE_NULL", null));
		}
    	
    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("Associators", path);
			
			// Here the logger is called after connect and the headers, so a connection failure
			// means no trace entry is made.
			getClientLogger().associatorInstances(path, assocClass, resultClass, role, resultRole, propertyNames);
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.associatorInstances(path, assocClass, resultClass, role, resultRole, propertyNames);

			return (CloseableIterator<CIMInstance>) new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			// Failures are tagged OPENASSOCIATORS, the same operation code the pull-style
			// associators method below uses.
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.OPENASSOCIATORS, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.OPENASSOCIATORS, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}
	}

	/**
	 * Opens a pull-style associator enumeration. The filter, timeout, continue-on-error flag and
	 * maximum count are written into the request, and the reply is cast to EnumerateResponse. No
	 * argument check comes first, so a null path is not rejected up front; connect runs and then
	 * addHeaders dereferences the path.
	 */
	public EnumerateResponse<CIMInstance> associators(CIMObjectPath path,
			String assocClass, String resultClass, String role,
			String resultRole, String[] propertyNames,
			String filterQueryLanguage, String filterQuery,
			UnsignedInteger32 operationTimeout, boolean continueOnError,
			UnsignedInteger32 maxObjectCount) throws WBEMException {
		
    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			// The CIMMethod header here is OpenAssociatorInstances, unlike the Associators header
			// sent by the two iterator-returning methods above.
			addHeaders("OpenAssociatorInstances", path);
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.associators(path, assocClass, resultClass, role, resultRole, propertyNames, 
					filterQueryLanguage, filterQuery, operationTimeout, continueOnError, maxObjectCount);

			return (EnumerateResponse<CIMInstance>) new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.OPENASSOCIATORS, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.OPENASSOCIATORS, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}
	}

	/* (non-Javadoc)
	 * @see javax.wbem.client.WBEMClient#close()
	 */
	public void close() {
		// The connection is dropped before the flag is cleared, after which initialize may be
		// called again.
		disconnect();
		mInitialized.set(false);
	}
	
	/* (non-Javadoc)
	 * @see javax.wbem.client.WBEMClient#closeEnumeration(javax.cim.CIMObjectPath, java.lang.String)
	 */
	public void closeEnumeration(CIMObjectPath path, String enumerationContext) throws WBEMException {
    	    	
    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("CloseEnumeration", path);
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.closeEnumeration(path, enumerationContext);

			// The parsed reply is discarded; the call returns normally once parsing completes
			// without an exception.
			new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.CLOSEENUMERATION, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.CLOSEENUMERATION, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}
		
	}

	/* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#createClass(javax.cim.CIMClass)
     */
    public void createClass(CIMClass cimClass) throws WBEMException {
    	
    	// A class without an object path is refused up front, because the headers and the failure
    	// reports below both read that path.
    	if ( null == cimClass || null == cimClass.getObjectPath() ) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, getMessage("ERROR_CC_NULL", null));
		}
    	
    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("CreateClass", cimClass.getObjectPath());
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.createClass(cimClass);

			// The reply is parsed against the class's own path, and the result is ignored because
			// createClass returns nothing.
			new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), cimClass.getObjectPath());
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(cimClass.getObjectPath(), e.getMessage(), WBEMOperation.CREATECLASS, cimClass.getObjectPath().getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(cimClass.getObjectPath(), e.getMessage(), WBEMOperation.CREATECLASS, cimClass.getObjectPath().getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}

    }

    /* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#createInstance(javax.cim.CIMInstance)
     */
    public CIMObjectPath createInstance(CIMInstance instance) throws WBEMException {

    	// Same guard as createClass, with the instance-specific message key ERROR_CI_NULL.
    	if ( null == instance || null == instance.getObjectPath() ) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, getMessage("ERROR_CI_NULL", null));
		}

    	CIMXMLRequestStreamWriter writer = null;

		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("CreateInstance", instance.getObjectPath());
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.createInstance(instance);
			
			// The create result is whatever object the parser returns, cast to CIMObjectPath.
			return (CIMObjectPath)new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), instance.getObjectPath());
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(instance.getObjectPath(), e.getMessage(), WBEMOperation.CREATEINSTANCE, instance.getObjectPath().getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(instance.getObjectPath(), e.getMessage(), WBEMOperation.CREATEINSTANCE, instance.getObjectPath().getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}

    }

    /* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#deleteClass(javax.cim.CIMObjectPath)
     */
    public void deleteClass(CIMObjectPath path) throws WBEMException {
    	
    	// Delete operations also require a namespace, which addHeaders strips and encodes; a
    	// missing one is rejected here as an invalid parameter.
    	if ( null == path || null == path.getNamespace() || null == path.getObjectName() ) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, getMessage("ERROR_CCN_NULL", null));
		}

    	CIMXMLRequestStreamWriter writer = null;

		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("DeleteClass", path);
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.deleteClass(path);

			new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.DELETECLASS, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.DELETECLASS, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}

    }

    /* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#deleteInstance(javax.cim.CIMObjectPath)
     */
    public void deleteInstance(CIMObjectPath path) throws WBEMException {

    	if ( null == path || null == path.getNamespace() || null == path.getObjectName() ) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, getMessage("ERROR_CIN_NULL", null));
		}

    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("DeleteInstance", path);
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.deleteInstance(path);

			new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.DELETEINSTANCE, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.DELETEINSTANCE, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}
    	
    }

    /* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#deleteQualifierType(javax.cim.CIMObjectPath)
     */
    public void deleteQualifierType(CIMObjectPath path) throws WBEMException {

    	// Qualifier deletes use the ERROR_CTN_NULL message key and send DeleteQualifier as the
    	// CIMMethod header.
    	if ( null == path || null == path.getNamespace() || null == path.getObjectName() ) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, getMessage("ERROR_CTN_NULL", null));
		}

    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("DeleteQualifier", path);
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.deleteQualifierType(path);

			new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.DELETEQUALIFIERTYPE, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.DELETEQUALIFIERTYPE, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}

    }

    /* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#enumerateClasses(javax.cim.CIMObjectPath, boolean, boolean, boolean)
     */
    public CloseableIterator<CIMClass> enumerateClasses(CIMObjectPath path, boolean deepInheritance,
            boolean localOnly, boolean includeQualifiers) throws WBEMException {

    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("EnumerateClasses", path);

			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.enumerateClasses(path, deepInheritance, localOnly, includeQualifiers);

			return (CloseableIterator<CIMClass>) new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.ENUMERATECLASSES, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.ENUMERATECLASSES, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}
    }

    /* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#enumerateInstances(javax.cim.CIMObjectPath, java.lang.String[])
     */
    public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath path,
            String[] propertyNames) throws WBEMException {
    	
    	// The message key here is ERROR_CIN_NULL, shared with deleteInstance and getInstance.
    	if ( null == path || null == path.getNamespace() || null == path.getObjectName() ) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, getMessage("ERROR_CIN_NULL", null));
		}

    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("EnumerateInstances", path);

			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.enumerateInstances(path, propertyNames);

			return (CloseableIterator<CIMInstance>) new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.OPENENUMERATEINSTANCES, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.OPENENUMERATEINSTANCES, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}
    }

    /**
     * Pull-style overload: it sends OpenEnumerateInstances with the filter, timeout,
     * continue-on-error flag and object count, and casts the reply to EnumerateResponse. Unlike
     * the iterator overload it performs no argument check.
     */
    public EnumerateResponse<CIMInstance> enumerateInstances(CIMObjectPath path,
			String[] propertyNames, String filterQueryLanguage,
			String filterQuery, UnsignedInteger32 operationTimeout,
			boolean continueOnError, UnsignedInteger32 maxObjectCount)
			throws WBEMException {

    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("OpenEnumerateInstances", path);

			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.enumerateInstances(path, propertyNames, filterQueryLanguage, filterQuery,
					operationTimeout, continueOnError, maxObjectCount);

			return (EnumerateResponse<CIMInstance>) new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.OPENENUMERATEINSTANCES, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.OPENENUMERATEINSTANCES, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}
	}

	/* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#enumerateQualifierTypes(javax.cim.CIMObjectPath)
     */
    public CloseableIterator<CIMQualifierType<?>> enumerateQualifierTypes(CIMObjectPath path)
            throws WBEMException {
    	
    	// Only the namespace is required; the object name may be null, in which case the failure
    	// reports below carry a null object name.
    	if ( null == path || null == path.getNamespace() ) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, getMessage("ERROR_CNN_NULL", null));
		}

    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("EnumerateQualifiers", path);

			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.enumerateQualifierTypes(path);

			return (CloseableIterator<CIMQualifierType<?>>) new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.ENUMERATEQUALIFIERTYPES, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.ENUMERATEQUALIFIERTYPES, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}
    	
    }

    /* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#execQuery(javax.cim.CIMObjectPath, java.lang.String, java.lang.String)
     */
    public CloseableIterator<CIMInstance> execQuery(CIMObjectPath path, String query,
            String queryLanguage) throws WBEMException {

    	// The language is checked before the query text, so when both are empty the caller gets
    	// ERROR_CQL_NULL. An empty string counts as missing, just like null.
    	if ( null == queryLanguage || 0 == queryLanguage.length() ) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, getMessage("ERROR_CQL_NULL", null));
		}
    	
    	if ( null == query || 0 == query.length() ) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, getMessage("ERROR_CQF_NULL", null));
		}
    	
    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("ExecQuery", path);

			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.execQuery(path, query, queryLanguage);

			return (CloseableIterator<CIMInstance>) new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.EXECUTEQUERY, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.EXECUTEQUERY, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}
    }

	/**
	 * Pull-style query: besides the query and language, the writer receives
	 * returnQueryResultClass, the timeout, the continue-on-error flag, the maximum count and
	 * resultClass. Unlike execQuery, query and language are not checked here.
	 */
	public EnumerateResponse<CIMInstance> execQueryInstances(
			CIMObjectPath path, String query, String queryLanguage,
			boolean returnQueryResultClass,
			UnsignedInteger32 operationTimeout, boolean continueOnError,
			UnsignedInteger32 maxObjectCount, CIMClass resultClass)
			throws WBEMException {
		
    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("OpenQueryInstances", path);

			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.execQueryInstances(path, query, queryLanguage, returnQueryResultClass, operationTimeout,
					continueOnError, maxObjectCount, resultClass);

			return (EnumerateResponse<CIMInstance>) new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.OPENQUERYINSTANCES, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.OPENQUERYINSTANCES, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}
	}

	/* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#getClass(javax.cim.CIMObjectPath, boolean, boolean)
     */
    public CIMClass getClass(CIMObjectPath path, boolean localOnly,
            boolean includeQualifiers) throws WBEMException {
    	
		// Only the object name is checked; the namespace goes unchecked even though addHeaders
		// dereferences it.
		if ( null == path || null == path.getObjectName() ) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, getMessage("ERROR_CCN_NULL", null));
		}

		CIMXMLRequestStreamWriter writer = null;

		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("GetClass", path);
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.getClass(path, localOnly, includeQualifiers);
			
			return (CIMClass) new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);

		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.GETCLASS, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.GETCLASS, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}

    }

    /**
     * Supplies 5988 to the inherited client as its default HTTP port.
     */
    @Override
	protected String getDefaultHTTPPort() {
		return STANDARD_HTTPPORT;
	}

	/**
	 * Supplies 5989 to the inherited client as its default HTTPS port.
	 */
	@Override
	protected String getDefaultHTTPSPort() {
		return STANDARD_HTTPSPORT;
	}

    /* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#getInstance(javax.cim.CIMObjectPath, java.lang.String[])
     */
    public CIMInstance getInstance(CIMObjectPath path, String[] propertyNames)
            throws WBEMException {

    	if ( null == path || null == path.getObjectName() ) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, getMessage("ERROR_CIN_NULL", null));
		}

    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("GetInstance", path);

			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.getInstance(path, propertyNames);

			return (CIMInstance)new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.GETINSTANCE, path.getObjectName());
		} catch (IOException e) {
			// This branch passes getLocalizedMessage and the XML branch passes getMessage; for
			// exceptions that do not override the localized form, the two return the same text.
			throw WBEMOperationErrors.getOtherFailureException(path, e.getLocalizedMessage(), WBEMOperation.GETINSTANCE, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}

    }

	/**
	 * Sends a PullInstances request carrying the enumeration context and maximum object count, and
	 * casts the reply to EnumerateResponse; nothing is validated first.
	 */
	public EnumerateResponse<CIMInstance> getInstances(CIMObjectPath path,
			String enumerationContext, UnsignedInteger32 maxObjectCount)
			throws WBEMException {
		
    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("PullInstances", path);
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.getInstances(path, enumerationContext, maxObjectCount);

			return (EnumerateResponse<CIMInstance>) new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.PULLINSTANCES, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.PULLINSTANCES, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}
	}

	/**
	 * Same as getInstances except for the PullInstancesWithPath header, the matching writer call
	 * and the PULLINSTANCESWITHPATH failure code.
	 */
	public EnumerateResponse<CIMInstance> getInstancesWithPath(
			CIMObjectPath path, String enumerationContext,
			UnsignedInteger32 maxObjectCount) throws WBEMException {
		
    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("PullInstancesWithPath", path);
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.getInstancesWithPath(path, enumerationContext, maxObjectCount);

			return (EnumerateResponse<CIMInstance>) new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.PULLINSTANCESWITHPATH, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.PULLINSTANCESWITHPATH, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}

	}

	/**
	 * Looks up a localized message by key. The bundle is loaded for the JVM default locale, not
	 * for the locales set through setLocales. Any exception during lookup, such as a missing
	 * bundle or key, yields the fixed prefix plus the key instead of propagating.
	 */
	private String getMessage(String key, Object[] args) {
		String value = null;
		
		try {
			ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault());
			value = resourceBundle.getString(key);
		} catch (Exception e) {
			return ERROR + key;
		}
		
		// With no arguments the raw bundle text is returned and MessageFormat is bypassed; every
		// call in this class passes null.
		if ( null == args ) {
			return value;
		}
		
		// Placeholders are filled from args by index: the pattern Class {0} missing with the
		// single argument CIM_X gives Class CIM_X missing.
		return MessageFormat.format(value, args);
		
	}

	/* (non-Javadoc)
	 * @see javax.wbem.client.WBEMClient#getProperty(java.lang.String)
	 */
	public String getProperty(String key) {
		// Returns null for keys that were never set or were removed by setProperty with a null
		// value.
		return mProperties.getProperty(key);
	}
	
	@Override
	protected String getProtocolPath() {
		// Supplies /cimom to the base class as the protocol path.
		return CIMOM_POST;
	}

	/* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#getQualifierType(javax.cim.CIMObjectPath)
     */
    public CIMQualifierType<?> getQualifierType(CIMObjectPath path)
            throws WBEMException {
    	
    	if ( null == path || null == path.getObjectName() ) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, getMessage("ERROR_CTN_NULL", null));
		}
    	
    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("GetQualifier", path);

			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.getQualifierType(path);

			return (CIMQualifierType<?>)new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.GETQUALIFIERTYPE, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getLocalizedMessage(), WBEMOperation.GETQUALIFIERTYPE, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}
    	
    }

	/**
	 * The compare-and-set lets only one caller initialize the client, even under concurrent calls.
	 * The path is checked first, so a call with a bad path leaves the client free to initialize.
	 */
	public void initialize(CIMObjectPath path, Subject subject, Locale[] locales) throws WBEMException {
		if ( null == path || null == path.getScheme() ) {
			throw new IllegalArgumentException(getMessage("ERROR_HOST_NOT_SPECIFIED", null));
		}
		
		// compareAndSet returns false when the flag is already true, so a second call before close
		// gets ALREADY_INITIALIZED. The flag is set before the trace and client set-up, so if
		// either of those throws, the flag stays set and close is needed before retrying.
		if ( !mInitialized.compareAndSet(false, true) ) {
			throw new WBEMException(getMessage("ALREADY_INITIALIZED", null));
		}

		// Locales are stored on the inherited field before the client is set up, replacing any
		// value from an earlier setLocales call.
		setLocales(locales);
		
		// Tracing is configured from the property values current at this moment, so setProperty
		// calls for the log keys must come before initialize.
		CIMClientTrace.initTrace(
				mProperties.getProperty("javax.wbem.client.log.maxfilesize"), 
				mProperties.getProperty("javax.wbem.client.log.numfiles"), 
				mProperties.getProperty("javax.wbem.client.log.dir"), 
				mProperties.getProperty("javax.wbem.client.log.filename"), 
				mProperties.getProperty("javax.wbem.client.log.console.enabled"), 
				mProperties.getProperty("javax.wbem.client.log.file.enabled"));

		// The same Properties object, not a copy, is handed to the inherited initializer.
		initializeClient(path, subject, mProperties);
		
	}
	
	/* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#invokeMethod(javax.cim.CIMObjectPath, java.lang.String, javax.cim.CIMArgument[], javax.cim.CIMArgument[])
     */
    public Object invokeMethod(CIMObjectPath path, String methodName,
            CIMArgument<?>[] inArguments, CIMArgument<?>[] outArguments)
            throws WBEMException {
    	
    	// A missing path, object name or method name is reported as IllegalArgumentException, not
    	// as the invalid-parameter WBEMException that the read operations use.
    	if ( null == path || null == path.getObjectName() || null == methodName ) {
			throw new IllegalArgumentException(getMessage("ERROR_CMN_NULL", null));
		}
    	    	    	
		// The call is traced before connect, so it is logged even when the connection fails.
		getClientLogger().invokeMethod(path, methodName, inArguments, outArguments);

		CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);
			
			// Added HTTP header "CIMOperation: MethodCall"
		    addHeader("CIMOperation", "MethodCall");
		    
		    // Added HTTP header "CIMMethod: <method name>"
		    addHeader("CIMMethod", methodName);
		    
		    // Added HTTP header "CIMObject: <local object path>", URL encoded
		    try {
				// The CIMObject header carries a local path: scheme, host and port are dropped
				// while namespace, object name and keys are kept, and the string form is
				// URL-encoded as UTF-8.
				addHeader("CIMObject", URLEncoder.encode(new CIMObjectPath(null, null, null, path.getNamespace(), path.getObjectName(), path.getKeys()).toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// The fallback sends the full path string, host part included, unencoded.
				addHeader("CIMObject", path.toString());
			}
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.invokeMethod(path, methodName, inArguments, outArguments);
			
			CIMXMLResponseStreamParser responseParser = new CIMXMLResponseStreamParser();
			ArrayList<CIMArgument<?>> outArgumentsFromCimom = new ArrayList<CIMArgument<?>>();
			// The parser fills the list with the output arguments it reads and returns the
			// method's return value separately.
			Object ret = responseParser.parseInvokeMethodResponse(getInputStream(), path, outArgumentsFromCimom);
			
			// Output arguments are copied by position for as far as the caller's array reaches. If
			// three come back and the array has length two, the first two are stored and the third
			// is dropped. A null array receives nothing, and surplus array slots keep their old
			// contents.
			for(int i=0; i<outArgumentsFromCimom.size(); i++) {
				if(outArguments != null && outArguments.length > i) {
					outArguments[i] = outArgumentsFromCimom.get(i);
				}
			}
				
			return ret;

		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.INVOKEMETHOD, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.INVOKEMETHOD, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}

    }
    
    /* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#modifyClass(javax.cim.CIMClass)
     */
    public void modifyClass(CIMClass cimClass) throws WBEMException {
    	
    	// Like invokeMethod, modifyClass reports a bad argument as IllegalArgumentException; the
    	// class is traced before connecting.
    	if ( null == cimClass || null == cimClass.getObjectPath() ) {
			throw new IllegalArgumentException(getMessage("ERROR_CC_NULL", null));
		}
    	
    	getClientLogger().modifyClass(cimClass);

    	CIMXMLRequestStreamWriter writer = null;
    	
		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("ModifyClass", cimClass.getObjectPath());
						
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.modifyClass(cimClass);

			new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), cimClass.getObjectPath());
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(cimClass.getObjectPath(), e.getMessage(), WBEMOperation.MODIFYCLASS, cimClass.getObjectPath().getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(cimClass.getObjectPath(), e.getMessage(), WBEMOperation.MODIFYCLASS, cimClass.getObjectPath().getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}

    }
    /* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#modifyInstance(javax.cim.CIMInstance, java.lang.String[])
     */
    public void modifyInstance(CIMInstance instance, String[] propertyNames)
            throws WBEMException {
    	
    	// Same IllegalArgumentException guard as modifyClass, followed by a trace before connect.
    	if ( null == instance || null == instance.getObjectPath() ) {
			throw new IllegalArgumentException(getMessage("ERROR_CI_NULL", null));
		}
    	    	
		getClientLogger().modifyInstance(instance, propertyNames);

		CIMXMLRequestStreamWriter writer = null;
    		
    		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("ModifyInstance", instance.getObjectPath());

			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.modifyInstance(instance, propertyNames);

			new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), instance.getObjectPath());
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(instance.getObjectPath(), e.getMessage(), WBEMOperation.MODIFYINSTANCE, instance.getObjectPath().getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(instance.getObjectPath(), e.getMessage(), WBEMOperation.MODIFYINSTANCE, instance.getObjectPath().getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}

    }
    
    /* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#referenceClasses(javax.cim.CIMObjectPath, java.lang.String, java.lang.String, boolean)
     */
    public CloseableIterator<CIMClass> referenceClasses(CIMObjectPath path,
			String resultClass, String role,
			boolean includeQualifiers) throws WBEMException {
    	
    	if ( null == path || null == path.getObjectName() ) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, getMessage("ERROR_SOURCE_NULL", null));
		}
    	
    	// As in associatorClasses, the key-free class path is traced and sent.
    	CIMObjectPath classPath = path;
		if ( null != path.getKeys() ) {
			// the path is referencing a class, no keys allowed
			classPath = new CIMObjectPath(path.getScheme(), path.getHost(), path.getPort(), path.getNamespace(), path.getObjectName(), null);
		}
		
		getClientLogger().referenceClasses(classPath, resultClass, role, includeQualifiers);

    	CIMXMLRequestStreamWriter writer = null;

		try {
			connect(CONTENT_TYPE_XML, null);
			// The References header is built from the caller's path with its keys, while the body
			// is written from classPath.
			addHeaders("References", path);
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.referenceClasses(classPath, resultClass, role, includeQualifiers);

			return (CloseableIterator<CIMClass>) new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.REFERENCECLASSES, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.REFERENCECLASSES, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}
    	
    }

	/* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#referenceInstances(javax.cim.CIMObjectPath, java.lang.String, java.lang.String, java.lang.String[])
     */
	public CloseableIterator<CIMInstance> referenceInstances(CIMObjectPath path,
			String resultClass, String role, String[] propertyNames)
			throws WBEMException {

    	if ( null == path || null == path.getObjectName() ) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, getMessage("ERROR_SOURCE_NULL", null));
		}

    	CIMXMLRequestStreamWriter writer = null;
		
		try {
			connect(CONTENT_TYPE_XML, null);

			// Here the trace comes after connect but before the headers are added.
			getClientLogger().referenceInstances(path, resultClass, role, propertyNames);
			addHeaders("References", path);
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.referenceInstances(path, resultClass, role, propertyNames);

			return (CloseableIterator<CIMInstance>) new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.OPENREFERENCES, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.OPENREFERENCES, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}

	}

	/**
	 * Pull-style references open: traced before connect, no argument checks,
	 * OpenReferenceInstances header, reply cast to EnumerateResponse.
	 */
	public EnumerateResponse<CIMInstance> references(CIMObjectPath path,
			String resultClass, String role, String[] propertyNames,
			String filterQueryLanguage, String filterQuery,
			UnsignedInteger32 operationTimeout, boolean continueOnError,
			UnsignedInteger32 maxObjectCount) throws WBEMException {

		getClientLogger().references(path, resultClass, role, propertyNames, filterQueryLanguage, filterQuery, operationTimeout, continueOnError, maxObjectCount);

		CIMXMLRequestStreamWriter writer = null;

		try {
			connect(CONTENT_TYPE_XML, null);
			addHeaders("OpenReferenceInstances", path);
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.references(path, resultClass, role, propertyNames,
					filterQueryLanguage, filterQuery, operationTimeout, continueOnError,
					maxObjectCount);

			return (EnumerateResponse<CIMInstance>) new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.OPENREFERENCES, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.OPENREFERENCES, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}

	}

	public void setLocales(Locale[] locales) {
		// The caller's array is stored as given, so later changes to it show through; null is
		// accepted.
		mLocales = locales;
	}
    
	public void setProperty(String key, String value) {
		// A null value removes the key instead of storing it, because Properties rejects null
		// values with a NullPointerException.
		if ( null == value ) {
			mProperties.remove(key);
		} else {
			mProperties.put(key, value);
			
			// the HTTPS protocol list is also needed as a system property
			if ( "https.protocols".equals(key) ) {
				// System.setProperty changes the setting for the whole JVM, not just this client;
				// removing the key later with a null value leaves the system property in place.
				System.setProperty(key, value);
			}
		}
	}
	
	/* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#createQualifierType(javax.cim.CIMQualifierType)
     */
    public void createQualifierType(CIMQualifierType<?> qualifierType)
            throws WBEMException {

        // Creation goes out as the same SetQualifier request that modification uses.
        setQualifierType(qualifierType);

    }

    /* (non-Javadoc)
     * @see javax.wbem.client.WBEMClient#modifyQualifierType(javax.cim.CIMQualifierType)
     */
    public void modifyQualifierType(CIMQualifierType<?> qualifierType)
            throws WBEMException {

        // Because it shares setQualifierType, a modify is traced through createQualifierType and
        // its failures carry CREATEQUALIFIERTYPE.
        setQualifierType(qualifierType);
        
	}

    /**
     * Writes a qualifier type with a SetQualifier request; createQualifierType and
     * modifyQualifierType both end here.
     */
    public void setQualifierType(CIMQualifierType<?> qualifierType)
            throws WBEMException {

        if ( null == qualifierType || null == qualifierType.getObjectPath()) {
            throw new IllegalArgumentException(getMessage("ERROR_CT_NULL", null));
        }

        CIMXMLRequestStreamWriter writer = null;
        // The path is read once, before the try, so that both catch blocks can report it.
        CIMObjectPath path = qualifierType.getObjectPath();
		
        try {
			
        	// Tracing sits inside the try, after the guard but before connect.
        	getClientLogger().createQualifierType(qualifierType);

			connect(CONTENT_TYPE_XML, null);
			addHeaders("SetQualifier", qualifierType.getObjectPath());
			
			writer = new CIMXMLRequestStreamWriter(getOutputStream());
			writer.setQualifierType(qualifierType);

			new CIMXMLResponseStreamParser().parseSimpleResponse(getInputStream(), path);
			
		} catch (XMLStreamException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getMessage(), WBEMOperation.CREATEQUALIFIERTYPE, path.getObjectName());
		} catch (IOException e) {
			throw WBEMOperationErrors.getOtherFailureException(path, e.getLocalizedMessage(), WBEMOperation.CREATEQUALIFIERTYPE, path.getObjectName());
		} finally {
			connectionDone();
			if ( null != writer ) writer.close(); 
		}
    }
 
}
