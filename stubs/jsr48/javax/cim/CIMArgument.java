/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

/** A named, typed argument of an extrinsic method call. */
public class CIMArgument<E> extends CIMValuedElement<E> {

    public CIMArgument(String name, CIMDataType type, E value) {
        super(name, type, value);
    }
}
