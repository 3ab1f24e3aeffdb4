/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.wbem.listener;

import javax.cim.CIMInstance;

/** Receives the indications delivered to a WBEMListener. */
public interface IndicationListener {

    void indicationOccured(String indicationURL, CIMInstance indication);
}
