/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

/** A point in time: yyyymmddhhmmss.mmmmmmsutc, s being + or -. */
public class CIMDateTimeAbsolute extends CIMDateTime {

    public CIMDateTimeAbsolute(String dateTime) {
        super(dateTime, false);
    }
}
