/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

import java.util.Arrays;
import java.util.Objects;

/** A method declaration of a class: its return type, qualifiers and parameters. */
public class CIMMethod<E> extends CIMTypedElement {

    private final CIMQualifier<?>[] mQualifiers;
    private final CIMParameter<?>[] mParameters;
    private final boolean mPropagated;
    private final String mOriginClass;

    public CIMMethod(String name, CIMDataType type, CIMQualifier<?>[] qualifiers, CIMParameter<?>[] parameters,
            boolean propagated, String originClass) {
        super(name, type);
        mQualifiers = qualifiers == null ? new CIMQualifier<?>[0] : qualifiers;
        mParameters = parameters == null ? new CIMParameter<?>[0] : parameters;
        mPropagated = propagated;
        mOriginClass = originClass;
    }

    public CIMQualifier<?>[] getQualifiers() {
        return mQualifiers;
    }

    public CIMParameter<?>[] getParameters() {
        return mParameters;
    }

    public boolean isPropagated() {
        return mPropagated;
    }

    public String getOriginClass() {
        return mOriginClass;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        final CIMMethod<?> other = (CIMMethod<?>) obj;
        return Arrays.equals(mQualifiers, other.mQualifiers) && Arrays.equals(mParameters, other.mParameters)
                && mPropagated == other.mPropagated && Objects.equals(mOriginClass, other.mOriginClass);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
