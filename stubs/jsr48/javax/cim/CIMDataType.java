/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

import java.util.Objects;

/**
 * A CIM data type: one of the type codes below, scalar or array, and for a reference the class it
 * refers to. toString() gives the CIM-XML type name ("uint32", "string[]", "reference"); an
 * embedded object (OBJECT) travels as a string, so its name is "string".
 */
public class CIMDataType {

    public static final int UINT8 = 1;
    public static final int SINT8 = 2;
    public static final int UINT16 = 3;
    public static final int SINT16 = 4;
    public static final int UINT32 = 5;
    public static final int SINT32 = 6;
    public static final int UINT64 = 7;
    public static final int SINT64 = 8;
    public static final int STRING = 9;
    public static final int BOOLEAN = 10;
    public static final int REAL32 = 11;
    public static final int REAL64 = 12;
    public static final int DATETIME = 13;
    public static final int CHAR16 = 14;
    public static final int REFERENCE = 15;
    public static final int OBJECT = 16;

    private static final String[] NAMES = { null, "uint8", "sint8", "uint16", "sint16", "uint32", "sint32",
            "uint64", "sint64", "string", "boolean", "real32", "real64", "datetime", "char16", "reference", "string" };

    public static final CIMDataType UINT8_T = new CIMDataType(UINT8, false, 0, null);
    public static final CIMDataType SINT8_T = new CIMDataType(SINT8, false, 0, null);
    public static final CIMDataType UINT16_T = new CIMDataType(UINT16, false, 0, null);
    public static final CIMDataType SINT16_T = new CIMDataType(SINT16, false, 0, null);
    public static final CIMDataType UINT32_T = new CIMDataType(UINT32, false, 0, null);
    public static final CIMDataType SINT32_T = new CIMDataType(SINT32, false, 0, null);
    public static final CIMDataType UINT64_T = new CIMDataType(UINT64, false, 0, null);
    public static final CIMDataType SINT64_T = new CIMDataType(SINT64, false, 0, null);
    public static final CIMDataType STRING_T = new CIMDataType(STRING, false, 0, null);
    public static final CIMDataType BOOLEAN_T = new CIMDataType(BOOLEAN, false, 0, null);
    public static final CIMDataType REAL32_T = new CIMDataType(REAL32, false, 0, null);
    public static final CIMDataType REAL64_T = new CIMDataType(REAL64, false, 0, null);
    public static final CIMDataType DATETIME_T = new CIMDataType(DATETIME, false, 0, null);
    public static final CIMDataType CHAR16_T = new CIMDataType(CHAR16, false, 0, null);
    public static final CIMDataType OBJECT_T = new CIMDataType(OBJECT, false, 0, null);

    public static final CIMDataType UINT16_ARRAY_T = new CIMDataType(UINT16, 0);
    public static final CIMDataType UINT32_ARRAY_T = new CIMDataType(UINT32, 0);
    public static final CIMDataType STRING_ARRAY_T = new CIMDataType(STRING, 0);
    public static final CIMDataType DATETIME_ARRAY_T = new CIMDataType(DATETIME, 0);

    private final int mType;
    private final boolean mArray;
    private final int mSize;
    private final String mRefClassName;

    private CIMDataType(int type, boolean array, int size, String refClassName) {
        mType = type;
        mArray = array;
        mSize = size;
        mRefClassName = refClassName;
    }

    /** An array of the given type; size 0 is an array of any length. */
    public CIMDataType(int type, int size) {
        this(type, true, size, null);
        if (type < UINT8 || type > OBJECT) {
            throw new IllegalArgumentException("Unknown CIM data type " + type);
        }
    }

    /** A reference to the named class. */
    public CIMDataType(String refClassName) {
        this(REFERENCE, false, 0, refClassName);
    }

    /** An array of references to the named class. */
    public CIMDataType(String refClassName, int size) {
        this(REFERENCE, true, size, refClassName);
    }

    public int getType() {
        return mType;
    }

    public boolean isArray() {
        return mArray;
    }

    public int getSize() {
        return mSize;
    }

    public String getReferenceClassName() {
        return mRefClassName;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CIMDataType)) {
            return false;
        }
        final CIMDataType other = (CIMDataType) obj;
        return mType == other.mType && mArray == other.mArray && mSize == other.mSize
                && (mRefClassName == null ? other.mRefClassName == null : mRefClassName.equalsIgnoreCase(other.mRefClassName));
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, mArray, mSize);
    }

    @Override
    public String toString() {
        return NAMES[mType] + (mArray ? "[]" : "");
    }
}
