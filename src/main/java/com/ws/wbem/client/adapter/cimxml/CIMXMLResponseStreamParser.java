/*
 * Parses CIM-XML response bodies from a WBEM server with a StAX pull reader and turns them into
 * CIM classes, instances, paths, iterators or enumeration responses. Each of the two public entry
 * points opens a reader on the given stream and copies the CIM and MESSAGE header attributes into
 * fields that the getters read. parseSimpleResponse then picks a protected helper by the intrinsic
 * operation name, while parseInvokeMethodResponse collects extrinsic output parameters and the
 * return value. Each helper keeps reading the caller's reader from its current position, hands
 * element-level work to CIMXMLElementsParser, and closes the reader before it returns. An ERROR
 * element makes either entry point throw the exception that parseError builds.
 */
package com.ws.wbem.client.adapter.cimxml;

import com.ws.cim.xmlcim.CIMXMLElementsParser;
import com.ws.wbem.CloseableAddableIterator;

import java.io.InputStream;
import java.util.ArrayList;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.WBEMOperation;
import javax.wbem.WBEMOperationErrors;
import javax.wbem.client.EnumerateResponse;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class CIMXMLResponseStreamParser {

    /**
     * One factory serves every createXMLStreamReader call made by the two public parse methods of
     * this instance.
     */
    private final XMLInputFactory mFactory;
    /**
     * Header attributes from the most recent parse call, overwritten by each one; each stays null
     * until a response sets it, and an element found without the attribute stores null, because
     * getAttributeValue returns null for an absent attribute.
     */
    private String mProtocolVersion;
    private String mCIMVersion;
    private String mDTDVersion;
    private String mMessageID;

    public CIMXMLResponseStreamParser() {
        mFactory = XMLInputFactory.newInstance();
        // Coalescing makes the reader report adjacent character data, CDATA included, as one text
        // event instead of several.
        mFactory.setProperty(XMLInputFactory.IS_COALESCING, true);
        // Entity references that point outside the document are not resolved while the server
        // response is read.
        mFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    }

    /**
     * Reads from the reader's current position to the end of the document and parses every CLASS
     * start element with parseClass against in_path. Classes are added in document order, and the
     * iterator is empty when no CLASS appears.
     */
    protected CloseableIterator<CIMClass> enumerateClasses(XMLStreamReader reader, CIMObjectPath in_path) throws XMLStreamException {
        CloseableAddableIterator iter = new CloseableAddableIterator(5L, Integer.MAX_VALUE);

        int eventType = reader.next();
        QName name = null;
        while (eventType != XMLStreamConstants.END_DOCUMENT) {
            switch (eventType) {
                case XMLStreamConstants.START_ELEMENT:
                    name = reader.getName();
                    if (null != name && "CLASS".equals(name.getLocalPart())) {
                        iter.add(CIMXMLElementsParser.parseClass(reader, in_path));
                    }
                // The CLASS case falls through into default, which only breaks, so the
                // fall-through adds nothing.
                default:
                    break;
            }
            eventType = reader.next();
        }
        // The reader is closed and done() is called only after the whole document has been read,
        // so every class is already added when the iterator is returned.
        reader.close();
        iter.done();
        return iter;

    }


    /**
     * Builds one object path per CLASSNAME element. The NAME attribute is captured at the start
     * tag, and the path is created at the end tag from in_path's scheme, host, port and namespace
     * with that class name and null keys. For example, in_path in namespace root/cimv2 with
     * <CLASSNAME NAME="CIM_Foo"/> gives a path to CIM_Foo in root/cimv2 on the same host and port.
     */
    protected CloseableIterator<CIMObjectPath> enumerateClassNames(XMLStreamReader reader, CIMObjectPath in_path) throws XMLStreamException {
        CloseableAddableIterator iter = new CloseableAddableIterator(5L, Integer.MAX_VALUE);

        int eventType = reader.next();
        QName name = null;
        String classNameValue = null;
        while (eventType != XMLStreamConstants.END_DOCUMENT) {
            switch (eventType) {
                case XMLStreamConstants.START_ELEMENT:
                    name = reader.getName();
                    if (null != name && "CLASSNAME".equals(name.getLocalPart())) {
                        // A CLASSNAME without a NAME attribute yields null here, and its path is
                        // then built with a null class name.
                        classNameValue = reader.getAttributeValue(null, "NAME");
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    // The path is added at the end element, after the start tag has stored the
                    // class name for it.
                    if (reader.getName().getLocalPart().equals("CLASSNAME")) {
                        CIMObjectPath op = new CIMObjectPath(in_path.getScheme(), in_path.getHost(), in_path.getPort(), in_path.getNamespace(), classNameValue, null);
                        iter.add(op);
                    }
                    break;
                default:
                    break;

            }
            eventType = reader.next();
        }
        reader.close();
        iter.done();
        return iter;
    }

    /**
     * Pairs instance names with instances by document order. Each INSTANCENAME is parsed into op,
     * and each later INSTANCE is parsed with the op read most recently, so the sequence of
     * elements decides which path each instance carries.
     */
    protected CloseableIterator<CIMInstance> enumerateInstances(XMLStreamReader reader, CIMObjectPath in_path) throws XMLStreamException {
        CloseableAddableIterator iter = new CloseableAddableIterator(5L, Integer.MAX_VALUE);
        int eventType = reader.next();
        QName name = null;
        // op stays null until the first INSTANCENAME, so an INSTANCE that comes before any
        // INSTANCENAME is parsed with a null path.
        CIMObjectPath op = null;
        while (eventType != XMLStreamConstants.END_DOCUMENT) {
            switch (eventType) {
                case XMLStreamConstants.START_ELEMENT:
                    name = reader.getName();
                    if (null != name){
                        if("INSTANCENAME".equals(name.getLocalPart())) {
                            op = CIMXMLElementsParser.parseInstanceName(reader,in_path);
                        }
                        if("INSTANCE".equals(name.getLocalPart())) {
                            iter.add(CIMXMLElementsParser.parseInstance(reader,op));
                        }
                    }
                    break;
                default:
                    break;
            }
            eventType = reader.next();
        }
        reader.close();
        iter.done();
        return iter;
    
    }

    /**
     * Returns the CIMVERSION attribute of the CIM element seen by the last parse call, or null
     * before any parse.
     */
    public String getCIMVersion() {
       return mCIMVersion;
    }

    /**
     * Parses each CLASS start element with parseClass using in_reference. It returns the class
     * held when a CLASS end element is reached, closing the reader first.
     */
    protected CIMClass getClass(XMLStreamReader reader, CIMObjectPath in_reference) throws XMLStreamException {
        int eventType = reader.next();
        CIMClass cimClass = null;
        QName name = null;
        while (eventType != XMLStreamConstants.END_DOCUMENT) {
            switch (eventType) {
                case XMLStreamConstants.START_ELEMENT:
                    name = reader.getName();
                    if (null != name && "CLASS".equals(name.getLocalPart())) {
                        cimClass = CIMXMLElementsParser.parseClass(reader, in_reference);
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    // This returns as soon as a CLASS element closes, after closing the reader.
                    if (reader.getName().getLocalPart().equals("CLASS")) {
                        reader.close();
                        return cimClass;
                    }
                default:
                    break;
            }
            eventType = reader.next();
        }
        // Reached only when no CLASS end element is seen before the end of the document; the
        // result is then null unless a CLASS start tag was parsed.
        reader.close();
        return cimClass;
    }

    /**
     * Returns the DTDVERSION attribute of the CIM element seen by the last parse call, or null
     * before any parse.
     */
    public String getDTDVersion() {
        return mDTDVersion;

    }

    /**
     * GetInstance invocation
     */
    protected CIMInstance getInstance(XMLStreamReader reader, CIMObjectPath in_reference) throws XMLStreamException, WBEMException {
        // instance stays null when the document has no INSTANCE element, and the method then
        // returns null after reading to the end of the document.
        CIMInstance instance = null;
        int eventType = reader.next();
        QName name = null;
        while (eventType != XMLStreamConstants.END_DOCUMENT) {
            switch (eventType) {
                case XMLStreamConstants.START_ELEMENT:
                    name = reader.getName();
                    if (null != name && "INSTANCE".equals(name.getLocalPart())) {
                        // in_reference is handed to parseInstance as the path for the parsed
                        // instance.
                        instance = CIMXMLElementsParser.parseInstance(reader, in_reference);
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    // Returns when the first INSTANCE closes, after closing the reader. Later
                    // instances in the document are not read.
                    if (reader.getName().getLocalPart().equals("INSTANCE")) {
                        reader.close();
                        return instance;
                    }
                default:
                    break;

            }
            eventType = reader.next();
        }
        reader.close();
        return instance;
    }

    /** expose messageID */
    public String getMessageID() {
        return mMessageID;

    }

    /**
     * expose message protocolVersion
     */
    public String getProtocolVersion() {
        return mProtocolVersion;
    }

    /**
     * Collects every INSTANCEPATH element into the iterator. From the PARAMVALUE output parameters
     * it also reads the EndOfSequence flag and the EnumerationContext text, then wraps all three
     * in an EnumerateResponse.
     */
    protected EnumerateResponse<CIMObjectPath> openInstancePaths(XMLStreamReader reader, CIMObjectPath in_path) throws XMLStreamException {
        CloseableAddableIterator iter = new CloseableAddableIterator(5L, Integer.MAX_VALUE);

            // Defaults when the server omits a parameter: endOfSequence is false and
            // enumerationContext is null.
            boolean endOfSequence = false;
            String enumerationContext = null;
            // lastParamValueName and value carry state from a PARAMVALUE start tag and its VALUE
            // child to the PARAMVALUE end tag, where they are applied.
            String lastParamValueName = null;
            String value = null;

            int eventType = reader.next();
            QName name = null;
            while (eventType != XMLStreamConstants.END_DOCUMENT) {
                switch (eventType) {
                    case XMLStreamConstants.START_ELEMENT:
                        name = reader.getName();
                        if (null != name ) {
                            if ("INSTANCEPATH".equals(name.getLocalPart())) {
                                iter.add(CIMXMLElementsParser.parseInstancePath(reader, in_path));
                            }
                            if( "PARAMVALUE".equals(name.getLocalPart())) {
                                // Name of the output parameter being read, matched at the
                                // PARAMVALUE end tag below.
                                lastParamValueName = reader.getAttributeValue(null,"NAME");

                            }else if("VALUE".equals(name.getLocalPart())){
                                // getElementText returns the VALUE's text and leaves the reader on
                                // its END_ELEMENT, so the next() call below moves past it. It
                                // throws XMLStreamException if VALUE holds child elements.
                                value = reader.getElementText();
                            }
                        }
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                       // Example: <PARAMVALUE
                       // NAME="EndOfSequence"><VALUE>TRUE</VALUE></PARAMVALUE> sets
                       // lastParamValueName to EndOfSequence and value to TRUE. At this end tag,
                       // parseBoolean, which ignores case, gives true, while any other text or
                       // null gives false.
                       if (reader.getName().getLocalPart().equals("PARAMVALUE")){
                            if("EndOfSequence".equals(lastParamValueName)){
                                endOfSequence = Boolean.parseBoolean(value);
                            }else if ("EnumerationContext".equals(lastParamValueName)){
                                // value is not reset between parameters, so a PARAMVALUE without
                                // its own VALUE child applies the text read before it.
                                enumerationContext = value;
                            }
                       } 
                    // The END_ELEMENT case falls into default, which only breaks.
                    default:
                        break;
                }
                eventType = reader.next();
            }
            reader.close();
            iter.done();
            // Only EndOfSequence and EnumerationContext are kept; PARAMVALUEs with other names are
            // read but do not change the response.
            return new EnumerateResponse(enumerationContext, iter, endOfSequence);
          
    }

    /**
     * Handles output parameters exactly as openInstancePaths does, but its items are INSTANCE
     * elements parsed with parseInstance against in_path, not instance paths.
     */
    protected EnumerateResponse<CIMInstance> openInstances(XMLStreamReader reader, CIMObjectPath in_path) throws XMLStreamException {
          CloseableAddableIterator iter = new CloseableAddableIterator(5L,  Integer.MAX_VALUE);
            
            boolean endOfSequence = false;
            String enumerationContext    = null;
            String lastParamValueName   = null;
            String value         = null;
            
            int eventType = reader.next();
            QName name = null;
        
            while (eventType != XMLStreamConstants.END_DOCUMENT){
                switch (eventType) {
                    case XMLStreamConstants.START_ELEMENT:
                        name = reader.getName();
                        if (null != name) {
                            if ("INSTANCE".equals(name.getLocalPart())) {
                                iter.add(CIMXMLElementsParser.parseInstance(reader,in_path));
                            }
                            if( "PARAMVALUE".equals(name.getLocalPart())) {
                                lastParamValueName = reader.getAttributeValue(null,"NAME");

                            }else if("VALUE".equals(name.getLocalPart())){
                                value = reader.getElementText();
                            }
                        }
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                       if (reader.getName().getLocalPart().equals("PARAMVALUE")){
                            if("EndOfSequence".equals(lastParamValueName)){
                                endOfSequence = Boolean.parseBoolean(value);
                            }else if ("EnumerationContext".equals(lastParamValueName)){
                                enumerationContext = value;
                            }
                       } 
                    default:
                        break;
                }
                eventType = reader.next();
            }
            reader.close();
            iter.done();
            return new EnumerateResponse(enumerationContext, iter, endOfSequence);
    }

    /**
     * Handles output parameters exactly as openInstancePaths does, but its items are
     * VALUE.INSTANCEWITHPATH elements, each parsed by parseValueInstanceWithPath against in_path.
     */
    protected EnumerateResponse<CIMInstance> openInstancesWithPath(XMLStreamReader reader, CIMObjectPath in_path) throws XMLStreamException {
         CloseableAddableIterator iter = new CloseableAddableIterator(5L, Integer.MAX_VALUE);

            boolean endOfSequence = false;
            String enumerationContext = null;
            String lastParamValueName = null;
            String value = null;

            int eventType = reader.next();
            QName name = null;
            while (eventType != XMLStreamConstants.END_DOCUMENT) {
                switch (eventType) {
                    case XMLStreamConstants.START_ELEMENT:
                        name = reader.getName();
                        if (null != name) {
                            // The local name includes the dot, so it never equals "VALUE", and the
                            // VALUE text branch below is not taken for this element.
                            if ("VALUE.INSTANCEWITHPATH".equals(name.getLocalPart())) {
                                iter.add(CIMXMLElementsParser.parseValueInstanceWithPath(reader, in_path));
                            }
                            if ("PARAMVALUE".equals(name.getLocalPart())) {
                                lastParamValueName = reader.getAttributeValue(null, "NAME");

                            } else if ("VALUE".equals(name.getLocalPart())) {
                                value = reader.getElementText();
                            }
                        }
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                        if (reader.getName().getLocalPart().equals("PARAMVALUE")) {
                            if ("EndOfSequence".equals(lastParamValueName)) {
                                endOfSequence = Boolean.parseBoolean(value);
                            } else if ("EnumerationContext".equals(lastParamValueName)) {
                                enumerationContext = value;
                            }
                        }
                    default:
                        break;
                }
                eventType = reader.next();
            }
            reader.close();
            iter.done();
            return new EnumerateResponse(enumerationContext, iter, endOfSequence);
    }

    /**
     * Parses the response of an intrinsic method call and returns its result,
     * or null for operations without a return value.
     */
    public Object parseSimpleResponse(InputStream in, CIMObjectPath in_reference) throws XMLStreamException, WBEMException {
        // name holds the IMETHODRESPONSE NAME attribute; it stays null until that start tag is
        // read.
        String name = null;
        // XMLStreamReader.close does not close the underlying input source, so closing in stays
        // the caller's job.
        XMLStreamReader reader = mFactory.createXMLStreamReader(in);
        // The finally closes the reader on every return and throw below.
        try {
        // tag is set to the matched operation in each branch, and the ERROR handling passes it to
        // parseError.
        WBEMOperation tag = null;
        int eventType = reader.next();
        while (eventType != XMLStreamConstants.END_DOCUMENT) {
            switch (eventType) {
                case XMLStreamConstants.START_ELEMENT:
                    QName qname = reader.getName();
                    if (null != qname) {
                        // CIM and MESSAGE header attributes go into the fields that the public
                        // getters return.
                        if ("CIM".equals(qname.getLocalPart())) {
                            mCIMVersion = reader.getAttributeValue(null, "CIMVERSION");
                            mDTDVersion = reader.getAttributeValue(null, "DTDVERSION");
                        } else if ("MESSAGE".equals(qname.getLocalPart())) {
                            mMessageID = reader.getAttributeValue(null, "ID");
                            mProtocolVersion = reader.getAttributeValue(null, "PROTOCOLVERSION");
                        } else if ("IRETURNVALUE".equals(qname.getLocalPart())) {
                            if (null != name) {
                                switch (name) {
                                    // Operation : Associators
                                    case "Associators":
                                        tag = WBEMOperation.ASSOCIATORS;
                                        return CIMXMLElementsParser.parseObjectWithPathArray(reader, in_reference);
                                    // Operation : References
                                    case "References":
                                        tag = WBEMOperation.REFERENCES;
                                        return CIMXMLElementsParser.parseObjectWithPathArray(reader, in_reference);
                                    // Operation : OpenAssociators
                                    case "OpenAssociatorInstances":
                                        tag = WBEMOperation.OPENASSOCIATORS;
                                        // The OpenAssociatorInstances, OpenEnumerateInstances,
                                        // OpenReferenceInstances and PullInstancesWithPath names
                                        // all go to openInstancesWithPath, which reads
                                        // VALUE.INSTANCEWITHPATH items and the EndOfSequence and
                                        // EnumerationContext parameters.
                                        return openInstancesWithPath(reader, in_reference);
                                    // Operation : OpenEnumerateInstances
                                    case "OpenEnumerateInstances":
                                        tag = WBEMOperation.OPENENUMERATEINSTANCES;
                                        return openInstancesWithPath(reader, in_reference);
                                    case "OpenReferenceInstances":
                                        tag = WBEMOperation.OPENREFERENCES;
                                        return openInstancesWithPath(reader, in_reference);
                                    case "PullInstancesWithPath":
                                        tag = WBEMOperation.PULLINSTANCESWITHPATH;
                                        return openInstancesWithPath(reader, in_reference);
                                    case "CreateInstance":
                                        tag = WBEMOperation.CREATEINSTANCE;
                                        // CreateInstance returns the object path parsed from the
                                        // IRETURNVALUE content by parseInstanceName.
                                        return CIMXMLElementsParser.parseInstanceName(reader, in_reference);
                                    case "EnumerateClasses":
                                        tag = WBEMOperation.ENUMERATECLASSES;
                                        return enumerateClasses(reader, in_reference);
                                    case "EnumerateClassNames":
                                        tag = WBEMOperation.ENUMERATECLASSNAMES;
                                        return enumerateClassNames(reader, in_reference);
                                    case "EnumerateInstances":
                                        tag = WBEMOperation.ENUMERATEINSTANCES;
                                        return enumerateInstances(reader, in_reference);
                                    case "EnumerateQualifiers":
                                        tag = WBEMOperation.ENUMERATEQUALIFIERTYPES;
                                        return CIMXMLElementsParser.parseQualifierTypes(reader, in_reference);
                                    case "ExecQuery":
                                        tag = WBEMOperation.EXECUTEQUERY;
                                        return CIMXMLElementsParser.parseObjectWithPathArray(reader, in_reference);
                                    case "GetClass":
                                        tag = WBEMOperation.GETCLASS;
                                        return getClass(reader, in_reference);
                                    case "GetInstance":
                                        tag = WBEMOperation.GETINSTANCE;
                                        return getInstance(reader, in_reference);
                                    case "GetQualifier":
                                        tag = WBEMOperation.GETQUALIFIERTYPE;
                                        // eventType is START_ELEMENT at this point, and it is
                                        // passed on to parseQualifierType.
                                        return CIMXMLElementsParser.parseQualifierType(reader, in_reference, eventType);
                                    case "PullInstancePaths":
                                        tag = WBEMOperation.PULLINSTANCES;
                                        // PullInstancePaths goes to openInstancePaths, which reads
                                        // INSTANCEPATH items, with tag set to PULLINSTANCES.
                                        return openInstancePaths(reader, in_reference);
                                    case "OpenQueryInstances":
                                        tag = WBEMOperation.OPENQUERYINSTANCES;
                                        return openInstances(reader, in_reference);
                                    case "PullInstances":
                                        tag = WBEMOperation.PULLINSTANCES;
                                        return openInstances(reader, in_reference);
                                    // A name not listed here that carries an IRETURNVALUE makes
                                    // this throw an other-failure exception naming the operation.
                                    // This includes the operations handled at the end tag below.
                                    default:
                                       throw WBEMOperationErrors.getOtherFailureException(in_reference, "unknown operation: "+ name, WBEMOperation.CLOSEENUMERATION, "");
                                }
                            }else {
                                // Reached when IRETURNVALUE comes before any IMETHODRESPONSE name,
                                // so the message ends in null.
                                throw WBEMOperationErrors.getOtherFailureException(in_reference, "unknown operation: "+ name, WBEMOperation.CLOSEENUMERATION, "");
                            }
                            
                        } else if ("IMETHODRESPONSE".equals(qname.getLocalPart())) {
                            // The stored name drives both the IRETURNVALUE dispatch above and the
                            // end-tag handling below.
                            name = reader.getAttributeValue(null, "NAME");
                            
                        } else if ("ERROR".equals(qname.getLocalPart())) {
                            // parseError builds the exception that is thrown here; the operation
                            // passed is tag, or ENUMERATEINSTANCES when tag is null, and the
                            // object name of in_reference is passed as well.
                            throw CIMXMLElementsParser.parseError(reader, in_reference, tag == null ? WBEMOperation.ENUMERATEINSTANCES : tag, in_reference.getObjectName());
                        }
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    // Operations that return nothing finish here. For example, <IMETHODRESPONSE
                    // NAME="DeleteInstance"/> has no IRETURNVALUE, so its end tag yields null.
                    if ("IMETHODRESPONSE".equals(reader.getName().getLocalPart()) && name != null) {
                       switch (name) {
                            // Operation CloseEnumeration
                            case "CloseEnumeration":
                                tag = WBEMOperation.CLOSEENUMERATION;
                                return null;
                            // Operation CreateClass
                            case "CreateClass":
                                tag = WBEMOperation.CREATECLASS;
                                return null;
                            // Operation DeleteClass
                            case "DeleteClass":
                                tag = WBEMOperation.DELETECLASS;
                                return null;
                            // Operation DeleteInstance
                            case "DeleteInstance":
                                tag = WBEMOperation.DELETEINSTANCE;
                                return null;
                            // Operation DeleteQualifier
                            case "DeleteQualifier":
                                tag = WBEMOperation.DELETEQUALIFIERTYPE;
                                return null;
                            // Operation ModifyClass
                            case "ModifyClass":
                                tag = WBEMOperation.MODIFYCLASS;
                                return null;
                            // Operation ModifyInstance
                            case "ModifyInstance":
                                tag = WBEMOperation.MODIFYINSTANCE;
                                return null;
                            // Operation SetQualifier
                            case "SetQualifier":
                                tag = WBEMOperation.CREATEQUALIFIERTYPE;
                                return null;
                            // Other names leave the switch, and reading continues with the next
                            // event.
                            default:
                                break;
                        }
                    }
                default:
                    break;
            }
            eventType = reader.next();
        }
        // Reached when the document ends without any return, for example when the IMETHODRESPONSE
        // name is outside the list above and no IRETURNVALUE appears.
        reader.close();
        throw WBEMOperationErrors.getOtherFailureException(in_reference, "unknown operation: "+ name, WBEMOperation.CLOSEENUMERATION, "");
        } finally {
            reader.close();
        }

    }

    /**
     * Parses the response of an extrinsic method call, collecting the output
     * parameters into out_arguments and returning the method's return value.
     */
    public Object parseInvokeMethodResponse(
            InputStream in,
            CIMObjectPath in_reference,
            ArrayList<CIMArgument<?>> out_arguments) throws XMLStreamException, WBEMException {

        // message holds the METHODRESPONSE NAME attribute. It is passed to the ERROR and
        // not-supported exceptions and is null if no METHODRESPONSE start tag has been read.
        String message = null;
        // returnValue stays null when the response has no RETURNVALUE, and null is then returned.
        Object returnValue = null;
        XMLStreamReader reader = mFactory.createXMLStreamReader(in);
        // The finally closes the reader on the return, the ERROR and every other throw below.
        try {
        int eventType = reader.next();
        QName name = null;
        while (eventType != XMLStreamConstants.END_DOCUMENT) {
            switch (eventType) {
                case XMLStreamConstants.START_ELEMENT:
                    name = reader.getName();
                    if (null != name) {
                        if ("CIM".equals(name.getLocalPart())) {
                            mCIMVersion = reader.getAttributeValue(null, "CIMVERSION");
                            mDTDVersion = reader.getAttributeValue(null, "DTDVERSION");

                        } else if ("MESSAGE".equals(name.getLocalPart())) {
                            mMessageID = reader.getAttributeValue(null, "ID");
                            mProtocolVersion = reader.getAttributeValue(null, "PROTOCOLVERSION");

                        } else if ("PARAMVALUE".equals(name.getLocalPart())) {
                            // Output parameters are appended to out_arguments in document order
                            // without clearing it first, so the list must be non-null once any
                            // PARAMVALUE appears.
                            out_arguments.add(CIMXMLElementsParser.parseParamValue(reader, in_reference));

                        } else if ("RETURNVALUE".equals(name.getLocalPart())) {
                            returnValue = CIMXMLElementsParser.parseReturnValue(reader, in_reference);
                        }
                        // Kept as a separate if, but the local names differ, so at most one of
                        // these branches matches a given element.
                        if ("ERROR".equals(name.getLocalPart())) {
                            throw CIMXMLElementsParser.parseError(reader, in_reference, WBEMOperation.INVOKEMETHOD, message);
                        }
                        if ("METHODRESPONSE".equals(name.getLocalPart())) {
                            message = reader.getAttributeValue(null, "NAME");
                        }
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    // Example: <METHODRESPONSE
                    // NAME="Reset"><RETURNVALUE>…</RETURNVALUE></METHODRESPONSE> stores message
                    // Reset, parses the return value, and returns it at this end tag.
                    if (reader.getName().getLocalPart().equals("METHODRESPONSE")) {
                        return returnValue;
                    }
                    break;
                default:
                    break;
            }
            eventType = reader.next();
        }
        reader.close();
        // Reached only when the document ends without a METHODRESPONSE end tag; the not-supported
        // exception carries message, which is null if no METHODRESPONSE was seen.
        throw WBEMOperationErrors.getOperationNotSupportedByWBEMServerException(in_reference, WBEMOperation.INVOKEMETHOD, message);
        } finally {
            reader.close();
        }
    }

}
