/*
 * Reads the CIM-XML (DSP0201) elements of response and export documents: paths, values, instances,
 * classes, qualifier declarations, parameter values and errors. Each public method is handed the
 * reader on a START_ELEMENT (its element, or for some the enclosing IRETURNVALUE) and leaves it on
 * the END_ELEMENT of its element (the array forms: of the IRETURNVALUE). CIMXMLElementsWriter
 * writes the same forms.
 */
package com.ws.cim.xmlcim;

import com.ws.wbem.CloseableAddableIterator;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMClassProperty;
import javax.cim.CIMDataType;
import javax.cim.CIMDateTime;
import javax.cim.CIMDateTimeAbsolute;
import javax.cim.CIMDateTimeInterval;
import javax.cim.CIMFlavor;
import javax.cim.CIMInstance;
import javax.cim.CIMMethod;
import javax.cim.CIMObjectPath;
import javax.cim.CIMParameter;
import javax.cim.CIMProperty;
import javax.cim.CIMQualifier;
import javax.cim.CIMQualifierType;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.cim.UnsignedInteger64;
import javax.cim.UnsignedInteger8;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.WBEMOperation;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/** Static parsers of CIM-XML elements. */
public class CIMXMLElementsParser {

    /** TYPE / PARAMTYPE names, indexed by CIMDataType code. */
    private static final List<String> TYPES = Arrays.asList(null, "uint8", "sint8", "uint16", "sint16", "uint32",
            "sint32", "uint64", "sint64", "string", "boolean", "real32", "real64", "datetime", "char16", "reference");

    /** The scalar type of each code (none for REFERENCE: it names its class). */
    private static final CIMDataType[] SCALARS = { null, CIMDataType.UINT8_T, CIMDataType.SINT8_T,
            CIMDataType.UINT16_T, CIMDataType.SINT16_T, CIMDataType.UINT32_T, CIMDataType.SINT32_T,
            CIMDataType.UINT64_T, CIMDataType.SINT64_T, CIMDataType.STRING_T, CIMDataType.BOOLEAN_T,
            CIMDataType.REAL32_T, CIMDataType.REAL64_T, CIMDataType.DATETIME_T, CIMDataType.CHAR16_T, null,
            CIMDataType.OBJECT_T };

    /** The Java class of each code's values, the component class of its arrays. */
    private static final Class<?>[] CLASSES = { String.class, UnsignedInteger8.class, Byte.class,
            UnsignedInteger16.class, Short.class, UnsignedInteger32.class, Integer.class, UnsignedInteger64.class,
            Long.class, String.class, Boolean.class, Float.class, Double.class, CIMDateTime.class, Character.class,
            CIMObjectPath.class, Object.class };

    /** SCOPE attribute names; the CIMScope bit of each is 1 << its index. */
    private static final String[] SCOPES = { "CLASS", "ASSOCIATION", "INDICATION", "PROPERTY", "REFERENCE",
            "METHOD", "PARAMETER" };

    /** Reads embedded objects: text coalesced, no external entities. */
    private static final XMLInputFactory EMBEDDED_FACTORY = XMLInputFactory.newInstance();

    static {
        EMBEDDED_FACTORY.setProperty(XMLInputFactory.IS_COALESCING, true);
        EMBEDDED_FACTORY.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    }

    private CIMXMLElementsParser() {
    }

    /**
     * INSTANCE: its path has the INSTANCE's class name, the scheme, host, port and namespace of
     * path (may be null) and path's keys when path names the same class (else none).
     */
    public static CIMInstance parseInstance(XMLStreamReader reader, CIMObjectPath path) throws XMLStreamException {
        final String className = attr(reader, "CLASSNAME");
        final CIMObjectPath instancePath = path(path, className,
                null != path && className.equalsIgnoreCase(path.getObjectName()) ? path.getKeys() : null);
        final List<CIMProperty<?>> properties = new ArrayList<CIMProperty<?>>();
        while (child(reader)) {
            if (reader.getLocalName().startsWith("PROPERTY")) {
                properties.add(parseProperty(reader, instancePath, false));
            } else {
                skip(reader);
            }
        }
        return new CIMInstance(instancePath, properties.toArray(new CIMProperty<?>[0]));
    }

