/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

/** An unsigned CIM integer from 0 to 65535. */
public class UnsignedInteger16 extends UnsignedNumber {

    private static final long serialVersionUID = 1L;

    public static final long MAX_VALUE = 65535L;

    public UnsignedInteger16(int value) {
        super(value, MAX_VALUE);
    }

    public UnsignedInteger16(String value) {
        super(Long.parseLong(value.trim()), MAX_VALUE);
    }
}
