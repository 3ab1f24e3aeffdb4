/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.cim;

import java.util.Arrays;
import java.util.Objects;

/** A class declaration: path, superclass, qualifiers, properties and methods. */
public class CIMClass {

    private final CIMObjectPath mPath;
    private final String mSuperClass;
    private final CIMQualifier<?>[] mQualifiers;
    private final CIMClassProperty<?>[] mProperties;
    private final CIMMethod<?>[] mMethods;

    public CIMClass(CIMObjectPath path, String superClass, CIMQualifier<?>[] qualifiers, CIMClassProperty<?>[] properties,
            CIMMethod<?>[] methods) {
        mPath = path;
        mSuperClass = superClass;
        mQualifiers = qualifiers == null ? new CIMQualifier<?>[0] : qualifiers;
        mProperties = properties == null ? new CIMClassProperty<?>[0] : properties;
        mMethods = methods == null ? new CIMMethod<?>[0] : methods;
    }

    public CIMObjectPath getObjectPath() {
        return mPath;
    }

    public String getName() {
        return mPath == null ? null : mPath.getObjectName();
    }

    public String getSuperClassName() {
        return mSuperClass;
    }

    public CIMQualifier<?>[] getQualifiers() {
        return mQualifiers;
    }

    public CIMClassProperty<?>[] getProperties() {
        return mProperties;
    }

    /** The property of that name, or null. */
    public CIMClassProperty<?> getProperty(String name) {
        for (CIMClassProperty<?> property : mProperties) {
            if (property.getName().equalsIgnoreCase(name)) {
                return property;
            }
        }
        return null;
    }

    public CIMMethod<?>[] getMethods() {
        return mMethods;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CIMClass)) {
            return false;
        }
        final CIMClass other = (CIMClass) obj;
        return getName() != null && getName().equalsIgnoreCase(other.getName())
                && (mSuperClass == null ? other.mSuperClass == null : mSuperClass.equalsIgnoreCase(other.mSuperClass))
                && Arrays.equals(mQualifiers, other.mQualifiers) && Arrays.equals(mProperties, other.mProperties)
                && Arrays.equals(mMethods, other.mMethods);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getName() == null ? null : getName().toLowerCase());
    }

    @Override
    public String toString() {
        return "class " + getName() + " : " + mSuperClass + " " + Arrays.toString(mProperties);
    }
}
