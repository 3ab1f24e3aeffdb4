/*
 * Writes the CIM-XML (DSP0201) elements of request documents: namespace, class and instance paths,
 * values, instances, classes and qualifier declarations. Each public method writes one complete
 * element on the XMLStreamWriter it is given; CIMXMLElementsParser reads the same forms back.
 */
package com.ws.cim.xmlcim;

import java.io.StringWriter;

import javax.cim.CIMClass;
import javax.cim.CIMClassProperty;
import javax.cim.CIMDataType;
import javax.cim.CIMDateTime;
import javax.cim.CIMFlavor;
import javax.cim.CIMInstance;
import javax.cim.CIMMethod;
import javax.cim.CIMObjectPath;
import javax.cim.CIMParameter;
import javax.cim.CIMProperty;
import javax.cim.CIMQualifier;
import javax.cim.CIMQualifierType;
import javax.cim.CIMScope;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/** Static writers of CIM-XML elements. */
public final class CIMXMLElementsWriter {

    /** SCOPE attribute names and their CIMScope bits, in DSP0201 order. */
    private static final String[] SCOPE_NAMES = { "CLASS", "ASSOCIATION", "REFERENCE", "PROPERTY", "METHOD",
            "PARAMETER", "INDICATION" };
    /**
     * SCOPE_BITS[i] is the CIMScope bit written as SCOPE_NAMES[i]; writeQualifierType pairs them
     * by index, so both arrays must keep the same length and order.
     */
    private static final int[] SCOPE_BITS = { CIMScope.CLASS, CIMScope.ASSOCIATION, CIMScope.REFERENCE,
            CIMScope.PROPERTY, CIMScope.METHOD, CIMScope.PARAMETER, CIMScope.INDICATION };

    /**
     * Only static writers; no instances.
     */
    private CIMXMLElementsWriter() {
    }

    /** LOCALNAMESPACEPATH with one NAMESPACE per non-empty '/' segment of the namespace. */
    public static void writeLocalNamespacePath(XMLStreamWriter writer, String namespace) throws XMLStreamException {
        writer.writeStartElement("LOCALNAMESPACEPATH");
        if (null != namespace) {
            // Empty segments are skipped, so "root/cimv2" and "/root//cimv2/" both give NAMESPACE
            // root then NAMESPACE cimv2; a null namespace gives an empty LOCALNAMESPACEPATH.
            for (String segment : namespace.split("/")) {
                if (!segment.isEmpty()) {
                    writer.writeStartElement("NAMESPACE");
                    writer.writeAttribute("NAME", segment);
                    writer.writeEndElement();
                }
            }
        }
        writer.writeEndElement();
    }

    /** CLASSNAME NAME = the path's object name. */
    public static void writeClassName(XMLStreamWriter writer, CIMObjectPath path) throws XMLStreamException {
        writer.writeStartElement("CLASSNAME");
        writer.writeAttribute("NAME", path.getObjectName());
        writer.writeEndElement();
    }

    /** INSTANCENAME with a KEYBINDING per key: KEYVALUE, or VALUE.REFERENCE for a reference key. */
    public static void writeInstanceName(XMLStreamWriter writer, CIMObjectPath path) throws XMLStreamException {
        writer.writeStartElement("INSTANCENAME");
        writer.writeAttribute("CLASSNAME", path.getObjectName());
        // A path with null keys gives an INSTANCENAME holding only its CLASSNAME attribute.
        if (null != path.getKeys()) {
            for (CIMProperty<?> key : path.getKeys()) {
                writer.writeStartElement("KEYBINDING");
                writer.writeAttribute("NAME", key.getName());
                final CIMDataType type = key.getDataType();
                // A reference key's path goes in a VALUE.REFERENCE directly under KEYBINDING, with
                // no KEYVALUE around it.
                if (type.getType() == CIMDataType.REFERENCE) {
                    writeValueReference(writer, (CIMObjectPath) key.getValue());
                } else {
                    writer.writeStartElement("KEYVALUE");
                    // VALUETYPE only sorts the type into string, boolean or numeric, while TYPE
                    // carries the exact type name; a uint32 key of 512 gives VALUETYPE numeric,
                    // the uint32 type name and the text 512.
                    writer.writeAttribute("VALUETYPE", keyValueType(type.getType()));
                    writer.writeAttribute("TYPE", typeName(type));
                    // A null key value leaves the KEYVALUE empty.
                    if (null != key.getValue()) {
                        writer.writeCharacters(valueText(key.getValue()));
                    }
                    writer.writeEndElement();
                }
                writer.writeEndElement();
            }
        }
        writer.writeEndElement();
    }

