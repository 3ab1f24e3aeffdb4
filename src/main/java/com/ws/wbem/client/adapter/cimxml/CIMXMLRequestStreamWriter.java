/*
 * Serializes WBEMClient operations into CIM-XML request documents written to an OutputStream;
 * nothing is sent and no reply is read. Nearly every operation passes its arguments to
 * simpleIntrinsicRequest through an anonymous ParamIF. That method writes the shared CIM, MESSAGE,
 * SIMPLEREQ and IMETHODCALL envelope and the namespace path, then calls back so the operation can
 * add its own IPARAMVALUE elements. invokeMethod builds a METHODCALL envelope itself and emits
 * PARAMVALUE elements through writeArgument. The writeIParam helpers decide which parameters
 * appear, usually leaving out nulls and flag values that are left implied. All requests share
 * mStream, which must be set before the first call, and each call writes and flushes one complete
 * document.
 */
package com.ws.wbem.client.adapter.cimxml;

import com.ws.cim.xmlcim.CIMXMLElementsWriter;

import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMDataType;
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
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/** Generates CIM-XML request streams from the WBEMClient API.
 * 
 *
 */
public class CIMXMLRequestStreamWriter implements WBEMClient
{
    /** Callback that writes the parameters of an intrinsic request.
     */
    private interface ParamIF
    {
        /** getParameters - writes the IPARAMVALUE elements of the request
         * 
         * @param aStreamWriter 
         * @throws WBEMException 
         * @see     CIMXMLRequestStreamWriter#writeIParamValue(XMLStreamWriter, String, String)
         * @exception WBEMException
         */
        void getParameters( XMLStreamWriter aStreamWriter ) throws WBEMException ;
    }// ParamIF

    /** mCIMVersion CIM Version 
     */
    private final String mCIMVersion ;

    /** mDTDVersion DTD version
     */
    private final String mDTDVersion ;

    /** mProtocolVersion Protocol version
     */
    private final String mProtocolVersion ;
    
    /** mStream OutputStream OutputStream for results
     */
    private OutputStream mStream ;

    /**
     *
     * CIMXMLRequestStreamWriter - Constructor ...
     *
     * @param       aCIMVersion 
     * @param       aDTDVersion 
     * @param       aProtocolVersion 
     */
    public CIMXMLRequestStreamWriter( String aCIMVersion, String aDTDVersion, String aProtocolVersion )
    {
        // The three version strings are stored exactly as given, with no null check.
        // simpleIntrinsicRequest and invokeMethod copy them into the CIMVERSION, DTDVERSION and
        // PROTOCOLVERSION attributes of every request this object writes. This constructor leaves
        // mStream unset, so setStream must be called before any operation writes a request.
        mCIMVersion = aCIMVersion ;
        mDTDVersion = aDTDVersion ;
        mProtocolVersion = aProtocolVersion ;
    }// CIMXMLRequestStreamWriter()

    /**
     *
     * CIMXMLRequestStreamWriter - Constructor ...
     *
     * @param       aCIMVersion 
     * @param       aDTDVersion 
     * @param       aProtocolVersion 
     * @param       aOutputStream
     */
    public CIMXMLRequestStreamWriter( String aCIMVersion, String aDTDVersion, String aProtocolVersion, OutputStream aOutputStream )
    {
        // Java requires the delegating this(...) call to be the first statement, so the versions
        // are stored before the stream is attached. setStream is the same protected hook a
        // subclass can use to point later requests at a different stream.
        this( aCIMVersion, aDTDVersion, aProtocolVersion ) ;
        setStream( aOutputStream ) ;
    }// CIMXMLRequestStreamWriter()

    /**
     *
     * CIMXMLRequestStreamWriter - Constructor ...
     *
     * @param       aOutputStream
     */
    public CIMXMLRequestStreamWriter( OutputStream aOutputStream )
    {// CIMXMLRequestStreamWriter
        // Use the default CIM XML version numbers.
        this( "2.0", "2.0", "1.0", aOutputStream ) ;
    }// CIMXMLRequestStreamWriter()

