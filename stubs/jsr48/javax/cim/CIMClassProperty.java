/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

import java.util.Arrays;

/** A property of a class, with its qualifiers. */
public class CIMClassProperty<E> extends CIMProperty<E> {

    private final CIMQualifier<?>[] mQualifiers;

    public CIMClassProperty(String name, CIMDataType type, E value, CIMQualifier<?>[] qualifiers, boolean key,
            boolean propagated, String originClass) {
        super(name, type, value, key, propagated, originClass);
        mQualifiers = qualifiers == null ? new CIMQualifier<?>[0] : qualifiers;
    }

    public CIMQualifier<?>[] getQualifiers() {
        return mQualifiers;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Arrays.equals(mQualifiers, ((CIMClassProperty<?>) obj).mQualifiers);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