    /** LOCALCLASSPATH: the path's namespace and class name. */
    public static void writeLocalClassPath(XMLStreamWriter writer, CIMObjectPath path) throws XMLStreamException {
        writer.writeStartElement("LOCALCLASSPATH");
        writeLocalNamespacePath(writer, path.getNamespace());
        writeClassName(writer, path);
        writer.writeEndElement();
    }

    /** LOCALINSTANCEPATH: the path's namespace and instance name. */
    public static void writeLocalInstancePath(XMLStreamWriter writer, CIMObjectPath path) throws XMLStreamException {
        writer.writeStartElement("LOCALINSTANCEPATH");
        writeLocalNamespacePath(writer, path.getNamespace());
        writeInstanceName(writer, path);
        writer.writeEndElement();
    }

    /** VALUE holding the value's text; a CIMInstance or CIMClass as the escaped XML of its element. */
    public static void writeValue(XMLStreamWriter writer, Object value) throws XMLStreamException {
        writer.writeStartElement("VALUE");
        // An embedded instance or class is written by a nested writer into a string, and
        // writeCharacters escapes its markup, so the whole element travels as the VALUE's text for
        // the reader to parse again as an object.
        if (value instanceof CIMInstance || value instanceof CIMClass) {
            final StringWriter text = new StringWriter();
            final XMLStreamWriter nested = XMLOutputFactory.newInstance().createXMLStreamWriter(text);
            if (value instanceof CIMInstance) {
                writeInstance(nested, (CIMInstance) value);
            } else {
                writeClass(nested, (CIMClass) value);
            }
            // Flushing makes the nested output complete in the StringWriter before its text is
            // copied.
            nested.flush();
            nested.close();
            writer.writeCharacters(text.toString());
        } else if (null != value) {
            writer.writeCharacters(valueText(value));
        }
        writer.writeEndElement();
    }

    /** VALUE.ARRAY: a VALUE per entry, VALUE.NULL for a null one. */
    public static void writeValueArray(XMLStreamWriter writer, Object[] values) throws XMLStreamException {
        writer.writeStartElement("VALUE.ARRAY");
        for (Object value : values) {
            if (null == value) {
                // Null entries keep their position: {1, null, 3} gives VALUE, VALUE.NULL, VALUE.
                writer.writeEmptyElement("VALUE.NULL");
            } else {
                writeValue(writer, value);
            }
        }
        writer.writeEndElement();
    }

    /**
     * VALUE.REFERENCE; its content by what the path holds: a class form when it has no keys, an
     * instance form otherwise, each with the host (CLASSPATH / INSTANCEPATH), only the namespace
     * (LOCALCLASSPATH / LOCALINSTANCEPATH) or neither (CLASSNAME / INSTANCENAME).
     */
    public static void writeValueReference(XMLStreamWriter writer, CIMObjectPath path) throws XMLStreamException {
        writer.writeStartElement("VALUE.REFERENCE");
        // Class or instance form is chosen only by whether keys is non-null, so a path with an
        // empty key array still gets an instance form.
        final boolean instance = null != path.getKeys();
        // isSet treats null and the empty string alike, so an empty host falls through to the
        // namespace test.
        if (isSet(path.getHost())) {
            writer.writeStartElement(instance ? "INSTANCEPATH" : "CLASSPATH");
            writer.writeStartElement("NAMESPACEPATH");
            writer.writeStartElement("HOST");
            // Host and port are joined as "host:port", e.g. "srv" and "5988" give "srv:5988"; with
            // no port only the host is written.
            writer.writeCharacters(isSet(path.getPort()) ? path.getHost() + ":" + path.getPort() : path.getHost());
            writer.writeEndElement();
            // The namespace follows HOST inside NAMESPACEPATH.
            writeLocalNamespacePath(writer, path.getNamespace());
            writer.writeEndElement();
            if (instance) {
                writeInstanceName(writer, path);
            } else {
                writeClassName(writer, path);
            }
            writer.writeEndElement();
        } else if (isSet(path.getNamespace())) {
            if (instance) {
                writeLocalInstancePath(writer, path);
            } else {
                writeLocalClassPath(writer, path);
            }
        } else if (instance) {
            writeInstanceName(writer, path);
        } else {
            writeClassName(writer, path);
        }
        writer.writeEndElement();
    }

