/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

/** A time interval: ddddddddhhmmss.mmmmmm:000. */
public class CIMDateTimeInterval extends CIMDateTime {

    public CIMDateTimeInterval(String interval) {
        super(interval, true);
    }
}
