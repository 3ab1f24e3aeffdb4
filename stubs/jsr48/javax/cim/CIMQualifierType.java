/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

/**
 * A qualifier declaration: its path (namespace and name), type, default value, the CIMScope bits
 * where it may be used and its CIMFlavor bits.
 */
public class CIMQualifierType<E> extends CIMValuedElement<E> {

    private final CIMObjectPath mPath;
    private final int mScope;
    private final int mFlavor;

    public CIMQualifierType(CIMObjectPath path, CIMDataType type, E value, int scope, int flavor) {
        super(path == null ? null : path.getObjectName(), type, value);
        mPath = path;
        mScope = scope;
        mFlavor = flavor;
    }

    public CIMObjectPath getObjectPath() {
        return mPath;
    }

    public int getScope() {
        return mScope;
    }

    public int getFlavor() {
        return mFlavor;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && mScope == ((CIMQualifierType<?>) obj).mScope && mFlavor == ((CIMQualifierType<?>) obj).mFlavor;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