    /**
     *
     * associatorClasses -
     *
     * @param aTarget 
     * @param aAssocClass 
     * @param aResultClass 
     * @param aRole 
     * @param aResultRole 
     * @param aIncludeQualifiers 
     * @return CloseableIterator<CIMClass>
     * @exception WBEMException 
     */
    public CloseableIterator<CIMClass> associatorClasses( final CIMObjectPath aTarget, final String aAssocClass, final String aResultClass, final String aRole, final String aResultRole, final boolean aIncludeQualifiers ) throws WBEMException
    {// associatorClasses
        // Writes an IMETHODCALL named Associators in the namespace of aTarget. The callback adds
        // ObjectName and then the optional association filters, each dropped when null.
        // IncludeQualifiers is written either way, since its default here is false. IncludeClassOrigin
        // is passed a fixed false, which its helper turns into no element at all.
        simpleIntrinsicRequest( WBEMOperation.ASSOCIATORCLASSES, "Associators", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            // ObjectName is written as an INSTANCENAME when aTarget has a key
                            // array and as a CLASSNAME when getKeys() returns null. A null path or
                            // a null object name leaves the parameter out entirely.
                            writeIParamObjectName(aWriter, aTarget);
                            writeIParamAssocClass(aWriter, aAssocClass);
                            writeIParamResultClass(aWriter, aResultClass);
                            writeIParamRole(aWriter, aRole);
                            writeIParamResultRole(aWriter, aResultRole);
                            writeIParamValue(aWriter, String.valueOf(aIncludeQualifiers), "IncludeQualifiers");
                            writeIParamIncludeClassOrigin(aWriter, false);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            // Only XML writing errors are caught here. They are rethrown as a
                            // WBEMException carrying the target, this operation's constant and the
                            // object name. That WBEMException then passes through
                            // simpleIntrinsicRequest unchanged, because that method catches only
                            // XMLStreamException.
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.ASSOCIATORCLASSES, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        // Only the request is written; no reply is parsed, so no iterator is produced and callers
        // always receive null.
        return null ;
    }// associatorClasses()

    /**
     *
     * associatorInstances -
     *
     * @param aTarget 
     * @param aAssocClass 
     * @param aResultClass 
     * @param aRole 
     * @param aResultRole 
     * @param aPropertyList 
     * @return CloseableIterator<CIMInstance>
     * @exception WBEMException 
     */
    public CloseableIterator<CIMInstance> associatorInstances( final CIMObjectPath aTarget, final String aAssocClass, final String aResultClass, final String aRole, final String aResultRole, final String[] aPropertyList ) throws WBEMException
    {// associatorInstances
        // Uses the same Associators request name as associatorClasses, but the callback sends
        // PropertyList instead of the qualifier and class-origin flags. The OPENASSOCIATORS
        // constant only labels a failure in the thrown exception; it does not change the XML.
        simpleIntrinsicRequest( WBEMOperation.OPENASSOCIATORS, "Associators", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamObjectName(aWriter, aTarget);
                            writeIParamAssocClass(aWriter, aAssocClass);
                            writeIParamResultClass(aWriter, aResultClass);
                            writeIParamRole(aWriter, aRole);
                            writeIParamResultRole(aWriter, aResultRole);
                            writeIParamPropertyList(aWriter, aPropertyList);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.OPENASSOCIATORS, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        // As with every result-typed method here, nothing is read back and null is returned.
        return null ;
    }// associatorInstances()

    /**
     *
     * associators -
     *
     * @param aTarget 
     * @param aAssocClass 
     * @param aResultClass 
     * @param aRole 
     * @param aResultRole 
     * @param aPropertyList 
     * @param aFilterQueryLanguage 
     * @param aFilterQuery 
     * @param aTimeout 
     * @param aContinueOnError 
     * @param aMaxObjects 
     * @return EnumerateResponse<CIMInstance>
     * @exception WBEMException 
     */
    public EnumerateResponse<CIMInstance> associators( final CIMObjectPath aTarget, final String aAssocClass, final String aResultClass, final String aRole, final String aResultRole, final String[] aPropertyList, final String aFilterQueryLanguage, final String aFilterQuery, final UnsignedInteger32 aTimeout, final boolean aContinueOnError, final UnsignedInteger32 aMaxObjects ) throws WBEMException
    {// associators
        // Builds an OpenAssociatorInstances call. Unlike the two methods above, it always names
        // the target through writeIParamInstanceName, so aTarget goes through writeInstanceName
        // whether or not it has keys. The filter, timeout, continue-on-error and max-count
        // parameters follow the association filters. Each is omitted when null, and
        // ContinueOnError is omitted when false.
        simpleIntrinsicRequest( WBEMOperation.OPENASSOCIATORS, "OpenAssociatorInstances", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamInstanceName(aWriter, aTarget);
                            writeIParamAssocClass(aWriter, aAssocClass);
                            writeIParamResultClass(aWriter, aResultClass);
                            writeIParamRole(aWriter, aRole);
                            writeIParamResultRole(aWriter, aResultRole);
                            writeIParamPropertyList(aWriter, aPropertyList);
                            writeIParamFilterQueryLanguage(aWriter, aFilterQueryLanguage);
                            writeIParamFilterQuery(aWriter, aFilterQuery);
                            // aTimeout is sent under the name OperationTimeout and aMaxObjects
                            // under MaxObjectCount. A null for either drops the element entirely,
                            // so the request carries no value for it rather than a zero.
                            writeIParamTimeout(aWriter, aTimeout);
                            writeIParamContinueOnError(aWriter, aContinueOnError);
                            writeIParamMaxObjects(aWriter, aMaxObjects);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.OPENASSOCIATORS, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        return null ;
    }// associators()

    /**
     * 
     * This method does nothing.
     */
    public void close()
    {
    }// close()

    /**
     *
     * closeEnumeration -
     *
     * @param aTarget 
     * @param aContext 
     * @exception WBEMException 
     */
    public void closeEnumeration( final CIMObjectPath aTarget, final String aContext ) throws WBEMException
    {// closeEnumeration
        // The only parameter is the enumeration context string. aTarget contributes just its
        // namespace to the envelope and its object name to any error. A null aContext produces a
        // CloseEnumeration call with no parameters at all, because writeIParamValue skips null
        // values.
        simpleIntrinsicRequest( WBEMOperation.CLOSEENUMERATION, "CloseEnumeration", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamEnumerationContext(aWriter, aContext);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException( aTarget, aError, WBEMOperation.CLOSEENUMERATION, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
    }// closeEnumeration()

    /**
     *
     * createClass -
     *
     * @param aTarget 
     * @exception WBEMException 
     */
    public void createClass( final CIMClass aTarget ) throws WBEMException
    {// createClass
        // The namespace comes from aTarget.getObjectPath(), which simpleIntrinsicRequest
        // dereferences when it writes the namespace path. The class therefore has to carry an
        // object path. The class itself is serialized in full under NewClass.
        simpleIntrinsicRequest( WBEMOperation.CREATECLASS, "CreateClass", aTarget.getObjectPath(), new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamNewClass(aWriter, aTarget);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            // The catch checks getObjectPath() for null before asking for the
                            // object name, so the exception can still be built, with a null name,
                            // when the class has no path.
                            throw WBEMOperationErrors.getOtherFailureException(aTarget.getObjectPath(), aError, WBEMOperation.CREATECLASS, aTarget.getObjectPath() != null ? aTarget.getObjectPath().getObjectName() : null);
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
    }// createClass()

    /**
     *
     * createInstance -
     *
     * @param aTarget 
     * @return CIMObjectPath
     * @exception WBEMException 
     */
    public CIMObjectPath createInstance( final CIMInstance aTarget ) throws WBEMException
    {// createInstance
        // Writes the whole instance under NewInstance using CIMXMLElementsWriter.writeInstance,
        // and takes the namespace from the instance's own path. The path a server would assign to
        // the new instance is never read, so the method returns null.
        simpleIntrinsicRequest( WBEMOperation.CREATEINSTANCE, "CreateInstance", aTarget.getObjectPath(), new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamNewInstance(aWriter, aTarget);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget.getObjectPath(), aError, WBEMOperation.CREATEINSTANCE, aTarget.getObjectPath() != null ? aTarget.getObjectPath().getObjectName() : null);
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        return null ;
    }// createInstance()

    /**
     *
     * deleteClass -
     *
     * @param aTarget 
     * @exception WBEMException 
     */
    public void deleteClass( final CIMObjectPath aTarget ) throws WBEMException
    {// deleteClass
        // The class to delete is identified only by aTarget's object name, sent under ClassName.
        // If that name is null, writeIParamClassName writes nothing and the DeleteClass call goes
        // out with no parameters.
        simpleIntrinsicRequest( WBEMOperation.DELETECLASS, "DeleteClass", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamClassName(aWriter, aTarget);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.DELETECLASS, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
    }// deleteClass()

    /**
     *
     * deleteInstance -
     *
     * @param aTarget 
     * @exception WBEMException 
     */
    public void deleteInstance( final CIMObjectPath aTarget ) throws WBEMException
    {// deleteInstance
        // InstanceName is written through writeInstanceName, which serializes aTarget as an
        // instance name. A null object name suppresses the parameter, leaving an empty
        // DeleteInstance call.
        simpleIntrinsicRequest( WBEMOperation.DELETEINSTANCE, "DeleteInstance", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamInstanceName(aWriter, aTarget);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.DELETEINSTANCE, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
    }// deleteInstance()

    /**
     *
     * deleteQualifierType -
     *
     * @param aTarget 
     * @exception WBEMException 
     */
    public void deleteQualifierType( final CIMObjectPath aTarget ) throws WBEMException
    {// deleteQualifierType
        // aTarget's object name is treated as the qualifier name and sent as a plain VALUE under
        // QualifierName; the request name is DeleteQualifier. Only the namespace of aTarget is
        // used for the envelope.
        simpleIntrinsicRequest( WBEMOperation.DELETEQUALIFIERTYPE, "DeleteQualifier", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamQualifierName( aWriter, aTarget );
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.DELETEQUALIFIERTYPE, aTarget.getObjectName() );
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
    }// deleteQualifierType()

    /**
     *
     * enumerateClasses -
     *
     * @param aTarget 
     * @param aDeep 
     * @param aLocalOnly 
     * @param aIncludeQualifiers 
     * @return CloseableIterator<CIMClass>
     * @exception WBEMException 
     */
    public CloseableIterator<CIMClass> enumerateClasses( final CIMObjectPath aTarget, final boolean aDeep, final boolean aLocalOnly, final boolean aIncludeQualifiers ) throws WBEMException
    {// enumerateClasses
        // The three flags are handled differently. DeepInheritance appears only when aDeep is
        // true, while LocalOnly and IncludeQualifiers appear only when their arguments are false.
        // For example, aDeep=false, aLocalOnly=true and aIncludeQualifiers=true yield only the
        // ClassName parameter. A null class name removes that too, leaving a request that names
        // just the namespace.
        simpleIntrinsicRequest( WBEMOperation.ENUMERATECLASSES, "EnumerateClasses", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamClassName( aWriter, aTarget );
                            writeIParamDeepInheritance( aWriter, aDeep );
                            writeIParamLocalOnly( aWriter, aLocalOnly );
                            writeIParamIncludeQualifiers( aWriter, aIncludeQualifiers );
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.ENUMERATECLASSES, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        return null ;
    }// enumerateClasses()

    /**
     *
     * enumerateInstances -
     *
     * @param aTarget 
     * @param aPropertyList 
     * @return CloseableIterator<CIMInstance>
     * @exception WBEMException 
     */
    public CloseableIterator<CIMInstance> enumerateInstances( final CIMObjectPath aTarget, final String[] aPropertyList ) throws WBEMException
    {// enumerateInstances
        // LocalOnly is hard-wired to false, so every request carries an explicit LocalOnly element
        // holding false. DeepInheritance is never written here, and PropertyList appears only when
        // aPropertyList is non-null.
        simpleIntrinsicRequest( WBEMOperation.ENUMERATEINSTANCES, "EnumerateInstances", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamClassName(aWriter, aTarget);
                            writeIParamLocalOnly(aWriter, false);
                            writeIParamPropertyList(aWriter, aPropertyList);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.ENUMERATEINSTANCES, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        
        return null ;
    }// enumerateInstances()

    /**
     *
     * enumerateInstances -
     *
     * @param aTarget 
     * @param aPropertyList 
     * @param aFilterQueryLanguage 
     * @param aFilterQuery 
     * @param aTimeout 
     * @param aContinueOnError 
     * @param aMaxObjects 
     * @return EnumerateResponse<CIMInstance>
     * @exception WBEMException 
     */
    public EnumerateResponse<CIMInstance> enumerateInstances( final CIMObjectPath aTarget, final String[] aPropertyList, final String aFilterQueryLanguage, final String aFilterQuery, final UnsignedInteger32 aTimeout, final boolean aContinueOnError, final UnsignedInteger32 aMaxObjects ) throws WBEMException
    {// enumerateInstances
        // The open variant instead forces DeepInheritance to true and writes no LocalOnly, then
        // adds the filter and paging parameters. The request name OpenEnumerateInstances is paired
        // with OPENENUMERATEINSTANCES, which is used only in error reporting.
        simpleIntrinsicRequest( WBEMOperation.OPENENUMERATEINSTANCES, "OpenEnumerateInstances", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamClassName( aWriter, aTarget );
                            writeIParamDeepInheritance( aWriter, true );
                            // A non-null but empty property list still produces a PropertyList
                            // element; only null omits it. The two cases therefore reach the
                            // receiver as different requests.
                            writeIParamPropertyList( aWriter, aPropertyList );
                            writeIParamFilterQueryLanguage( aWriter, aFilterQueryLanguage );
                            writeIParamFilterQuery( aWriter, aFilterQuery );
                            writeIParamTimeout( aWriter, aTimeout );
                            writeIParamContinueOnError( aWriter, aContinueOnError );
                            writeIParamMaxObjects( aWriter, aMaxObjects );
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.OPENENUMERATEINSTANCES, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        return null ;
    }// enumerateInstances()

    /**
     *
     * enumerateQualifierTypes - Gets all known QualifierTypes
     *
     * @param aPath 
     * @return CloseableIterator<CIMQualifierType<?>>
     * @exception WBEMException 
     */
    public CloseableIterator<CIMQualifierType<?>> enumerateQualifierTypes( final CIMObjectPath aPath ) throws WBEMException
    {// enumerateQualifierTypes
        // The callback writes nothing, because EnumerateQualifiers needs only the namespace, taken
        // from aPath. The IMETHODCALL therefore contains just the namespace path.
        simpleIntrinsicRequest( WBEMOperation.ENUMERATEQUALIFIERTYPES, "EnumerateQualifiers", aPath, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                    }// ParamIF
                }// ParamIF
            );
        return null ;
    }// enumerateQualifierTypes()

    /**
     *
     * execQuery -
     *
     * @param aTarget 
     * @param aQuery 
     * @param aQueryLanguage 
     * @return CloseableIterator<CIMInstance>
     * @exception WBEMException 
     */
    public CloseableIterator<CIMInstance> execQuery( final CIMObjectPath aTarget, final String aQuery, final String aQueryLanguage ) throws WBEMException
    {// execQuery
        // QueryLanguage is written before Query, each as a plain VALUE through writeIParamValue,
        // and a null for either drops that parameter. aTarget is used only for its namespace and
        // for error reporting; no class or instance name is sent.
        simpleIntrinsicRequest( WBEMOperation.EXECUTEQUERY, "ExecQuery", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamQueryLanguage(aWriter, aQueryLanguage);
                            writeIParamQuery(aWriter, aQuery);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException( aTarget, aError, WBEMOperation.EXECUTEQUERY, aTarget.getObjectName() ) ;
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        return null ;
    }// execQuery()

    /**
     *
     * execQueryInstances -
     *
     * @param aTarget 
     * @param aFilterQuery 
     * @param aFilterQueryLanguage 
     * @param aReturnQueryResultClass 
     * @param aTimeout 
     * @param aContinueOnError 
     * @param aMaxObjects 
     * @param aQueryResultClass 
     * @return EnumerateResponse<CIMInstance>
     * @exception WBEMException 
     */
    public EnumerateResponse<CIMInstance> execQueryInstances( final CIMObjectPath aTarget, final String aFilterQuery, final String aFilterQueryLanguage, final boolean aReturnQueryResultClass, final UnsignedInteger32 aTimeout, final boolean aContinueOnError, final UnsignedInteger32 aMaxObjects, final CIMClass aQueryResultClass ) throws WBEMException
    {// execQueryInstances
        // OpenQueryInstances writes no object name. It sends the filter language and the query,
        // then ReturnQueryResultClass only when requested, then timeout, continue-on-error and
        // max-count, each following the same omit-on-null or omit-on-false rule as elsewhere.
        simpleIntrinsicRequest( WBEMOperation.OPENQUERYINSTANCES, "OpenQueryInstances", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamFilterQueryLanguage(aWriter, aFilterQueryLanguage);
                            writeIParamFilterQuery(aWriter, aFilterQuery);
                            writeIParamReturnQueryClass(aWriter, aReturnQueryResultClass);
                            writeIParamTimeout(aWriter, aTimeout);
                            writeIParamContinueOnError(aWriter, aContinueOnError);
                            writeIParamMaxObjects(aWriter, aMaxObjects);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException( aTarget, aError, WBEMOperation.OPENQUERYINSTANCES, aTarget.getObjectName() ) ;
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        return null ;
    }// execQueryInstances()

    /**
     * getCIMXMLDataTypefromCIMDataType
     * @param  aCIMDataType -
     * @return String -
     */
    private String getCIMXMLDataTypefromCIMDataType( final CIMDataType aCIMDataType )
    {
        // Maps a CIMDataType to the lowercase type word written in the PARAMTYPE attribute. A null
        // input yields null, which writeArgument passes unchanged to writeAttribute.
        String resultVal = null ;

        if( null == aCIMDataType )
        {
            return resultVal ;
        }// if aCIMDataType

        // There is a special case for -1 where it is assumed that
        // the datatype is string.The getType() call can return -1 when
        // the type is unknown or undefined for a particular variable
        // It is assumed that the default type is string
        if( -1 == aCIMDataType.getType() )
        {
            // This text is returned exactly as STRING_T.toString() gives it, without the
            // lowercasing that the general branch below applies.
            return CIMDataType.STRING_T.toString() ;
        }// if aCIMDataType.getType()

        // References are tested before the general branch because they must map to the fixed word
        // reference rather than to a name derived from toString(). Only getType() is compared, so
        // single references and reference arrays both take this path.
        if( CIMDataType.REFERENCE == aCIMDataType.getType() )
        {
            return "reference" ;
        }// if aCIMDataType.getType()
        else
        {
            // Every other type is named from its lowercased toString() text. Both cut-offs below
            // require the separator at index 1 or later, so a separator in the first position is
            // left in place.
            String tmpType = aCIMDataType.toString().toLowerCase() ;

            // Strip any array suffix from the type name
            if( tmpType.indexOf( "_" ) > 0 )
            {
                // Cuts at the first underscore; for example, a lowercased text of the form abc_def
                // becomes abc. The underscore test runs first, so a name containing both an
                // underscore and a bracket is cut at the underscore.
                tmpType = tmpType.substring( 0, tmpType.indexOf( "_" ) );
            }// if( tmpType.indexOf( "_" ) > 0 )
            else if( tmpType.indexOf( "[" ) > 0 )
            {
                // Reached only when there is no underscore past index 0. For example, a text such
                // as abc[] becomes abc.
                tmpType = tmpType.substring( 0, tmpType.indexOf( "[" ) );
            }// else if( tmpType.indexOf( "[" ) > 0 )

            resultVal = tmpType ;
        }// else

        return resultVal ;
    }// getCIMXMLDataTypefromCIMDataType()

    /**
     *
     * getClass -
     *
     * @param aTarget 
     * @param aLocalOnly 
     * @param aIncludeQualifiers 
     * @return CIMClass
     * @exception WBEMException 
     */
    public CIMClass getClass( final CIMObjectPath aTarget, final boolean aLocalOnly, final boolean aIncludeQualifiers ) throws WBEMException
    {// getClass
        // Sends ClassName, then LocalOnly only when aLocalOnly is false and IncludeQualifiers only
        // when aIncludeQualifiers is false; true values are left implied. IncludeClassOrigin is
        // not written by this method.
        simpleIntrinsicRequest( WBEMOperation.GETCLASS, "GetClass", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamClassName(aWriter, aTarget);
                            writeIParamLocalOnly(aWriter, aLocalOnly);
                            writeIParamIncludeQualifiers(aWriter, aIncludeQualifiers);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.GETCLASS, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        return null ;
    }// getClass()

    /**
     *
     * getInstance -
     *
     * @param aTarget 
     * @param aPropertyList 
     * @return CIMInstance
     * @exception WBEMException 
     */
    public CIMInstance getInstance( final CIMObjectPath aTarget, final String[] aPropertyList ) throws WBEMException
    {// getInstance
        // LocalOnly is hard-wired to false, so it is always sent. InstanceName is always
        // attempted, and PropertyList is added when non-null.
        simpleIntrinsicRequest( WBEMOperation.GETINSTANCE, "GetInstance", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamInstanceName(aWriter, aTarget);
                            writeIParamLocalOnly(aWriter, false);
                            writeIParamPropertyList(aWriter, aPropertyList);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.GETINSTANCE, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        return null ;
    }// getInstance()

    /**
     *
     * getInstances -
     *
     * @param aTarget 
     * @param aContext 
     * @param aMaxObjects 
     * @return EnumerateResponse<CIMInstance>
     * @exception WBEMException 
     */
    public EnumerateResponse<CIMInstance> getInstances( final CIMObjectPath aTarget, final String aContext, final UnsignedInteger32 aMaxObjects ) throws WBEMException
    {
        // A pull request carries only EnumerationContext and MaxObjectCount, and either is left
        // out when null. Two nulls therefore yield a PullInstances call with only the namespace
        // path.
        simpleIntrinsicRequest( WBEMOperation.PULLINSTANCES, "PullInstances", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamEnumerationContext(aWriter, aContext);
                            writeIParamMaxObjects(aWriter, aMaxObjects);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.PULLINSTANCES, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        return null ;
    }// getInstances()

    /**
     *
     * getInstancesWithPath -
     *
     * @param aTarget 
     * @param aContext 
     * @param aMaxObjects 
     * @return EnumerateResponse<CIMInstance>
     * @exception WBEMException 
     */
    public EnumerateResponse<CIMInstance> getInstancesWithPath( final CIMObjectPath aTarget, final String aContext, final UnsignedInteger32 aMaxObjects ) throws WBEMException
    {
        // Same parameters as getInstances; only the request name PullInstancesWithPath and the
        // operation constant differ.
        simpleIntrinsicRequest( WBEMOperation.PULLINSTANCESWITHPATH, "PullInstancesWithPath", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamEnumerationContext(aWriter, aContext);
                            writeIParamMaxObjects(aWriter, aMaxObjects);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.PULLINSTANCESWITHPATH, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        return null ;
    }// getInstancesWithPath()

    /**
     *
     * getProperty -
     *
     * @param    aName 
     * @return String
     */
    public String getProperty( String aName )
    {// getProperty
        // No properties are stored by this writer, so every name yields null.
        return null ;
    }// getProperty()

    /**
     *
     * getQualifierType -
     *
     * @param aTarget 
     * @return CIMQualifierType<?>
     * @exception WBEMException 
     */
    public CIMQualifierType<?> getQualifierType( final CIMObjectPath aTarget ) throws WBEMException
    {// getQualifierType
        // As in deleteQualifierType, the object name of aTarget becomes the QualifierName value.
        // Only the request name GetQualifier and the operation constant differ.
        simpleIntrinsicRequest( WBEMOperation.GETQUALIFIERTYPE, "GetQualifier", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamQualifierName( aWriter, aTarget ) ;
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.GETQUALIFIERTYPE, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        return null ;
    }// getQualifierType()

    /**
     *
     * initialize - No additional initialization is required for this implementation.
     *
     * @param  aPath    -
     * @param  aSubject -
     * @param  aLocales -
     * @exception WBEMException
     */
    public void initialize( final CIMObjectPath aPath, final Subject aSubject, final Locale[] aLocales ) throws WBEMException
    {
        // Do nothing
    }// initialize()

    /**
     * writeArgument
     * @param  aWriter   -
     * @param  aArgument -
     * @throws XMLStreamException
     */
    @SuppressWarnings( "unchecked" )
    private void writeArgument( final XMLStreamWriter aWriter, final CIMArgument<?> aArgument ) throws XMLStreamException
    {// writeArgument
        // A null argument is skipped entirely, so no PARAMVALUE is opened and the writer's nesting
        // stays balanced. invokeMethod already drops arguments whose value is null, so a call from
        // there always reaches the value branch below.
        if( null != aArgument )
        {
            // The data type is read once and used twice: to build the PARAMTYPE attribute and to
            // choose which value writer is used further down.
            final CIMDataType dataType = aArgument.getDataType() ;
            aWriter.writeStartElement( "PARAMVALUE" ) ;

            aWriter.writeAttribute( "NAME", aArgument.getName() ) ;
            // Attributes must be written before any child element, because StAX attaches
            // attributes only to the element most recently started. That is why PARAMTYPE, and
            // EmbeddedObject below, come before the value writers.
            aWriter.writeAttribute( "PARAMTYPE", getCIMXMLDataTypefromCIMDataType( dataType ) ) ;

            final Object value = aArgument.getValue() ;
            if( null != value )
            {// Write INSTANCE/CLASS elements
                // Class or instance values, single or in arrays, are flagged with EmbeddedObject
                // set to object. The value itself is still written by the generic value writers
                // below.
                if( value instanceof CIMClass || value instanceof CIMInstance || value instanceof CIMClass[] || value instanceof CIMInstance[] )
                {
                    aWriter.writeAttribute( "EmbeddedObject", "object" );
                }// if

                // Reference types go to the reference writers and all other types to the plain
                // value writers; within each, isArray() picks the array form. Each branch casts
                // the value, so its runtime class must match the declared type, for example
                // CIMObjectPath[] for a reference array and Object[] for other arrays.
                if( dataType.getType() == CIMDataType.REFERENCE )
                {
                    if( dataType.isArray() )
                    {
                        CIMXMLElementsWriter.writeValueRefArray( aWriter, (CIMObjectPath[])value ) ;
                    }// if
                    else
                    {
                        CIMXMLElementsWriter.writeValueReference( aWriter, (CIMObjectPath)value ) ;
                    }// else
                }// if aCIMDataType.getType() == CIMDataType.REFERENCE
                else
                {// Value element
                    if( dataType.isArray() )
                    {
                        CIMXMLElementsWriter.writeValueArray( aWriter, (Object[])value ) ;
                    }// if
                    else
                    {
                        CIMXMLElementsWriter.writeValue( aWriter, value ) ;
                    }// else
                }// else
            }// if

            // Closes PARAMVALUE whether or not a value was written. With a null value the element
            // carries only its NAME and PARAMTYPE attributes.
            aWriter.writeEndElement() ;
        }// if
    }// writeArgument()

    /**
     *
     * invokeMethod -
     *
     * @param  aPath      -
     * @param  aMethod    -
     * @param  aInParams  -
     * @param  aOutParams -
     * @return Object
     * @exception WBEMException
     */
    public Object invokeMethod( final CIMObjectPath aPath, final String aMethod, final CIMArgument<?>[] aInParams, final CIMArgument<?>[] aOutParams ) throws WBEMException
    {// invokeMethod
        // Only the request document is produced, so the method always returns null.
        try
        {// try
            // A fresh factory and writer are created for each call, so requests share nothing but
            // mStream, and each call writes one complete XML document.
            final XMLOutputFactory outputFactory = XMLOutputFactory.newInstance() ;
            final XMLStreamWriter writer = outputFactory.createXMLStreamWriter( mStream ) ;

            writer.writeStartDocument() ;
            writer.writeStartElement( "CIM" ) ;

            writer.writeAttribute( "CIMVERSION", mCIMVersion ) ;
            writer.writeAttribute( "DTDVERSION", mDTDVersion ) ;

            writer.writeStartElement( "MESSAGE" ) ;
            // Each message gets a new random UUID as its ID, so two otherwise identical calls
            // still produce different documents.
            writer.writeAttribute( "ID", UUID.randomUUID().toString() ) ;
            // Eventually consider supporting multiple protocol versions and generating the
            // protocol appropriate to the request.
            writer.writeAttribute( "PROTOCOLVERSION", mProtocolVersion ) ;

            writer.writeStartElement( "SIMPLEREQ" ) ;
            writer.writeStartElement( "METHODCALL" ) ;
            writer.writeAttribute( "NAME", aMethod ) ;
            // A path whose getKeys() returns null is written as a local class path; any other
            // path, even one with an empty key array, is written as a local instance path.
            if( null == aPath.getKeys() )
            {
                CIMXMLElementsWriter.writeLocalClassPath( writer, aPath ) ;
            }// if
            else
            {
                CIMXMLElementsWriter.writeLocalInstancePath( writer, aPath ) ;
            }// else

            // A null aInParams produces no PARAMVALUE elements. Inside the loop, arguments whose
            // value is null are skipped, so a null-valued argument is never sent.
            if( null != aInParams )
            {
                for( final CIMArgument<?> arg : aInParams )
                {
                    if( null != arg.getValue() )
                    {
                        writeArgument( writer, arg ) ;
                    }// if
                }// for
            }// if

            // The four end calls close METHODCALL, SIMPLEREQ, MESSAGE and CIM in that order.
            // Removing one would leave the document unbalanced, and writeEndDocument would then
            // close the rest.
            writer.writeEndElement() ;

            writer.writeEndElement() ;

            writer.writeEndElement() ;

            writer.writeEndElement() ;

            writer.writeEndDocument() ;

            // flush pushes the buffered XML into mStream before close. Closing an XMLStreamWriter
            // does not close the stream beneath it, so mStream stays usable for later requests.
            writer.flush() ;
            writer.close() ;
        }// try
        catch( final XMLStreamException aError )
        {// catch
            // The error names the call as objectName.method. For example, a path whose object name
            // is X with method Y is reported as X.Y.
            throw WBEMOperationErrors.getOtherFailureException( aPath, aError, WBEMOperation.INVOKEMETHOD, aPath.getObjectName() + "." + aMethod ) ;
        }// catch

        return null ;
    }// invokeMethod()

    /**
     *
     * modifyClass -
     *
     * @param aTarget 
     * @exception WBEMException 
     */
    public void modifyClass( final CIMClass aTarget ) throws WBEMException
    {// modifyClass
        // Serializes the whole class under ModifiedClass with writeClass, using the class's own
        // path for the namespace; unlike modifyInstance, no property list is sent.
        simpleIntrinsicRequest( WBEMOperation.MODIFYCLASS, "ModifyClass", aTarget.getObjectPath(), new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamModifiedClass(aWriter, aTarget);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget.getObjectPath(), aError, WBEMOperation.MODIFYCLASS, aTarget.getObjectPath() != null ? aTarget.getObjectPath().getObjectName() : null);
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
    }// modifyClass()

    /**
     *
     * modifyInstance -
     *
     * @param aTarget 
     * @param aPropertyList 
     * @exception WBEMException 
     */
    public void modifyInstance( final CIMInstance aTarget, final String[] aPropertyList ) throws WBEMException
    {// modifyInstance
        // The instance is written with writeValueNamedInstance under ModifiedInstance, a different
        // writer from the writeInstance call used for NewInstance. PropertyList follows when
        // aPropertyList is non-null.
        simpleIntrinsicRequest( WBEMOperation.MODIFYINSTANCE, "ModifyInstance", aTarget.getObjectPath(), new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamModifiedInstance(aWriter, aTarget);
                            writeIParamPropertyList(aWriter, aPropertyList);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget.getObjectPath(), aError, WBEMOperation.MODIFYINSTANCE, aTarget.getObjectPath() != null ? aTarget.getObjectPath().getObjectName() : null);
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
    }// modifyInstance()

    /**
     *
     * referenceClasses -
     *
     * @param aTarget 
     * @param aResultClass 
     * @param aRole 
     * @param aIncludeQualifiers 
     * @return CloseableIterator<CIMClass>
     * @exception WBEMException 
     */
    public CloseableIterator<CIMClass> referenceClasses( final CIMObjectPath aTarget, final String aResultClass, final String aRole, final boolean aIncludeQualifiers ) throws WBEMException
    {// referenceClasses
        // A References request built from ObjectName, ResultClass and Role, with IncludeQualifiers
        // written either way. There is no AssocClass or ResultRole for references, and no
        // class-origin flag is written.
        simpleIntrinsicRequest( WBEMOperation.REFERENCECLASSES, "References", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamObjectName(aWriter, aTarget);
                            writeIParamResultClass(aWriter, aResultClass);
                            writeIParamRole(aWriter, aRole);
                            writeIParamValue(aWriter, String.valueOf(aIncludeQualifiers), "IncludeQualifiers");
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.REFERENCECLASSES, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        return null ;
    }// referenceClasses()


    /**
     *
     * referenceInstances -
     *
     * @param aTarget 
     * @param aResultClass 
     * @param aRole 
     * @param aPropertyList 
     * @return CloseableIterator<CIMInstance>
     * @exception WBEMException 
     */
    public CloseableIterator<CIMInstance> referenceInstances( final CIMObjectPath aTarget, final String aResultClass, final String aRole, final String[] aPropertyList ) throws WBEMException
    {// referenceInstances
        // Uses the same References request name as referenceClasses, but sends PropertyList in
        // place of the qualifier flag. OPENREFERENCES only labels a failure.
        simpleIntrinsicRequest( WBEMOperation.OPENREFERENCES, "References", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamObjectName(aWriter, aTarget);
                            writeIParamResultClass(aWriter, aResultClass);
                            writeIParamRole(aWriter, aRole);
                            writeIParamPropertyList(aWriter, aPropertyList);
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.OPENREFERENCES, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        return null ;
    }// referenceInstances()

    /**
     *
     * references -
     *
     * @param aTarget 
     * @param aResultClass 
     * @param aRole 
     * @param aPropertyList 
     * @param aFilterQueryLanguage 
     * @param aFilterQuery 
     * @param aTimeout 
     * @param aContinueOnError 
     * @param aMaxObjects 
     * @return EnumerateResponse<CIMInstance>
     * @exception WBEMException 
     */
    public EnumerateResponse<CIMInstance> references( final CIMObjectPath aTarget, final String aResultClass, final String aRole, final String[] aPropertyList, final String aFilterQueryLanguage, final String aFilterQuery, final UnsignedInteger32 aTimeout, final boolean aContinueOnError, final UnsignedInteger32 aMaxObjects ) throws WBEMException
    {// references
        // OpenReferenceInstances always names the target through writeIParamInstanceName. It then
        // adds result class, role, property list and the filter and paging parameters, each
        // skipped on null, or on false for ContinueOnError.
        simpleIntrinsicRequest( WBEMOperation.OPENREFERENCES, "OpenReferenceInstances", aTarget, new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamInstanceName(aWriter, aTarget);
                            writeIParamResultClass(aWriter, aResultClass);
                            writeIParamRole(aWriter, aRole);
                            writeIParamPropertyList(aWriter, aPropertyList);
                            writeIParamFilterQueryLanguage( aWriter, aFilterQueryLanguage );
                            writeIParamFilterQuery( aWriter, aFilterQuery );
                            writeIParamTimeout( aWriter, aTimeout );
                            writeIParamContinueOnError( aWriter, aContinueOnError );
                            writeIParamMaxObjects( aWriter, aMaxObjects );
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, WBEMOperation.OPENREFERENCES, aTarget.getObjectName());
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
        return null ;
    }// references()

    /**
     *
     * setLocales - Does nothing.
     *
     * @param    aLocales 
     */
    public void setLocales( final Locale[] aLocales )
    {// setLocales
        // Do nothing
    }// setLocales()

    /**
     *
     * setProperty - Currently, no properties are used
     *
     * @param    aName  -
     * @param    aValue -
     * @exception UnsupportedOperationException
     */
    public void setProperty( String aName, String aValue )
    {// setProperty
        // No property is supported, so every call throws, whatever the name or value.
        throw new UnsupportedOperationException() ;
    }// setProperty()

    /**
     * Create and modify both delegate to setQualifierType, so they emit the same SetQualifier
     * request, and a failure from either is reported as CREATEQUALIFIERTYPE.
     */
    @Override
    public void createQualifierType(CIMQualifierType<?> aQualifierType) 
            throws WBEMException  { // createQualifierType
        setQualifierType(aQualifierType);
    }

    /**
     * The output is identical to createQualifierType, because nothing in the request distinguishes
     * a new declaration from a change.
     */
    @Override
    public void modifyQualifierType(CIMQualifierType<?> aQualifierType) 
            throws WBEMException  { // modifyQualifierType
        setQualifierType(aQualifierType);
    }
    
    /**
     *
     * setQualifierType -
     *
     * @param aQualifier 
     * @exception WBEMException 
     */
    public void setQualifierType( final CIMQualifierType<?> aQualifier ) throws WBEMException
    {// setQualifierType
        // The qualifier's own object path supplies the namespace, so it must be non-null when
        // simpleIntrinsicRequest reads it. The full declaration is written under
        // QualifierDeclaration.
        simpleIntrinsicRequest( WBEMOperation.CREATEQUALIFIERTYPE, "SetQualifier", aQualifier.getObjectPath(), new ParamIF()
                {
                    public void getParameters( XMLStreamWriter aWriter ) throws WBEMException
                    {// ParamIF
                        try
                        {// try
                            writeIParamQualifierType( aWriter, aQualifier ) ;
                        }// try
                        catch ( javax.xml.stream.XMLStreamException aError )
                        {// catch
                                throw WBEMOperationErrors.getOtherFailureException(aQualifier.getObjectPath(), aError, WBEMOperation.CREATEQUALIFIERTYPE, aQualifier.getObjectPath() != null ? aQualifier.getObjectPath().getObjectName() : null);
                        }// catch
                    }// ParamIF
                }// ParamIF
            );
    }// setQualifierType()

    /**
     *
     * setStream -An OutputStream setter that can be used to connect alternate
     *             streams depending upon the nature of the connection.
     *
     * @param aOutputStream 
     */
    protected void setStream( final OutputStream aOutputStream )
    {
        // Replaces the shared stream used by every later request. Each request builds its writer
        // on whatever stream is set when it starts.
        mStream = aOutputStream ;
    }// setStream()

    /**
     *
     * simpleIntrinsicRequest - The majority of intrinsic methods require just an object path and zero to many
     *                          parameters; this method generates the simple intrinsic request.
     *
     * @param aOperation 
     * @param aName 
     * @param aTarget 
     * @param aProvider 
     * @exception    WBEMException
     */
    private void simpleIntrinsicRequest( final WBEMOperation aOperation, final String aName, final CIMObjectPath aTarget, final ParamIF aProvider ) throws WBEMException
    {// simpleIntrinsicRequest
        try
        {// try
            // Each intrinsic request starts with a new factory and a writer bound to mStream, so
            // mStream must already be set by a constructor or by setStream.
            final XMLOutputFactory outputFactory = XMLOutputFactory.newInstance() ;
            final XMLStreamWriter writer = outputFactory.createXMLStreamWriter( mStream ) ;

            writer.writeStartDocument() ;
            // The envelope nests CIM, MESSAGE, SIMPLEREQ and IMETHODCALL, and the four
            // writeEndElement calls below close them in reverse. Attributes are written straight
            // after each start element, as StAX requires.
            writer.writeStartElement( "CIM" ) ;

            writer.writeAttribute( "CIMVERSION", mCIMVersion ) ;
            writer.writeAttribute( "DTDVERSION", mDTDVersion ) ;

            writer.writeStartElement( "MESSAGE" ) ;
            writer.writeAttribute( "ID", UUID.randomUUID().toString() ) ;
            // Eventually consider supporting multiple protocol versions and generating the
            // protocol appropriate to the request.
            writer.writeAttribute( "PROTOCOLVERSION", mProtocolVersion ) ;

            writer.writeStartElement( "SIMPLEREQ" ) ;
            writer.writeStartElement( "IMETHODCALL" ) ;
            writer.writeAttribute( "NAME", aName ) ;

            // The namespace path is written before the callback runs, so it is always the first
            // child of IMETHODCALL and every IPARAMVALUE follows it. aTarget is dereferenced here
            // and must be non-null.
            CIMXMLElementsWriter.writeLocalNamespacePath( writer, aTarget.getNamespace() ) ;

            // The callback writes the operation-specific IPARAMVALUE elements into the open
            // IMETHODCALL. A WBEMException it throws passes through unchanged, since only
            // XMLStreamException is caught below. Anything already written stays on the stream.
            aProvider.getParameters(writer) ;

            writer.writeEndElement() ;

            writer.writeEndElement() ;

            writer.writeEndElement() ;

            writer.writeEndElement() ;
            writer.writeEndDocument() ;

            // flush moves the buffered XML into mStream; closing the writer afterwards releases it
            // but leaves mStream open for the next request.
            writer.flush() ;
            writer.close() ;
        }// try
        catch ( javax.xml.stream.XMLStreamException aError )
        {// catch
            // Failures while writing the envelope are wrapped using the operation passed in, so
            // the error names the caller's WBEMOperation and the target's object name.
            throw WBEMOperationErrors.getOtherFailureException(aTarget, aError, aOperation, aTarget.getObjectName());
        }// catch
    }// simpleIntrinsicRequest()

    /**
     * writeIParamAssocClass Optional
     * @param  aWriter     -
     * @param  aAssocClass -
     * @throws XMLStreamException
     */
    private void writeIParamAssocClass( final XMLStreamWriter aWriter, final String aAssocClass ) throws XMLStreamException
    {// writeIParamAssocClass
        // Nothing is written when null. Otherwise the class name goes into a CLASSNAME element's
        // NAME attribute instead of a VALUE; for example, AssocClass X yields an IPARAMVALUE named
        // AssocClass holding CLASSNAME with NAME X.
        if( null != aAssocClass )
        {
            aWriter.writeStartElement( "IPARAMVALUE" ) ;
            aWriter.writeAttribute( "NAME", "AssocClass" ) ;

            aWriter.writeStartElement( "CLASSNAME" ) ;
            aWriter.writeAttribute( "NAME", aAssocClass ) ;
            aWriter.writeEndElement() ;

            aWriter.writeEndElement() ;
        }// if
    }// writeIParamAssocClass

    /**
     * writeIParamClassName
     * @param  aWriter  -
     * @param  aPath    -
     * @throws XMLStreamException
     */
    private void writeIParamClassName( final XMLStreamWriter aWriter, final CIMObjectPath aPath ) throws XMLStreamException
    {// writeIParamClassName
        // The parameter appears only when both the path and its object name are non-null. The
        // CLASSNAME content itself is produced by CIMXMLElementsWriter.writeClassName.
        if( null != aPath && null != aPath.getObjectName() )
        {
            aWriter.writeStartElement( "IPARAMVALUE" ) ;
            aWriter.writeAttribute( "NAME", "ClassName" ) ;

            CIMXMLElementsWriter.writeClassName( aWriter, aPath ) ;

            aWriter.writeEndElement() ;
        }// if
    }// writeIParamClassName

    /**
     * writeIParamObjectName
     * @param  aWriter  -
     * @param  aPath    -
     * @throws XMLStreamException
     */
    private void writeIParamObjectName( final XMLStreamWriter aWriter, final CIMObjectPath aPath ) throws XMLStreamException
    {// writeIParamObjectName
        // Same double null guard as writeIParamClassName. Here the keys then decide between an
        // instance name and a class name.
        if( null != aPath && null != aPath.getObjectName() )
        {
            aWriter.writeStartElement( "IPARAMVALUE" ) ;
            aWriter.writeAttribute( "NAME", "ObjectName" ) ;

            // Only a null key array selects CLASSNAME; any non-null array, even an empty one,
            // selects INSTANCENAME.
            if( null != aPath.getKeys() )
            {
                CIMXMLElementsWriter.writeInstanceName( aWriter, aPath ) ;
            }// if
            else
            {
                CIMXMLElementsWriter.writeClassName( aWriter, aPath ) ;
            }// else

            aWriter.writeEndElement() ;
        }// if
    }// writeIParamObjectName

    /**
     * writeIParamContinueOnError -Optional - if supplied and if true
     * @param  aWriter -
     * @param  aContinueOnError -
     * @throws XMLStreamException
     */
    private void writeIParamContinueOnError( final XMLStreamWriter aWriter, final boolean aContinueOnError ) throws XMLStreamException
    {// writeIParamContinueOnError
        // Written only when true, as the VALUE string true; false is left implied by writing
        // nothing.
        if( aContinueOnError )
        {
            aWriter.writeStartElement( "IPARAMVALUE" ) ;
            aWriter.writeAttribute( "NAME", "ContinueOnError" ) ;

            CIMXMLElementsWriter.writeValue( aWriter, "true" ) ;
            aWriter.writeEndElement() ;
        }// if
    }// writeIParamContinueOnError

    /**
     * writeIParamDeepInheritance
     * @param  aWriter -
     * @param  aDeepInheritance -
     * @throws XMLStreamException
     */
    private void writeIParamDeepInheritance( final XMLStreamWriter aWriter, final boolean aDeepInheritance ) throws XMLStreamException
    {// writeIParamDeepInheritance
        // Written only when true; false is left implied, so callers passing false add nothing to
        // the request.
        if( aDeepInheritance )
        {
            aWriter.writeStartElement( "IPARAMVALUE" ) ;
            aWriter.writeAttribute( "NAME", "DeepInheritance" ) ;

            CIMXMLElementsWriter.writeValue( aWriter, "true" ) ;
            aWriter.writeEndElement() ;
        }// if
    }// writeIParamDeepInheritance

    /**
     * writeIParamEnumerationContext
     * @param  aWriter  -
     * @param  aContext -
     * @throws XMLStreamException
     */
    private void writeIParamEnumerationContext( final XMLStreamWriter aWriter, final String aContext ) throws XMLStreamException
    {// writeIParamEnumerationContext
        // Delegates to writeIParamValue with the name EnumerationContext, so a null context writes
        // nothing.
        writeIParamValue( aWriter, aContext, "EnumerationContext" ) ;
    }// writeIParamEnumerationContext

    /**
     * writeIParamFilterQuery
     * @param  aWriter      -
     * @param  aFilterQuery -
     * @throws XMLStreamException
     */
    private void writeIParamFilterQuery( final XMLStreamWriter aWriter, final String aFilterQuery ) throws XMLStreamException
    {// writeIParamFilterQuery
        // Skipped when null. Any non-null string, even an empty one, is written as a VALUE under
        // FilterQuery.
        if( null != aFilterQuery )
        {
            aWriter.writeStartElement( "IPARAMVALUE" ) ;
            aWriter.writeAttribute( "NAME", "FilterQuery" ) ;

            CIMXMLElementsWriter.writeValue( aWriter, aFilterQuery ) ;
            aWriter.writeEndElement() ;
        }// if
    }// writeIParamFilterQuery

    /**
     * writeIParamFilterQueryLanguage
     * @param  aWriter              -
     * @param  aFilterQueryLanguage -
     * @throws XMLStreamException
     */
    private void writeIParamFilterQueryLanguage( final XMLStreamWriter aWriter, final String aFilterQueryLanguage ) throws XMLStreamException
    {// writeIParamFilterQueryLanguage
        // Same rule as FilterQuery: null omits the parameter and any other string is sent as a
        // VALUE.
        if( null != aFilterQueryLanguage )
        {
            aWriter.writeStartElement( "IPARAMVALUE" ) ;
            aWriter.writeAttribute( "NAME", "FilterQueryLanguage" ) ;

            CIMXMLElementsWriter.writeValue( aWriter, aFilterQueryLanguage ) ;
            aWriter.writeEndElement() ;
        }// if
    }// writeIParamFilterQueryLanguage

    /**
     * writeIParamIncludeClassOrigin
     * @param  aWriter             -
     * @param  aIncludeClassOrigin -
     * @throws XMLStreamException
     */
    private void writeIParamIncludeClassOrigin( final XMLStreamWriter aWriter, final boolean aIncludeClassOrigin ) throws XMLStreamException
    {// writeIParamIncludeClassOrigin
        // Only true produces an element, holding the VALUE string true; false writes nothing.
        if( aIncludeClassOrigin )
        {
            aWriter.writeStartElement( "IPARAMVALUE" ) ;
            aWriter.writeAttribute( "NAME", "IncludeClassOrigin" ) ;

            CIMXMLElementsWriter.writeValue( aWriter, "true" ) ;
            aWriter.writeEndElement() ;
        }// if
    }// writeIParamIncludeClassOrigin

    /**
     * writeIParamIncludeQualifiers
     * @param  aWriter           -
     * @param  aIncludeQualifers -
     * @throws XMLStreamException
     */
    private void writeIParamIncludeQualifiers( final XMLStreamWriter aWriter, final boolean aIncludeQualifers ) throws XMLStreamException
    {// writeIParamIncludeQualifiers
        // The test is inverted: the element is written only for false, carrying VALUE false, and
        // true stays implied. For example, aIncludeQualifers=true writes nothing at all.
        if( !aIncludeQualifers )
        {
            aWriter.writeStartElement( "IPARAMVALUE" ) ;
            aWriter.writeAttribute( "NAME", "IncludeQualifiers" ) ;

            CIMXMLElementsWriter.writeValue( aWriter, "false" ) ;
            aWriter.writeEndElement() ;
        }// if
    }// writeIParamIncludeQualifiers

    /**
     * writeIParamInstanceName
     * @param  aWriter  -
     * @param  aPath    -
     * @throws XMLStreamException
     */
    private void writeIParamInstanceName( final XMLStreamWriter aWriter, final CIMObjectPath aPath ) throws XMLStreamException
    {// writeIParamInstanceName
        // Guards on the path and the object name only. Keys are not examined, so a key-less path
        // still goes through writeInstanceName.
        if( null != aPath && null != aPath.getObjectName() )
        {
            aWriter.writeStartElement( "IPARAMVALUE" ) ;
            aWriter.writeAttribute( "NAME", "InstanceName" ) ;

            CIMXMLElementsWriter.writeInstanceName( aWriter, aPath ) ;
            aWriter.writeEndElement() ;
        }// if
    }// writeIParamInstanceName

    /**
     * writeIParamLocalOnly
     * @param  aWriter    -
     * @param  aLocalOnly -
     * @throws XMLStreamException
     */
    private void writeIParamLocalOnly( final XMLStreamWriter aWriter, final boolean aLocalOnly ) throws XMLStreamException
    {// writeIParamLocalOnly
        // Inverted like IncludeQualifiers: only false is written, as VALUE false; true produces no
        // element.
        if( !aLocalOnly )
        {
            aWriter.writeStartElement( "IPARAMVALUE" ) ;
            aWriter.writeAttribute( "NAME", "LocalOnly" ) ;

            CIMXMLElementsWriter.writeValue( aWriter, "false" ) ;
            aWriter.writeEndElement() ;
        }// if
    }// writeIParamLocalOnly

    /**
     * writeIParamMaxObjects
     * @param  aWriter     -
     * @param  aMaxObjects -
     * @throws XMLStreamException
     */
    private void writeIParamMaxObjects( final XMLStreamWriter aWriter, final UnsignedInteger32 aMaxObjects ) throws XMLStreamException
    {// writeIParamMaxObjects
        // The parameter is sent under the name MaxObjectCount, and the UnsignedInteger32 is handed
        // to writeValue as an object. Null omits it.
        if( null != aMaxObjects )
        {
            aWriter.writeStartElement( "IPARAMVALUE" ) ;
            aWriter.writeAttribute( "NAME", "MaxObjectCount" ) ;

            CIMXMLElementsWriter.writeValue( aWriter, aMaxObjects ) ;
            aWriter.writeEndElement() ;
        }// if
    }// writeIParamMaxObjects

    /**
     * writeIParamModifiedClass
     * @param  aWriter -
     * @param  aClass  -
     * @throws XMLStreamException
     */
    private void writeIParamModifiedClass( final XMLStreamWriter aWriter, final CIMClass aClass ) throws XMLStreamException
    {// writeIParamModifiedClass
        // There is no null guard, so a ModifiedClass element is written on every call and the
        // class is passed directly to writeClass.
        aWriter.writeStartElement( "IPARAMVALUE" ) ;
        aWriter.writeAttribute( "NAME", "ModifiedClass" ) ;

        CIMXMLElementsWriter.writeClass( aWriter, aClass ) ;
        aWriter.writeEndElement() ;
    }// writeIParamModifiedClass

    /**
     * writeIParamModifiedInstance
     * @param  aWriter -
     * @param  aInst   -
     * @throws XMLStreamException
     */
    private void writeIParamModifiedInstance( final XMLStreamWriter aWriter, final CIMInstance aInst ) throws XMLStreamException
    {// writeIParamModifiedInstance
        // There is no null guard; the element is always written and its content comes from
        // writeValueNamedInstance.
        aWriter.writeStartElement( "IPARAMVALUE" ) ;
        aWriter.writeAttribute( "NAME", "ModifiedInstance" ) ;

        CIMXMLElementsWriter.writeValueNamedInstance( aWriter, aInst ) ;
        aWriter.writeEndElement() ;
    }// writeIParamModifiedInstance

    /**
     * writeIParamNewClass
     * @param  aWriter -
     * @param  aClass  -
     * @throws XMLStreamException
     */
    private void writeIParamNewClass( final XMLStreamWriter aWriter, final CIMClass aClass ) throws XMLStreamException
    {// writeIParamNewClass
        // Always written; the class content comes from the same writeClass call used for
        // ModifiedClass.
        aWriter.writeStartElement( "IPARAMVALUE" ) ;
        aWriter.writeAttribute( "NAME", "NewClass" ) ;

        CIMXMLElementsWriter.writeClass( aWriter, aClass ) ;
        aWriter.writeEndElement() ;
    }// writeIParamNewClass

    /**
     * writeIParamNewInstance
     * @param  aWriter -
     * @param  aInst   -
     * @throws XMLStreamException
     */
    private void writeIParamNewInstance( final XMLStreamWriter aWriter, final CIMInstance aInst ) throws XMLStreamException
    {// writeIParamNewInstance
        // Always written; the instance content comes from writeInstance.
        aWriter.writeStartElement( "IPARAMVALUE" ) ;
        aWriter.writeAttribute( "NAME", "NewInstance" ) ;

        CIMXMLElementsWriter.writeInstance( aWriter, aInst ) ;
        aWriter.writeEndElement() ;
    }// writeIParamNewInstance

    /**
     * writeIParamPropertyList - Optional
     * @param  aWriter       -
     * @param  aPropertyList -
     * @throws XMLStreamException
     */
    private void writeIParamPropertyList( final XMLStreamWriter aWriter, final String[] aPropertyList ) throws XMLStreamException
    {// writeIParamPropertyList
        // Skipped only when the array is null; otherwise the names are written as a value array by
        // CIMXMLElementsWriter.
        if( null != aPropertyList )
        {
            aWriter.writeStartElement( "IPARAMVALUE" ) ;
            aWriter.writeAttribute( "NAME", "PropertyList" ) ;

            CIMXMLElementsWriter.writeValueArray( aWriter, aPropertyList ) ;
            aWriter.writeEndElement() ;
        }// if
    }// writeIParamPropertyList

    /**
     * writeIParamQualifierName
     * @param  aWriter -
     * @param  aPath   -
     * @throws XMLStreamException
     */
    private void writeIParamQualifierName( final XMLStreamWriter aWriter, final CIMObjectPath aPath ) throws XMLStreamException
    {// writeIParamQualifierName
        // aPath must be non-null, because its object name is read before writeIParamValue's null
        // check. A null object name then writes nothing.
        writeIParamValue( aWriter, aPath.getObjectName(), "QualifierName" ) ;
    }// writeIParamQualifierName

    /**
     * writeIParamQualifierType
     * @param  aWriter   -
     * @param  aQualType -
     * @throws XMLStreamException
     */
    private void writeIParamQualifierType( final XMLStreamWriter aWriter, final CIMQualifierType<?> aQualType ) throws XMLStreamException
    {// writeIParamQualifierType
        // There is no null guard; the qualifier declaration is always written under the name
        // QualifierDeclaration.
        aWriter.writeStartElement( "IPARAMVALUE" ) ;
        aWriter.writeAttribute( "NAME", "QualifierDeclaration" ) ;

        CIMXMLElementsWriter.writeQualifierType( aWriter, aQualType ) ;
        aWriter.writeEndElement() ;
    }// writeIParamQualifierType

    /**
     * writeIParamQuery
     * @param  aWriter -
     * @param  aQuery  -
     * @throws XMLStreamException
     */
    private void writeIParamQuery( final XMLStreamWriter aWriter, final String aQuery ) throws XMLStreamException
    {// writeIParamQuery
        // Plain string parameter via writeIParamValue; null omits it.
        writeIParamValue( aWriter, aQuery, "Query" ) ;
    }// writeIParamQuery

    /**
     * writeIParamQueryLanguage
     * @param  aWriter         -
     * @param  aQueryLanguage  -
     * @throws XMLStreamException
     */
    private void writeIParamQueryLanguage( final XMLStreamWriter aWriter, final String aQueryLanguage ) throws XMLStreamException
    {// writeIParamQueryLanguage
        // Plain string parameter via writeIParamValue; null omits it.
        writeIParamValue( aWriter, aQueryLanguage, "QueryLanguage" ) ;
    }// writeIParamQueryLanguage

    /**
     * writeIParamResultClass
     * @param aWriter      -
     * @param aResultClass -
     * @throws XMLStreamException
     */
    private void writeIParamResultClass( final XMLStreamWriter aWriter, final String aResultClass ) throws XMLStreamException
    {// writeIParamResultClass
        // Like AssocClass, the class name goes into a nested CLASSNAME element's NAME attribute
        // rather than a VALUE, and null omits the parameter.
        if( null != aResultClass )
        {
            aWriter.writeStartElement( "IPARAMVALUE" ) ;
            aWriter.writeAttribute( "NAME", "ResultClass" ) ;

            aWriter.writeStartElement( "CLASSNAME" ) ;
            aWriter.writeAttribute( "NAME", aResultClass ) ;
            aWriter.writeEndElement() ;

            aWriter.writeEndElement() ;
        }// if
    }// writeIParamResultClass

    /**
     * writeIParamResultRole
     * @param  aWriter     -
     * @param  aResultRole -
     * @throws XMLStreamException
     */
    private void writeIParamResultRole( final XMLStreamWriter aWriter, final String aResultRole ) throws XMLStreamException
    {// writeIParamResultRole
        // Plain string parameter via writeIParamValue; null omits it.
        writeIParamValue( aWriter, aResultRole, "ResultRole" ) ;
    }// writeIParamResultRole

    /**
     * writeIParamReturnQueryClass
     * @param  aWriter           -
     * @param  aReturnQueryClass -
     * @throws XMLStreamException
     */
    private void writeIParamReturnQueryClass( final XMLStreamWriter aWriter, final boolean aReturnQueryClass ) throws XMLStreamException
    {// writeIParamReturnQueryClass
        // Only true is sent, as the string true through writeIParamValue; false writes nothing.
        if( aReturnQueryClass )
        {
            writeIParamValue( aWriter, "true", "ReturnQueryResultClass" ) ;
        }// if
    }// writeIParamReturnQueryClass

    /**
     * writeIParamRole
     * @param  aWriter -
     * @param  aRole   -
     * @throws XMLStreamException
     */
    private void writeIParamRole( final XMLStreamWriter aWriter, final String aRole ) throws XMLStreamException
    {// writeIParamRole
        // Plain string parameter via writeIParamValue; null omits it.
        writeIParamValue( aWriter, aRole, "Role" ) ;
    }// writeIParamRole

    /**
     * writeIParamTimeout
     * @param  aWriter  -
     * @param  aTimeout -
     * @throws XMLStreamException
     */
    private void writeIParamTimeout( final XMLStreamWriter aWriter, final UnsignedInteger32 aTimeout ) throws XMLStreamException
    {// writeIParamTimeout
        // Sent under the name OperationTimeout; null omits the element rather than sending any
        // value.
        if( null != aTimeout )
        {
            aWriter.writeStartElement( "IPARAMVALUE" ) ;
            aWriter.writeAttribute( "NAME", "OperationTimeout" ) ;

            CIMXMLElementsWriter.writeValue( aWriter, aTimeout ) ;
            aWriter.writeEndElement() ;
        }// if
    }// writeIParamTimeout

    /**
     * writeIParamValue
     * @param  aWriter -
     * @param  aValue  -
     * @param  aName   -
     * @throws XMLStreamException
     */
    private void writeIParamValue( final XMLStreamWriter aWriter, final String aValue, final String aName ) throws XMLStreamException
    {// writeIParamValue
        // Shared helper for string parameters. A null value writes nothing; otherwise an
        // IPARAMVALUE named aName wraps the VALUE from CIMXMLElementsWriter. The value comes
        // before the name in the argument order, as in writeIParamValue(w, "true",
        // "ReturnQueryResultClass").
        if( null != aValue )
        {
            aWriter.writeStartElement( "IPARAMVALUE" ) ;
            aWriter.writeAttribute( "NAME", aName ) ;

            CIMXMLElementsWriter.writeValue( aWriter, aValue ) ;
            aWriter.writeEndElement() ;
        }// if
    }// writeIParamValue
}// CIMXMLRequestStreamWriter
