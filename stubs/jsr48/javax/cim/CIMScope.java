/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

/** Where a qualifier may be used, as bits. */
public final class CIMScope {

    public static final int CLASS = 1;
    public static final int ASSOCIATION = 2;
    public static final int INDICATION = 4;
    public static final int PROPERTY = 8;
    public static final int REFERENCE = 16;
    public static final int METHOD = 32;
    public static final int PARAMETER = 64;

    private CIMScope() {
    }
}
