/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

import java.util.Arrays;

/** A parameter of a method declaration, with its qualifiers. */
public class CIMParameter<E> extends CIMTypedElement {

    private final CIMQualifier<?>[] mQualifiers;

    public CIMParameter(String name, CIMDataType type, CIMQualifier<?>[] qualifiers) {
        super(name, type);
        mQualifiers = qualifiers == null ? new CIMQualifier<?>[0] : qualifiers;
    }

    public CIMQualifier<?>[] getQualifiers() {
        return mQualifiers;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Arrays.equals(mQualifiers, ((CIMParameter<?>) obj).mQualifiers);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
