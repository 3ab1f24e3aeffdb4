/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

/** An unsigned CIM integer from 0 to 255. */
public class UnsignedInteger8 extends UnsignedNumber {

    private static final long serialVersionUID = 1L;

    public static final long MAX_VALUE = 255L;

    public UnsignedInteger8(short value) {
        super(value, MAX_VALUE);
    }

    public UnsignedInteger8(String value) {
        super(Long.parseLong(value.trim()), MAX_VALUE);
    }
}
