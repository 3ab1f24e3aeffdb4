/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

import java.util.Objects;

/** A property of an instance, or a key of an object path. */
public class CIMProperty<E> extends CIMValuedElement<E> {

    private final boolean mKey;
    private final boolean mPropagated;
    private final String mOriginClass;

    public CIMProperty(String name, CIMDataType type, E value) {
        this(name, type, value, false, false, null);
    }

    public CIMProperty(String name, CIMDataType type, E value, boolean key, boolean propagated, String originClass) {
        super(name, type, value);
        mKey = key;
        mPropagated = propagated;
        mOriginClass = originClass;
    }

    public boolean isPropagated() {
        return mPropagated;
    }

    /** The class that declares the property, or null when not known. */
    public String getOriginClass() {
        return mOriginClass;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        final CIMProperty<?> other = (CIMProperty<?>) obj;
        return mKey == other.mKey && mPropagated == other.mPropagated && Objects.equals(mOriginClass, other.mOriginClass);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
