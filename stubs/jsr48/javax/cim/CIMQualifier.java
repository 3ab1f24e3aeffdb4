/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

/** A qualifier on a class, property, method or parameter; flavor holds CIMFlavor bits. */
public class CIMQualifier<E> extends CIMValuedElement<E> {

    private final int mFlavor;

    public CIMQualifier(String name, CIMDataType type, E value, int flavor) {
        super(name, type, value);
        mFlavor = flavor;
    }

    public int getFlavor() {
        return mFlavor;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && mFlavor == ((CIMQualifier<?>) obj).mFlavor;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
