/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.wbem.client;

import java.util.Locale;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMQualifierType;
import javax.cim.UnsignedInteger32;
import javax.security.auth.Subject;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/** A client of a WBEM server: the CIM operations on classes, instances and qualifier types. */
public interface WBEMClient {

    CloseableIterator<CIMClass> associatorClasses(CIMObjectPath path, String assocClass, String resultClass, String role,
            String resultRole, boolean includeQualifiers) throws WBEMException;

    CloseableIterator<CIMInstance> associatorInstances(CIMObjectPath path, String assocClass, String resultClass,
            String role, String resultRole, String[] propertyNames) throws WBEMException;

    EnumerateResponse<CIMInstance> associators(CIMObjectPath path, String assocClass, String resultClass, String role,
            String resultRole, String[] propertyNames, String filterQueryLanguage, String filterQuery,
            UnsignedInteger32 operationTimeout, boolean continueOnError, UnsignedInteger32 maxObjectCount) throws WBEMException;

    void close();

    void closeEnumeration(CIMObjectPath path, String enumerationContext) throws WBEMException;

    void createClass(CIMClass cimClass) throws WBEMException;

    CIMObjectPath createInstance(CIMInstance instance) throws WBEMException;

    void createQualifierType(CIMQualifierType<?> qualifierType) throws WBEMException;

    void deleteClass(CIMObjectPath path) throws WBEMException;

    void deleteInstance(CIMObjectPath path) throws WBEMException;

    void deleteQualifierType(CIMObjectPath path) throws WBEMException;

    CloseableIterator<CIMClass> enumerateClasses(CIMObjectPath path, boolean deepInheritance, boolean localOnly,
            boolean includeQualifiers) throws WBEMException;

    CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath path, String[] propertyNames) throws WBEMException;

    EnumerateResponse<CIMInstance> enumerateInstances(CIMObjectPath path, String[] propertyNames,
            String filterQueryLanguage, String filterQuery, UnsignedInteger32 operationTimeout, boolean continueOnError,
            UnsignedInteger32 maxObjectCount) throws WBEMException;

    CloseableIterator<CIMQualifierType<?>> enumerateQualifierTypes(CIMObjectPath path) throws WBEMException;

    CloseableIterator<CIMInstance> execQuery(CIMObjectPath path, String query, String queryLanguage) throws WBEMException;

    EnumerateResponse<CIMInstance> execQueryInstances(CIMObjectPath path, String query, String queryLanguage,
            boolean returnQueryResultClass, UnsignedInteger32 operationTimeout, boolean continueOnError,
            UnsignedInteger32 maxObjectCount, CIMClass resultClass) throws WBEMException;

    /**
     * Takes no includeClassOrigin flag and no property list, unlike the JSR 48 getClass, which
     * takes both after includeQualifiers.
     */
    CIMClass getClass(CIMObjectPath path, boolean localOnly, boolean includeQualifiers) throws WBEMException;

    /**
     * Takes only the path and property names, unlike the JSR 48 getInstance, which also takes
     * localOnly and includeClassOrigin flags before the property list.
     */
    CIMInstance getInstance(CIMObjectPath path, String[] propertyNames) throws WBEMException;

    EnumerateResponse<CIMInstance> getInstances(CIMObjectPath path, String enumerationContext,
            UnsignedInteger32 maxObjectCount) throws WBEMException;

    EnumerateResponse<CIMInstance> getInstancesWithPath(CIMObjectPath path, String enumerationContext,
            UnsignedInteger32 maxObjectCount) throws WBEMException;

    String getProperty(String key);

    CIMQualifierType<?> getQualifierType(CIMObjectPath path) throws WBEMException;

    /** Binds the client to the server and namespace of the path; a second call is refused. */
    void initialize(CIMObjectPath path, Subject subject, Locale[] locales) throws WBEMException;

    Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] inArguments,
            CIMArgument<?>[] outArguments) throws WBEMException;

    void modifyClass(CIMClass cimClass) throws WBEMException;

    void modifyInstance(CIMInstance instance, String[] propertyNames) throws WBEMException;

    void modifyQualifierType(CIMQualifierType<?> qualifierType) throws WBEMException;

    CloseableIterator<CIMClass> referenceClasses(CIMObjectPath path, String resultClass, String role,
            boolean includeQualifiers) throws WBEMException;

    CloseableIterator<CIMInstance> referenceInstances(CIMObjectPath path, String resultClass, String role,
            String[] propertyNames) throws WBEMException;

    EnumerateResponse<CIMInstance> references(CIMObjectPath path, String resultClass, String role,
            String[] propertyNames, String filterQueryLanguage, String filterQuery, UnsignedInteger32 operationTimeout,
            boolean continueOnError, UnsignedInteger32 maxObjectCount) throws WBEMException;

    void setLocales(Locale[] locales);

    void setProperty(String key, String value);
}
