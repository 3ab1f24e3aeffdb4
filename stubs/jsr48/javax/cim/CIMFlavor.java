/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

/**
 * Qualifier flavors as bits. The CIM defaults (overridable, propagated to subclasses, not
 * translatable) are 0, so a flavor of 0 is the default flavor.
 */
public final class CIMFlavor {

    public static final int DISABLEOVERRIDE = 1;
    public static final int RESTRICTED = 2;
    public static final int TRANSLATE = 4;

    private CIMFlavor() {
    }
}
