/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

import java.util.Objects;

/** A named element with a CIM data type. */
public class CIMTypedElement extends CIMElement {

    private final CIMDataType mDataType;

    public CIMTypedElement(String name, CIMDataType type) {
        super(name);
        mDataType = type;
    }

    public CIMDataType getDataType() {
        return mDataType;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(mDataType, ((CIMTypedElement) obj).mDataType);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
