/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

import java.util.Arrays;
import java.util.Objects;

/** A typed element with a value; array values compare element by element. */
public class CIMValuedElement<E> extends CIMTypedElement {

    private final E mValue;

    public CIMValuedElement(String name, CIMDataType type, E value) {
        super(name, type);
        mValue = value;
    }

    public E getValue() {
        return mValue;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.deepEquals(mValue, ((CIMValuedElement<?>) obj).mValue);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return getName() + "=" + (mValue instanceof Object[] ? Arrays.toString((Object[]) mValue) : mValue);
    }
}
