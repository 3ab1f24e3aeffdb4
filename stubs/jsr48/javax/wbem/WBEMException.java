/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.wbem;

/** A failed WBEM operation: a DSP0200 status code (getID()) and a message. */
public class WBEMException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int CIM_ERR_FAILED = 1;
    public static final int CIM_ERR_ACCESS_DENIED = 2;
    public static final int CIM_ERR_INVALID_NAMESPACE = 3;
    public static final int CIM_ERR_INVALID_PARAMETER = 4;
    public static final int CIM_ERR_INVALID_CLASS = 5;
    public static final int CIM_ERR_NOT_FOUND = 6;
    public static final int CIM_ERR_NOT_SUPPORTED = 7;
    public static final int CIM_ERR_CLASS_HAS_CHILDREN = 8;
    public static final int CIM_ERR_CLASS_HAS_INSTANCES = 9;
    public static final int CIM_ERR_INVALID_SUPERCLASS = 10;
    public static final int CIM_ERR_ALREADY_EXISTS = 11;
    public static final int CIM_ERR_NO_SUCH_PROPERTY = 12;
    public static final int CIM_ERR_TYPE_MISMATCH = 13;
    public static final int CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED = 14;
    public static final int CIM_ERR_INVALID_QUERY = 15;
    public static final int CIM_ERR_METHOD_NOT_AVAILABLE = 16;
    public static final int CIM_ERR_METHOD_NOT_FOUND = 17;
    public static final int CIM_ERR_NAMESPACE_NOT_EMPTY = 20;
    public static final int CIM_ERR_INVALID_ENUMERATION_CONTEXT = 21;
    public static final int CIM_ERR_INVALID_OPERATION_TIMEOUT = 22;
    public static final int CIM_ERR_PULL_HAS_BEEN_ABANDONED = 23;
    public static final int CIM_ERR_PULL_CANNOT_BE_ABANDONED = 24;
    public static final int CIM_ERR_FILTERED_ENUMERATION_NOT_SUPPORTED = 25;
    public static final int CIM_ERR_CONTINUATION_ON_ERROR_NOT_SUPPORTED = 26;
    public static final int CIM_ERR_SERVER_LIMITS_EXCEEDED = 27;
    public static final int CIM_ERR_SERVER_IS_SHUTTING_DOWN = 28;

    private final int mID;

    /** A failure with no more precise code: CIM_ERR_FAILED. */
    public WBEMException(String message) {
        this(CIM_ERR_FAILED, message);
    }

    public WBEMException(int id, String message) {
        this(id, message, null);
    }

    public WBEMException(int id, String message, Throwable cause) {
        super(message, cause);
        mID = id;
    }

    public int getID() {
        return mID;
    }

    @Override
    public String toString() {
        return "WBEMException " + mID + ": " + getMessage();
    }
}
