/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

/** What UnsignedInteger8, 16 and 32 share: a value checked against the type's range. */
abstract class UnsignedNumber extends Number {

    private static final long serialVersionUID = 1L;

    private final long mValue;

    UnsignedNumber(long value, long max) {
        if (value < 0 || value > max) {
            throw new NumberFormatException(value + " is out of range for " + getClass().getSimpleName());
        }
        mValue = value;
    }

    @Override
    public int intValue() {
        return (int) mValue;
    }

    @Override
    public long longValue() {
        return mValue;
    }

    @Override
    public float floatValue() {
        return mValue;
    }

    @Override
    public double doubleValue() {
        return mValue;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && ((UnsignedNumber) obj).mValue == mValue;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mValue);
    }

    @Override
    public String toString() {
        return Long.toString(mValue);
    }
}
