/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

import java.util.Objects;

/**
 * The path of a class (keys null) or an instance (its key properties), with the scheme, host,
 * port and namespace where it lives. toString() gives the WBEM URI form,
 * http://host:5988/root/cimv2:CIM_X.Name="a",Id=2, or root/cimv2:CIM_X.Name="a",Id=2 without host.
 */
public class CIMObjectPath {

    private final String mScheme;
    private final String mHost;
    private final String mPort;
    private final String mNamespace;
    private final String mObjectName;
    private final CIMProperty<?>[] mKeys;

    public CIMObjectPath(String scheme, String host, String port, String namespace, String objectName, CIMProperty<?>[] keys) {
        mScheme = scheme;
        mHost = host;
        mPort = port;
        mNamespace = namespace;
        mObjectName = objectName;
        mKeys = keys;
    }

    public String getScheme() {
        return mScheme;
    }

    public String getHost() {
        return mHost;
    }

    public String getPort() {
        return mPort;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getObjectName() {
        return mObjectName;
    }

    /** The key properties; null for a class path. */
    public CIMProperty<?>[] getKeys() {
        return mKeys;
    }

    /** The key of that name, or null. */
    public CIMProperty<?> getKey(String name) {
        if (mKeys != null) {
            for (CIMProperty<?> key : mKeys) {
                if (key.getName().equalsIgnoreCase(name)) {
                    return key;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CIMObjectPath)) {
            return false;
        }
        final CIMObjectPath other = (CIMObjectPath) obj;
        if (!(same(mScheme, other.mScheme) && same(mHost, other.mHost) && Objects.equals(mPort, other.mPort)
                && same(mNamespace, other.mNamespace) && same(mObjectName, other.mObjectName))) {
            return false;
        }
        if (mKeys == null || other.mKeys == null) {
            return mKeys == other.mKeys;
        }
        if (mKeys.length != other.mKeys.length) {
            return false;
        }
        for (CIMProperty<?> key : mKeys) {
            final CIMProperty<?> otherKey = other.getKey(key.getName());
            if (otherKey == null || !Objects.deepEquals(key.getValue(), otherKey.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    @Override
    public int hashCode() {
        return mObjectName == null ? 0 : mObjectName.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder();
        if (mHost != null) {
            text.append(mScheme != null ? mScheme + "://" : "//").append(mHost);
            if (mPort != null) {
                text.append(':').append(mPort);
            }
            text.append('/');
        }
        if (mNamespace != null) {
            text.append(mNamespace).append(':');
        }
        if (mObjectName != null) {
            text.append(mObjectName);
        }
        if (mKeys != null) {
            for (int i = 0; i < mKeys.length; i++) {
                text.append(i == 0 ? '.' : ',').append(mKeys[i].getName()).append('=');
                final Object value = mKeys[i].getValue();
                if (value instanceof Number || value instanceof Boolean) {
                    text.append(value);
                } else {
                    text.append('"').append(String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                }
            }
        }
        return text.toString();
    }
}
