/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.wbem;

import javax.cim.CIMObjectPath;

/** Builds the WBEMException a failed operation reports; the message names the operation and object. */
public final class WBEMOperationErrors {

    private WBEMOperationErrors() {
    }

    /** CIM_ERR_FAILED with the given reason. */
    public static WBEMException getOtherFailureException(CIMObjectPath path, String reason, WBEMOperation operation, String objectName) {
        return new WBEMException(WBEMException.CIM_ERR_FAILED, operation + " on " + objectName + " failed: " + reason);
    }

    /** CIM_ERR_FAILED caused by the given failure. */
    public static WBEMException getOtherFailureException(CIMObjectPath path, Throwable cause, WBEMOperation operation, String objectName) {
        return new WBEMException(WBEMException.CIM_ERR_FAILED, operation + " on " + objectName + " failed: " + cause, cause);
    }

    /** CIM_ERR_NOT_SUPPORTED: the server does not offer the operation. */
    public static WBEMException getOperationNotSupportedByWBEMServerException(CIMObjectPath path, WBEMOperation operation, String objectName) {
        return new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED, operation + " on " + objectName + " is not supported by the WBEM server");
    }
}