    /** CLASS: its path has the scheme, host, port and namespace of path, the class NAME, no keys. */
    public static CIMClass parseClass(XMLStreamReader reader, CIMObjectPath path) throws XMLStreamException {
        final CIMObjectPath classPath = path(path, attr(reader, "NAME"), null);
        final String superClass = attr(reader, "SUPERCLASS");
        final List<CIMQualifier<?>> qualifiers = new ArrayList<CIMQualifier<?>>();
        final List<CIMClassProperty<?>> properties = new ArrayList<CIMClassProperty<?>>();
        final List<CIMMethod<?>> methods = new ArrayList<CIMMethod<?>>();
        while (child(reader)) {
            final String element = reader.getLocalName();
            if ("QUALIFIER".equals(element)) {
                qualifiers.add(parseQualifier(reader, classPath));
            } else if (element.startsWith("PROPERTY")) {
                properties.add((CIMClassProperty<?>) parseProperty(reader, classPath, true));
            } else if ("METHOD".equals(element)) {
                methods.add(parseMethod(reader, classPath));
            } else {
                skip(reader);
            }
        }
        return new CIMClass(classPath, superClass, qualifiers.toArray(new CIMQualifier<?>[0]),
                properties.toArray(new CIMClassProperty<?>[0]), methods.toArray(new CIMMethod<?>[0]));
    }

    /**
     * INSTANCENAME (the reader on it or on an enclosing element): the class name and keys, with the
     * scheme, host, port and namespace of path; null when the enclosing element has none.
     */
    public static CIMObjectPath parseInstanceName(XMLStreamReader reader, CIMObjectPath path) throws XMLStreamException {
        if (!seek(reader, reader.getEventType(), "INSTANCENAME")) {
            return null;
        }
        final String className = attr(reader, "CLASSNAME");
        final List<CIMProperty<?>> keys = new ArrayList<CIMProperty<?>>();
        while (child(reader)) {
            if ("KEYBINDING".equals(reader.getLocalName())) {
                final String name = attr(reader, "NAME");
                while (child(reader)) {
                    keys.add(parseKeyValue(reader, name, path));
                }
            } else {
                skip(reader);
            }
        }
        return path(path, className, keys.toArray(new CIMProperty<?>[0]));
    }

    /** INSTANCEPATH: host, port and namespace from the element, the scheme from path. */
    public static CIMObjectPath parseInstancePath(XMLStreamReader reader, CIMObjectPath path) throws XMLStreamException {
        return parsePath(reader, path);
    }

    /** VALUE.INSTANCEWITHPATH: the INSTANCE with the path of its INSTANCEPATH. */
    public static CIMInstance parseValueInstanceWithPath(XMLStreamReader reader, CIMObjectPath path) throws XMLStreamException {
        return (CIMInstance) parseObjectWithPath(reader, path);
    }

    /** Every VALUE.OBJECTWITHPATH in the IRETURNVALUE: CIMClasses and CIMInstances with their paths. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static CloseableIterator parseObjectWithPathArray(XMLStreamReader reader, CIMObjectPath path) throws XMLStreamException {
        final CloseableAddableIterator iter = new CloseableAddableIterator(5L, Integer.MAX_VALUE);
        while (child(reader)) {
            if ("VALUE.OBJECTWITHPATH".equals(reader.getLocalName())) {
                iter.add(parseObjectWithPath(reader, path));
            } else {
                skip(reader);
            }
        }
        iter.done();
        return iter;
    }

    /** Every QUALIFIER.DECLARATION in the IRETURNVALUE. */
    public static CloseableIterator<CIMQualifierType<?>> parseQualifierTypes(XMLStreamReader reader, CIMObjectPath path) throws XMLStreamException {
        final CloseableAddableIterator<CIMQualifierType<?>> iter = new CloseableAddableIterator<>(5L, Integer.MAX_VALUE);
        while (child(reader)) {
            if ("QUALIFIER.DECLARATION".equals(reader.getLocalName())) {
                iter.add(parseQualifierType(reader, path, XMLStreamConstants.START_ELEMENT));
            } else {
                skip(reader);
            }
        }
        iter.done();
        return iter;
    }