    /** VALUE.REFARRAY: a VALUE.REFERENCE per entry, VALUE.NULL for a null one. */
    public static void writeValueRefArray(XMLStreamWriter writer, CIMObjectPath[] paths) throws XMLStreamException {
        writer.writeStartElement("VALUE.REFARRAY");
        for (CIMObjectPath path : paths) {
            if (null == path) {
                // A null path keeps its position as VALUE.NULL, as in writeValueArray.
                writer.writeEmptyElement("VALUE.NULL");
            } else {
                writeValueReference(writer, path);
            }
        }
        writer.writeEndElement();
    }

    /** INSTANCE CLASSNAME with its properties. */
    public static void writeInstance(XMLStreamWriter writer, CIMInstance instance) throws XMLStreamException {
        writer.writeStartElement("INSTANCE");
        // Only the class name and properties are written; the path's keys are not, and
        // writeValueNamedInstance adds them as an INSTANCENAME.
        writer.writeAttribute("CLASSNAME", instance.getClassName());
        for (CIMProperty<?> property : instance.getProperties()) {
            writeProperty(writer, property);
        }
        writer.writeEndElement();
    }

    /** VALUE.NAMEDINSTANCE: the INSTANCENAME of the instance's path, then the INSTANCE. */
    public static void writeValueNamedInstance(XMLStreamWriter writer, CIMInstance instance) throws XMLStreamException {
        writer.writeStartElement("VALUE.NAMEDINSTANCE");
        writeInstanceName(writer, instance.getObjectPath());
        writeInstance(writer, instance);
        writer.writeEndElement();
    }

    /** CLASS NAME [SUPERCLASS] with its qualifiers, properties and methods. */
    public static void writeClass(XMLStreamWriter writer, CIMClass cimClass) throws XMLStreamException {
        writer.writeStartElement("CLASS");
        writer.writeAttribute("NAME", cimClass.getName());
        // SUPERCLASS is left out for a class with no superclass.
        if (null != cimClass.getSuperClassName()) {
            writer.writeAttribute("SUPERCLASS", cimClass.getSuperClassName());
        }
        // Qualifiers come first, then properties, then methods, the order of CLASS content.
        writeQualifiers(writer, cimClass.getQualifiers());
        for (CIMClassProperty<?> property : cimClass.getProperties()) {
            writeProperty(writer, property);
        }
        for (CIMMethod<?> method : cimClass.getMethods()) {
            writeMethod(writer, method);
        }
        writer.writeEndElement();
    }

    /** QUALIFIER.DECLARATION with the non-default flavor attributes, SCOPE and the default value. */
    public static void writeQualifierType(XMLStreamWriter writer, CIMQualifierType<?> qualifierType) throws XMLStreamException {
        final CIMDataType type = qualifierType.getDataType();
        writer.writeStartElement("QUALIFIER.DECLARATION");
        writer.writeAttribute("NAME", qualifierType.getName());
        writer.writeAttribute("TYPE", typeName(type));
        // ISARRAY is always written, "false" for scalars; ARRAYSIZE appears only for a fixed-size
        // array, since a size of 0 means variable and a missing ARRAYSIZE reads back as 0.
        writer.writeAttribute("ISARRAY", Boolean.toString(type.isArray()));
        if (type.isArray() && type.getSize() > 0) {
            writer.writeAttribute("ARRAYSIZE", Integer.toString(type.getSize()));
        }
        writeFlavor(writer, qualifierType.getFlavor());
        writer.writeStartElement("SCOPE");
        // Only set bits give attributes, each "true"; a scope of PROPERTY | REFERENCE writes
        // REFERENCE="true" then PROPERTY="true" in the arrays' order, and no attribute is written
        // as false.
        for (int i = 0; i < SCOPE_NAMES.length; i++) {
            if ((qualifierType.getScope() & SCOPE_BITS[i]) != 0) {
                writer.writeAttribute(SCOPE_NAMES[i], "true");
            }
        }
        writer.writeEndElement();
        // The default value follows SCOPE; a null default writes no value element.
        writeAnyValue(writer, type, qualifierType.getValue());
        writer.writeEndElement();
    }

