/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

import java.util.Arrays;
import java.util.Objects;

/** An instance: its object path (class name and keys) and its properties. */
public class CIMInstance {

    private final CIMObjectPath mPath;
    private final CIMProperty<?>[] mProperties;

    public CIMInstance(CIMObjectPath path, CIMProperty<?>[] properties) {
        mPath = path;
        mProperties = properties == null ? new CIMProperty<?>[0] : properties;
    }

    public CIMObjectPath getObjectPath() {
        return mPath;
    }

    public String getClassName() {
        return mPath == null ? null : mPath.getObjectName();
    }

    public CIMProperty<?>[] getProperties() {
        return mProperties;
    }

    /** The property of that name, or null. */
    public CIMProperty<?> getProperty(String name) {
        for (CIMProperty<?> property : mProperties) {
            if (property.getName().equalsIgnoreCase(name)) {
                return property;
            }
        }
        return null;
    }

    /** The value of the property of that name, or null. */
    public Object getPropertyValue(String name) {
        final CIMProperty<?> property = getProperty(name);
        return property == null ? null : property.getValue();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CIMInstance && Objects.equals(mPath, ((CIMInstance) obj).mPath)
                && Arrays.equals(mProperties, ((CIMInstance) obj).mProperties);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mPath);
    }

    @Override
    public String toString() {
        return "instance of " + getClassName() + " " + Arrays.toString(mProperties);
    }
}