    /**
     * QUALIFIER.DECLARATION (the reader on it or on an enclosing element, eventType its current
     * event); its path has the scheme, host, port and namespace of path. Null when there is none.
     */
    public static CIMQualifierType<?> parseQualifierType(XMLStreamReader reader, CIMObjectPath path, int eventType) throws XMLStreamException {
        if (!seek(reader, eventType, "QUALIFIER.DECLARATION")) {
            return null;
        }
        final String name = attr(reader, "NAME");
        final int code = TYPES.indexOf(attr(reader, "TYPE"));
        final CIMDataType type = type(code, "true".equalsIgnoreCase(attr(reader, "ISARRAY")) ? size(reader) : -1);
        final int flavor = flavor(reader);
        int scope = 0;
        Object value = null;
        while (child(reader)) {
            if ("SCOPE".equals(reader.getLocalName())) {
                for (int i = 0; i < SCOPES.length; i++) {
                    scope |= "true".equalsIgnoreCase(attr(reader, SCOPES[i])) ? 1 << i : 0;
                }
                skip(reader);
            } else {
                value = parseValue(reader, code, path);
            }
        }
        return new CIMQualifierType<Object>(path(path, name, null), type, value, scope, flavor);
    }

    /** ERROR: a WBEMException with the CODE as ID and the DESCRIPTION as message, for the caller to throw. */
    public static WBEMException parseError(XMLStreamReader reader, CIMObjectPath path, WBEMOperation op, String objectName) throws XMLStreamException {
        final WBEMException error = new WBEMException(Integer.parseInt(attr(reader, "CODE").trim()), attr(reader, "DESCRIPTION"));
        skip(reader);
        return error;
    }

    /**
     * PARAMVALUE: NAME and a value typed by PARAMTYPE (EmbeddedObject: OBJECT); references are
     * typed by the class they name, CLASS / INSTANCE / VALUE.NAMEDINSTANCE as OBJECT; no value: a
     * null value typed by PARAMTYPE.
     */
    public static CIMArgument<?> parseParamValue(XMLStreamReader reader, CIMObjectPath path) throws XMLStreamException {
        final String name = attr(reader, "NAME");
        final int code = null != attr(reader, "EmbeddedObject") ? CIMDataType.OBJECT : TYPES.indexOf(attr(reader, "PARAMTYPE"));
        CIMDataType type = type(code, -1);
        Object value = null;
        while (child(reader)) {
            final String element = reader.getLocalName();
            if ("CLASSNAME".equals(element) || "INSTANCENAME".equals(element) || "VALUE.REFERENCE".equals(element)) {
                value = "VALUE.REFERENCE".equals(element) ? parseValue(reader, code, path) : parsePath(reader, path);
                type = new CIMDataType(((CIMObjectPath) value).getObjectName());
            } else if ("VALUE.REFARRAY".equals(element)) {
                value = parseValue(reader, code, path);
                String className = null;
                for (CIMObjectPath ref : (CIMObjectPath[]) value) {
                    className = null == className && null != ref ? ref.getObjectName() : className;
                }
                type = new CIMDataType(className, 0);
            } else if ("VALUE".equals(element) || "VALUE.ARRAY".equals(element)) {
                value = parseValue(reader, code, path);
                type = type(code, "VALUE".equals(element) ? -1 : 0);
            } else {
                value = parseObject(reader);
                type = CIMDataType.OBJECT_T;
            }
        }
        return new CIMArgument<Object>(name, type, value);
    }

