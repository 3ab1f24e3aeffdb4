/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

import java.math.BigInteger;

/** An unsigned CIM integer from 0 to 2^64-1. */
public class UnsignedInteger64 extends Number {

    private static final long serialVersionUID = 1L;

    public static final BigInteger MAX_VALUE = BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE);

    private final BigInteger mValue;

    public UnsignedInteger64(BigInteger value) {
        if (value.signum() < 0 || value.compareTo(MAX_VALUE) > 0) {
            throw new NumberFormatException(value + " is out of range for UnsignedInteger64");
        }
        mValue = value;
    }

    public UnsignedInteger64(String value) {
        this(new BigInteger(value.trim()));
    }

    @Override
    public int intValue() {
        return mValue.intValue();
    }

    @Override
    public long longValue() {
        return mValue.longValue();
    }

    @Override
    public float floatValue() {
        return mValue.floatValue();
    }

    @Override
    public double doubleValue() {
        return mValue.doubleValue();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof UnsignedInteger64 && ((UnsignedInteger64) obj).mValue.equals(mValue);
    }

    @Override
    public int hashCode() {
        return mValue.hashCode();
    }

    @Override
    public String toString() {
        return mValue.toString();
    }
}
