/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.wbem;

/** A failed WBEM operation: a DSP0200 status code (getID()) and a message. */
public class WBEMException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int CIM_ERR_FAILED = 1;
    public static final int CIM_ERR_INVALID_PARAMETER = 4;
    public static final int CIM_ERR_NOT_FOUND = 6;
    public static final int CIM_ERR_NOT_SUPPORTED = 7;
    public static final int CIM_ERR_METHOD_NOT_FOUND = 17;
    public static final int CIM_ERR_INVALID_ENUMERATION_CONTEXT = 21;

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
}