    /** RETURNVALUE: its value, typed by PARAMTYPE (EmbeddedObject: a CIMInstance / CIMClass). */
    public static Object parseReturnValue(XMLStreamReader reader, CIMObjectPath path) throws XMLStreamException {
        return parseParamValue(reader, path).getValue();
    }

    /** VALUE.OBJECTWITHPATH / VALUE.INSTANCEWITHPATH: the CLASS or INSTANCE with its path. */
    private static Object parseObjectWithPath(XMLStreamReader reader, CIMObjectPath path) throws XMLStreamException {
        CIMObjectPath objectPath = null;
        Object object = null;
        while (child(reader)) {
            final String element = reader.getLocalName();
            if ("CLASS".equals(element)) {
                object = parseClass(reader, objectPath);
            } else if ("INSTANCE".equals(element)) {
                object = parseInstance(reader, objectPath);
            } else {
                objectPath = parsePath(reader, path);
            }
        }
        return object;
    }

    /** CLASS, INSTANCE, or VALUE.NAMEDINSTANCE (an INSTANCE with the keys of its INSTANCENAME). */
    private static Object parseObject(XMLStreamReader reader) throws XMLStreamException {
        if ("CLASS".equals(reader.getLocalName())) {
            return parseClass(reader, null);
        }
        if ("INSTANCE".equals(reader.getLocalName())) {
            return parseInstance(reader, null);
        }
        CIMObjectPath name = null;
        Object instance = null;
        while (child(reader)) {
            if ("INSTANCENAME".equals(reader.getLocalName())) {
                name = parseInstanceName(reader, null);
            } else {
                instance = parseInstance(reader, name);
            }
        }
        return instance;
    }

    /**
     * One of CLASSPATH, LOCALCLASSPATH, CLASSNAME, INSTANCEPATH, LOCALINSTANCEPATH, INSTANCENAME:
     * host, port and namespace as the element holds them, the scheme of path when it has a HOST.
     */
    private static CIMObjectPath parsePath(XMLStreamReader reader, CIMObjectPath path) throws XMLStreamException {
        if ("CLASSNAME".equals(reader.getLocalName())) {
            final String name = attr(reader, "NAME");
            skip(reader);
            return new CIMObjectPath(null, null, null, null, name, null);
        }
        if ("INSTANCENAME".equals(reader.getLocalName())) {
            // the name holds no location, but its reference keys take the scheme of path as others do
            final CIMObjectPath name = parseInstanceName(reader, path);
            return new CIMObjectPath(null, null, null, null, name.getObjectName(), name.getKeys());
        }
        String scheme = null;
        String host = null;
        String port = null;
        String namespace = null;
        CIMObjectPath name = null;
        while (child(reader)) {
            final String element = reader.getLocalName();
            if ("NAMESPACEPATH".equals(element)) {
                while (child(reader)) {
                    if ("HOST".equals(reader.getLocalName())) {
                        host = reader.getElementText().trim();
                        scheme = null == path ? null : path.getScheme();
                        final int colon = host.lastIndexOf(':');
                        if (colon > host.lastIndexOf(']')) {
                            port = host.substring(colon + 1);
                            host = host.substring(0, colon);
                        }
                    } else {
                        namespace = parseNamespace(reader);
                    }
                }
            } else if ("LOCALNAMESPACEPATH".equals(element)) {
                namespace = parseNamespace(reader);
            } else {
                name = parsePath(reader, path);
            }
        }
        return new CIMObjectPath(scheme, host, port, namespace, name.getObjectName(), name.getKeys());
    }

    /** LOCALNAMESPACEPATH: its NAMESPACE names joined with '/'; null when it has none. */
    private static String parseNamespace(XMLStreamReader reader) throws XMLStreamException {
        final StringBuilder namespace = new StringBuilder();
        while (child(reader)) {
            namespace.append(namespace.length() == 0 ? "" : "/").append(attr(reader, "NAME"));
            skip(reader);
        }
        return namespace.length() == 0 ? null : namespace.toString();
    }

