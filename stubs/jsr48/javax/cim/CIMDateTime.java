/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

/** A CIM datetime in its 25-character text form; equal when the texts are equal. */
public abstract class CIMDateTime {

    private final String mText;

    CIMDateTime(String text, boolean interval) {
        if (text == null || text.length() != 25 || text.charAt(14) != '.'
                || (interval ? !text.endsWith(":000") : "+-".indexOf(text.charAt(21)) < 0)) {
            throw new IllegalArgumentException("Not a CIM " + (interval ? "interval" : "absolute datetime") + ": " + text);
        }
        mText = text;
    }

    public String getDateTimeString() {
        return mText;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && ((CIMDateTime) obj).mText.equals(mText);
    }

    @Override
    public int hashCode() {
        return mText.hashCode();
    }

    @Override
    public String toString() {
        return mText;
    }
}
