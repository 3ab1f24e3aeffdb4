/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

/** An unsigned CIM integer from 0 to 4294967295. */
public class UnsignedInteger32 extends UnsignedNumber {

    private static final long serialVersionUID = 1L;

    public static final long MAX_VALUE = 4294967295L;

    public UnsignedInteger32(long value) {
        super(value, MAX_VALUE);
    }

    public UnsignedInteger32(String value) {
        super(Long.parseLong(value.trim()), MAX_VALUE);
    }
}