    /**
     * A KEYBINDING's KEYVALUE typed by TYPE (else by VALUETYPE: String, Boolean, Long or Double), or
     * its VALUE.REFERENCE typed by the class it names.
     */
    private static CIMProperty<?> parseKeyValue(XMLStreamReader reader, String name, CIMObjectPath path) throws XMLStreamException {
        if ("VALUE.REFERENCE".equals(reader.getLocalName())) {
            final CIMObjectPath ref = (CIMObjectPath) parseValue(reader, CIMDataType.REFERENCE, path);
            return new CIMProperty<Object>(name, new CIMDataType(ref.getObjectName()), ref, true, false, null);
        }
        final String valueType = attr(reader, "VALUETYPE");
        int code = TYPES.indexOf(attr(reader, "TYPE"));
        final String text = reader.getElementText();
        if (code <= 0) {
            final String number = text.toLowerCase();
            code = "boolean".equals(valueType) ? CIMDataType.BOOLEAN : !"numeric".equals(valueType) ? CIMDataType.STRING
                    : number.contains(".") || number.contains("e") ? CIMDataType.REAL64 : CIMDataType.SINT64;
        }
        return new CIMProperty<Object>(name, SCALARS[code], value(code, text), true, false, null);
    }

    /**
     * PROPERTY / PROPERTY.ARRAY / PROPERTY.REFERENCE: a CIMClassProperty (key when it has the Key
     * qualifier TRUE) in a class, else a CIMProperty (key when objectPath has a key of its name).
     */
    private static CIMProperty<?> parseProperty(XMLStreamReader reader, CIMObjectPath objectPath, boolean inClass) throws XMLStreamException {
        final String element = reader.getLocalName();
        final String name = attr(reader, "NAME");
        final String origin = attr(reader, "CLASSORIGIN");
        final boolean propagated = "true".equalsIgnoreCase(attr(reader, "PROPAGATED"));
        final int code = null != attr(reader, "EmbeddedObject") ? CIMDataType.OBJECT : TYPES.indexOf(attr(reader, "TYPE"));
        final CIMDataType type = "PROPERTY.REFERENCE".equals(element) ? new CIMDataType(attr(reader, "REFERENCECLASS"))
                : type(code, "PROPERTY.ARRAY".equals(element) ? size(reader) : -1);
        final List<CIMQualifier<?>> qualifiers = new ArrayList<CIMQualifier<?>>();
        Object value = null;
        while (child(reader)) {
            if ("QUALIFIER".equals(reader.getLocalName())) {
                qualifiers.add(parseQualifier(reader, objectPath));
            } else {
                value = parseValue(reader, code, objectPath);
            }
        }
        if (!inClass) {
            return new CIMProperty<Object>(name, type, value, null != objectPath.getKey(name), propagated, origin);
        }
        boolean key = false;
        for (CIMQualifier<?> qualifier : qualifiers) {
            key |= "Key".equalsIgnoreCase(qualifier.getName()) && Boolean.TRUE.equals(qualifier.getValue());
        }
        return new CIMClassProperty<Object>(name, type, value, qualifiers.toArray(new CIMQualifier<?>[0]), key, propagated, origin);
    }