    /**
     * PROPERTY / PROPERTY.ARRAY / PROPERTY.REFERENCE by the property's type, with a class
     * property's qualifiers and the value when not null.
     */
    private static void writeProperty(XMLStreamWriter writer, CIMProperty<?> property) throws XMLStreamException {
        final CIMDataType type = property.getDataType();
        final Object value = property.getValue();
        final boolean reference = type.getType() == CIMDataType.REFERENCE;
        // The reference test comes before the array test, so any REFERENCE-typed property is
        // written as PROPERTY.REFERENCE.
        writer.writeStartElement(reference ? "PROPERTY.REFERENCE" : type.isArray() ? "PROPERTY.ARRAY" : "PROPERTY");
        writer.writeAttribute("NAME", property.getName());
        if (reference) {
            // A reference property gets REFERENCECLASS only when its type names a class, and never
            // a TYPE attribute.
            if (null != type.getReferenceClassName()) {
                writer.writeAttribute("REFERENCECLASS", type.getReferenceClassName());
            }
        } else {
            writer.writeAttribute("TYPE", typeName(type));
            if (type.isArray() && type.getSize() > 0) {
                writer.writeAttribute("ARRAYSIZE", Integer.toString(type.getSize()));
            }
        }
        if (null != property.getOriginClass()) {
            writer.writeAttribute("CLASSORIGIN", property.getOriginClass());
        }
        if (property.isPropagated()) {
            writer.writeAttribute("PROPAGATED", "true");
        }
        // EmbeddedObject="object" marks an OBJECT-typed property so its VALUE text is read back as
        // an embedded instance or class.
        if (type.getType() == CIMDataType.OBJECT) {
            writer.writeAttribute("EmbeddedObject", "object");
        }
        // Only class properties carry qualifiers; instance properties are written without any.
        if (property instanceof CIMClassProperty) {
            writeQualifiers(writer, ((CIMClassProperty<?>) property).getQualifiers());
        }
        // A non-null reference value is written as a VALUE.REFERENCE; a null one falls to
        // writeAnyValue, which writes nothing for null.
        if (reference && null != value) {
            writeValueReference(writer, (CIMObjectPath) value);
        } else {
            writeAnyValue(writer, type, value);
        }
        writer.writeEndElement();
    }

    /** METHOD NAME TYPE with its qualifiers and parameters. */
    private static void writeMethod(XMLStreamWriter writer, CIMMethod<?> method) throws XMLStreamException {
        writer.writeStartElement("METHOD");
        writer.writeAttribute("NAME", method.getName());
        // TYPE is left out when the method has no return data type.
        if (null != method.getDataType()) {
            writer.writeAttribute("TYPE", typeName(method.getDataType()));
        }
        if (null != method.getOriginClass()) {
            writer.writeAttribute("CLASSORIGIN", method.getOriginClass());
        }
        if (method.isPropagated()) {
            writer.writeAttribute("PROPAGATED", "true");
        }
        writeQualifiers(writer, method.getQualifiers());
        for (CIMParameter<?> parameter : method.getParameters()) {
            final CIMDataType type = parameter.getDataType();
            final boolean reference = type.getType() == CIMDataType.REFERENCE;
            // Reference and array flags choose one of four element names; a reference array, for
            // example, gives PARAMETER.REFARRAY.
            writer.writeStartElement(reference ? (type.isArray() ? "PARAMETER.REFARRAY" : "PARAMETER.REFERENCE")
                    : (type.isArray() ? "PARAMETER.ARRAY" : "PARAMETER"));
            writer.writeAttribute("NAME", parameter.getName());
            if (!reference) {
                writer.writeAttribute("TYPE", typeName(type));
            } else if (null != type.getReferenceClassName()) {
                writer.writeAttribute("REFERENCECLASS", type.getReferenceClassName());
            }
            // ARRAYSIZE applies to reference arrays as well as value arrays, again only when the
            // size is above 0.
            if (type.isArray() && type.getSize() > 0) {
                writer.writeAttribute("ARRAYSIZE", Integer.toString(type.getSize()));
            }
            // A parameter has no value, only its qualifiers as children.
            writeQualifiers(writer, parameter.getQualifiers());
            writer.writeEndElement();
        }
        writer.writeEndElement();
    }

