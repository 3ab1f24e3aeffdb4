/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

/** A named CIM element; names compare without regard to case. */
public class CIMElement {

    private final String mName;

    public CIMElement(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass()
                && (mName == null ? ((CIMElement) obj).mName == null : mName.equalsIgnoreCase(((CIMElement) obj).mName));
    }

    @Override
    public int hashCode() {
        return mName == null ? 0 : mName.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return mName;
    }
}