    /** METHOD with its qualifiers and PARAMETER / PARAMETER.ARRAY / PARAMETER.REFERENCE / PARAMETER.REFARRAY. */
    private static CIMMethod<?> parseMethod(XMLStreamReader reader, CIMObjectPath path) throws XMLStreamException {
        final String name = attr(reader, "NAME");
        final CIMDataType returnType = type(TYPES.indexOf(attr(reader, "TYPE")), -1);
        final String origin = attr(reader, "CLASSORIGIN");
        final boolean propagated = "true".equalsIgnoreCase(attr(reader, "PROPAGATED"));
        final List<CIMQualifier<?>> qualifiers = new ArrayList<CIMQualifier<?>>();
        final List<CIMParameter<?>> parameters = new ArrayList<CIMParameter<?>>();
        while (child(reader)) {
            final String element = reader.getLocalName();
            if ("QUALIFIER".equals(element)) {
                qualifiers.add(parseQualifier(reader, path));
                continue;
            }
            final String parameterName = attr(reader, "NAME");
            final int size = element.endsWith("ARRAY") ? size(reader) : -1;
            final CIMDataType type = element.startsWith("PARAMETER.REF")
                    ? (size < 0 ? new CIMDataType(attr(reader, "REFERENCECLASS")) : new CIMDataType(attr(reader, "REFERENCECLASS"), size))
                    : type(TYPES.indexOf(attr(reader, "TYPE")), size);
            final List<CIMQualifier<?>> parameterQualifiers = new ArrayList<CIMQualifier<?>>();
            while (child(reader)) {
                parameterQualifiers.add(parseQualifier(reader, path));
            }
            parameters.add(new CIMParameter<Object>(parameterName, type, parameterQualifiers.toArray(new CIMQualifier<?>[0])));
        }
        return new CIMMethod<Object>(name, returnType, qualifiers.toArray(new CIMQualifier<?>[0]),
                parameters.toArray(new CIMParameter<?>[0]), propagated, origin);
    }

    /** QUALIFIER: typed by TYPE (an array type with VALUE.ARRAY), flavor from its attributes. */
    private static CIMQualifier<?> parseQualifier(XMLStreamReader reader, CIMObjectPath path) throws XMLStreamException {
        final String name = attr(reader, "NAME");
        final int code = TYPES.indexOf(attr(reader, "TYPE"));
        final int flavor = flavor(reader);
        CIMDataType type = type(code, -1);
        Object value = null;
        while (child(reader)) {
            type = type(code, "VALUE.ARRAY".equals(reader.getLocalName()) ? 0 : -1);
            value = parseValue(reader, code, path);
        }
        return new CIMQualifier<Object>(name, type, value, flavor);
    }

    /**
     * VALUE (text typed by code), VALUE.ARRAY (an array of code's class, null for VALUE.NULL),
     * VALUE.REFERENCE (a path) or VALUE.REFARRAY (a CIMObjectPath[]).
     */
    private static Object parseValue(XMLStreamReader reader, int code, CIMObjectPath path) throws XMLStreamException {
        final String element = reader.getLocalName();
        if ("VALUE".equals(element)) {
            return value(code, reader.getElementText());
        }
        if ("VALUE.NULL".equals(element)) {
            skip(reader);
            return null;
        }
        final List<Object> values = new ArrayList<Object>();
        while (child(reader)) {
            values.add("VALUE.REFERENCE".equals(element) ? parsePath(reader, path) : parseValue(reader, code, path));
        }
        if ("VALUE.REFERENCE".equals(element)) {
            return values.isEmpty() ? null : values.get(0);
        }
        Class<?> component = CLASSES["VALUE.REFARRAY".equals(element) ? CIMDataType.REFERENCE : Math.max(code, 0)];
        if (code == CIMDataType.OBJECT) {
            for (Object value : values) {
                component = component == Object.class && null != value ? value.getClass() : component;
            }
        }
        return values.toArray((Object[]) Array.newInstance(component, values.size()));
    }