    /** A QUALIFIER NAME TYPE [flavor attributes] with its VALUE or VALUE.ARRAY for each qualifier. */
    private static void writeQualifiers(XMLStreamWriter writer, CIMQualifier<?>[] qualifiers) throws XMLStreamException {
        for (CIMQualifier<?> qualifier : qualifiers) {
            writer.writeStartElement("QUALIFIER");
            writer.writeAttribute("NAME", qualifier.getName());
            writer.writeAttribute("TYPE", typeName(qualifier.getDataType()));
            // Flavor attributes must be written before writeAnyValue starts the VALUE child, as a
            // stream writer takes attributes only before an element's content.
            writeFlavor(writer, qualifier.getFlavor());
            writeAnyValue(writer, qualifier.getDataType(), qualifier.getValue());
            writer.writeEndElement();
        }
    }

    /** The flavor attributes that differ from the defaults. */
    private static void writeFlavor(XMLStreamWriter writer, int flavor) throws XMLStreamException {
        // Only flavors that differ from the defaults are written, so a flavor of 0 adds no
        // attributes; the parser maps these same three attributes back to the bits.
        if ((flavor & CIMFlavor.DISABLEOVERRIDE) != 0) {
            writer.writeAttribute("OVERRIDABLE", "false");
        }
        if ((flavor & CIMFlavor.RESTRICTED) != 0) {
            writer.writeAttribute("TOSUBCLASS", "false");
        }
        if ((flavor & CIMFlavor.TRANSLATE) != 0) {
            writer.writeAttribute("TRANSLATABLE", "true");
        }
    }

    /** VALUE.ARRAY for an array type, VALUE otherwise; nothing for a null value. */
    private static void writeAnyValue(XMLStreamWriter writer, CIMDataType type, Object value) throws XMLStreamException {
        if (null == value) {
            return;
        }
        // An array type needs the value to be an Object[], such as UnsignedInteger32[], each entry
        // then written by writeValueArray.
        if (type.isArray()) {
            writeValueArray(writer, (Object[]) value);
        } else {
            writeValue(writer, value);
        }
    }

    /** The TYPE attribute: the CIM-XML type name without "[]". */
    private static String typeName(CIMDataType type) {
        // A type name ending in "[]" loses those two characters, so an array type and its scalar
        // type give the same TYPE; array-ness is carried by the element name or ISARRAY.
        final String name = type.toString();
        return name.endsWith("[]") ? name.substring(0, name.length() - 2) : name;
    }

    /** The KEYVALUE VALUETYPE of a type code. */
    private static String keyValueType(int type) {
        // String-like types (string, char16, datetime) give "string", boolean gives "boolean", and
        // every other code, including the reals, gives "numeric".
        switch (type) {
        case CIMDataType.STRING:
        case CIMDataType.CHAR16:
        case CIMDataType.DATETIME:
            return "string";
        case CIMDataType.BOOLEAN:
            return "boolean";
        default:
            return "numeric";
        }
    }

    /** VALUE text: TRUE / FALSE, a datetime's string, anything else by toString(). */
    private static String valueText(Object value) {
        if (value instanceof Boolean) {
            // Booleans are written in upper case, TRUE or FALSE.
            return ((Boolean) value) ? "TRUE" : "FALSE";
        }
        if (value instanceof CIMDateTime) {
            // A datetime is written as its getDateTimeString text rather than by toString().
            return ((CIMDateTime) value).getDateTimeString();
        }
        return value.toString();
    }

    /**
     * True only for a non-null, non-empty string.
     */
    private static boolean isSet(String text) {
        return null != text && !text.isEmpty();
    }
}