    /** A VALUE text as the Java value of the type code; an embedded object's text as its CIMInstance / CIMClass. */
    private static Object value(int code, String text) throws XMLStreamException {
        switch (code) {
        case CIMDataType.UINT8:
            return new UnsignedInteger8(text);
        case CIMDataType.SINT8:
            return Byte.valueOf(text.trim());
        case CIMDataType.UINT16:
            return new UnsignedInteger16(text);
        case CIMDataType.SINT16:
            return Short.valueOf(text.trim());
        case CIMDataType.UINT32:
            return new UnsignedInteger32(text);
        case CIMDataType.SINT32:
            return Integer.valueOf(text.trim());
        case CIMDataType.UINT64:
            return new UnsignedInteger64(text);
        case CIMDataType.SINT64:
            return Long.valueOf(text.trim());
        case CIMDataType.BOOLEAN:
            return Boolean.valueOf(text.trim());
        case CIMDataType.REAL32:
            return Float.valueOf(text.trim());
        case CIMDataType.REAL64:
            return Double.valueOf(text.trim());
        case CIMDataType.DATETIME:
            return text.trim().endsWith(":000") ? new CIMDateTimeInterval(text.trim()) : new CIMDateTimeAbsolute(text.trim());
        case CIMDataType.CHAR16:
            return Character.valueOf(text.charAt(0));
        case CIMDataType.OBJECT:
            final XMLStreamReader embedded = EMBEDDED_FACTORY.createXMLStreamReader(new StringReader(text));
            embedded.nextTag();
            return parseObject(embedded);
        default:
            return text;
        }
    }

    /** The type of a code: scalar (size < 0) or an array of that size; a reference to no named class. */
    private static CIMDataType type(int code, int size) {
        if (code == CIMDataType.REFERENCE) {
            return size < 0 ? new CIMDataType((String) null) : new CIMDataType((String) null, size);
        }
        return size < 0 ? SCALARS[Math.max(code, 0)] : new CIMDataType(code, size);
    }

    /** ARRAYSIZE, 0 when missing. */
    private static int size(XMLStreamReader reader) {
        final String size = attr(reader, "ARRAYSIZE");
        return null == size ? 0 : Integer.parseInt(size.trim());
    }

    /** The CIMFlavor bits of the OVERRIDABLE, TOSUBCLASS and TRANSLATABLE attributes (missing: default). */
    private static int flavor(XMLStreamReader reader) {
        return ("false".equalsIgnoreCase(attr(reader, "OVERRIDABLE")) ? CIMFlavor.DISABLEOVERRIDE : 0)
                | ("false".equalsIgnoreCase(attr(reader, "TOSUBCLASS")) ? CIMFlavor.RESTRICTED : 0)
                | ("true".equalsIgnoreCase(attr(reader, "TRANSLATABLE")) ? CIMFlavor.TRANSLATE : 0);
    }

    /** A path named name with keys, in the scheme, host, port and namespace of where (may be null). */
    private static CIMObjectPath path(CIMObjectPath where, String name, CIMProperty<?>[] keys) {
        return null == where ? new CIMObjectPath(null, null, null, null, name, keys)
                : new CIMObjectPath(where.getScheme(), where.getHost(), where.getPort(), where.getNamespace(), name, keys);
    }

    private static String attr(XMLStreamReader reader, String name) {
        return reader.getAttributeValue(null, name);
    }

    /**
     * Moves to the next child element's START_ELEMENT (true) or to the END_ELEMENT of the current
     * element (false).
     */
    private static boolean child(XMLStreamReader reader) throws XMLStreamException {
        int event = reader.next();
        while (event != XMLStreamConstants.START_ELEMENT && event != XMLStreamConstants.END_ELEMENT) {
            event = reader.next();
        }
        return event == XMLStreamConstants.START_ELEMENT;
    }

    /** Moves from the current START_ELEMENT to its END_ELEMENT. */
    private static void skip(XMLStreamReader reader) throws XMLStreamException {
        while (child(reader)) {
            skip(reader);
        }
    }

    /**
     * From the START_ELEMENT (event) of element or of an element enclosing it, moves to element's
     * START_ELEMENT (true), or to the enclosing END_ELEMENT when it holds none (false).
     */
    private static boolean seek(XMLStreamReader reader, int event, String element) throws XMLStreamException {
        int depth = 0;
        while (true) {
            if (event == XMLStreamConstants.START_ELEMENT) {
                if (element.equals(reader.getLocalName())) {
                    return true;
                }
                depth++;
            } else if (event == XMLStreamConstants.END_ELEMENT && --depth == 0) {
                return false;
            }
            event = reader.next();
        }
    }
}
