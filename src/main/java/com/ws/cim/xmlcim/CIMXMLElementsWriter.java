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
    private static final int[] SCOPE_BITS = { CIMScope.CLASS, CIMScope.ASSOCIATION, CIMScope.REFERENCE,
            CIMScope.PROPERTY, CIMScope.METHOD, CIMScope.PARAMETER, CIMScope.INDICATION };

    private CIMXMLElementsWriter() {
    }

    /** LOCALNAMESPACEPATH with one NAMESPACE per non-empty '/' segment of the namespace. */
    public static void writeLocalNamespacePath(XMLStreamWriter w, String namespace) throws XMLStreamException {
        w.writeStartElement("LOCALNAMESPACEPATH");
        if (namespace != null) {
            for (String segment : namespace.split("/")) {
                if (!segment.isEmpty()) {
                    w.writeStartElement("NAMESPACE");
                    w.writeAttribute("NAME", segment);
                    w.writeEndElement();
                }
            }
        }
        w.writeEndElement();
    }

    /** CLASSNAME NAME = the path's object name. */
    public static void writeClassName(XMLStreamWriter w, CIMObjectPath path) throws XMLStreamException {
        w.writeStartElement("CLASSNAME");
        w.writeAttribute("NAME", path.getObjectName());
        w.writeEndElement();
    }

    /** INSTANCENAME with a KEYBINDING per key: KEYVALUE, or VALUE.REFERENCE for a reference key. */
    public static void writeInstanceName(XMLStreamWriter w, CIMObjectPath path) throws XMLStreamException {
        w.writeStartElement("INSTANCENAME");
        w.writeAttribute("CLASSNAME", path.getObjectName());
        if (path.getKeys() != null) {
            for (CIMProperty<?> key : path.getKeys()) {
                w.writeStartElement("KEYBINDING");
                w.writeAttribute("NAME", key.getName());
                final CIMDataType type = key.getDataType();
                if (type.getType() == CIMDataType.REFERENCE) {
                    writeValueReference(w, (CIMObjectPath) key.getValue());
                } else {
                    w.writeStartElement("KEYVALUE");
                    w.writeAttribute("VALUETYPE", keyValueType(type.getType()));
                    w.writeAttribute("TYPE", typeName(type));
                    if (key.getValue() != null) {
                        w.writeCharacters(valueText(key.getValue()));
                    }
                    w.writeEndElement();
                }
                w.writeEndElement();
            }
        }
        w.writeEndElement();
    }

    /** LOCALCLASSPATH: the path's namespace and class name. */
    public static void writeLocalClassPath(XMLStreamWriter w, CIMObjectPath path) throws XMLStreamException {
        w.writeStartElement("LOCALCLASSPATH");
        writeLocalNamespacePath(w, path.getNamespace());
        writeClassName(w, path);
        w.writeEndElement();
    }

    /** LOCALINSTANCEPATH: the path's namespace and instance name. */
    public static void writeLocalInstancePath(XMLStreamWriter w, CIMObjectPath path) throws XMLStreamException {
        w.writeStartElement("LOCALINSTANCEPATH");
        writeLocalNamespacePath(w, path.getNamespace());
        writeInstanceName(w, path);
        w.writeEndElement();
    }

    /** VALUE holding the value's text; a CIMInstance or CIMClass as the escaped XML of its element. */
    public static void writeValue(XMLStreamWriter w, Object value) throws XMLStreamException {
        w.writeStartElement("VALUE");
        if (value instanceof CIMInstance || value instanceof CIMClass) {
            final StringWriter text = new StringWriter();
            final XMLStreamWriter nested = XMLOutputFactory.newInstance().createXMLStreamWriter(text);
            if (value instanceof CIMInstance) {
                writeInstance(nested, (CIMInstance) value);
            } else {
                writeClass(nested, (CIMClass) value);
            }
            nested.flush();
            nested.close();
            w.writeCharacters(text.toString());
        } else if (value != null) {
            w.writeCharacters(valueText(value));
        }
        w.writeEndElement();
    }

    /** VALUE.ARRAY: a VALUE per entry, VALUE.NULL for a null one. */
    public static void writeValueArray(XMLStreamWriter w, Object[] values) throws XMLStreamException {
        w.writeStartElement("VALUE.ARRAY");
        for (Object value : values) {
            if (value == null) {
                w.writeEmptyElement("VALUE.NULL");
            } else {
                writeValue(w, value);
            }
        }
        w.writeEndElement();
    }

    /**
     * VALUE.REFERENCE; its content by what the path holds: a class form when it has no keys, an
     * instance form otherwise, each with the host (CLASSPATH / INSTANCEPATH), only the namespace
     * (LOCALCLASSPATH / LOCALINSTANCEPATH) or neither (CLASSNAME / INSTANCENAME).
     */
    public static void writeValueReference(XMLStreamWriter w, CIMObjectPath path) throws XMLStreamException {
        w.writeStartElement("VALUE.REFERENCE");
        final boolean instance = path.getKeys() != null;
        if (isSet(path.getHost())) {
            w.writeStartElement(instance ? "INSTANCEPATH" : "CLASSPATH");
            w.writeStartElement("NAMESPACEPATH");
            w.writeStartElement("HOST");
            w.writeCharacters(isSet(path.getPort()) ? path.getHost() + ":" + path.getPort() : path.getHost());
            w.writeEndElement();
            writeLocalNamespacePath(w, path.getNamespace());
            w.writeEndElement();
            if (instance) {
                writeInstanceName(w, path);
            } else {
                writeClassName(w, path);
            }
            w.writeEndElement();
        } else if (isSet(path.getNamespace())) {
            if (instance) {
                writeLocalInstancePath(w, path);
            } else {
                writeLocalClassPath(w, path);
            }
        } else if (instance) {
            writeInstanceName(w, path);
        } else {
            writeClassName(w, path);
        }
        w.writeEndElement();
    }

    /** VALUE.REFARRAY: a VALUE.REFERENCE per entry, VALUE.NULL for a null one. */
    public static void writeValueRefArray(XMLStreamWriter w, CIMObjectPath[] paths) throws XMLStreamException {
        w.writeStartElement("VALUE.REFARRAY");
        for (CIMObjectPath path : paths) {
            if (path == null) {
                w.writeEmptyElement("VALUE.NULL");
            } else {
                writeValueReference(w, path);
            }
        }
        w.writeEndElement();
    }

    /** INSTANCE CLASSNAME with its properties. */
    public static void writeInstance(XMLStreamWriter w, CIMInstance instance) throws XMLStreamException {
        w.writeStartElement("INSTANCE");
        w.writeAttribute("CLASSNAME", instance.getClassName());
        for (CIMProperty<?> property : instance.getProperties()) {
            writeProperty(w, property);
        }
        w.writeEndElement();
    }

    /** VALUE.NAMEDINSTANCE: the INSTANCENAME of the instance's path, then the INSTANCE. */
    public static void writeValueNamedInstance(XMLStreamWriter w, CIMInstance instance) throws XMLStreamException {
        w.writeStartElement("VALUE.NAMEDINSTANCE");
        writeInstanceName(w, instance.getObjectPath());
        writeInstance(w, instance);
        w.writeEndElement();
    }

    /** CLASS NAME [SUPERCLASS] with its qualifiers, properties and methods. */
    public static void writeClass(XMLStreamWriter w, CIMClass cimClass) throws XMLStreamException {
        w.writeStartElement("CLASS");
        w.writeAttribute("NAME", cimClass.getName());
        if (cimClass.getSuperClassName() != null) {
            w.writeAttribute("SUPERCLASS", cimClass.getSuperClassName());
        }
        writeQualifiers(w, cimClass.getQualifiers());
        for (CIMClassProperty<?> property : cimClass.getProperties()) {
            writeProperty(w, property);
        }
        for (CIMMethod<?> method : cimClass.getMethods()) {
            writeMethod(w, method);
        }
        w.writeEndElement();
    }

    /** QUALIFIER.DECLARATION with the non-default flavor attributes, SCOPE and the default value. */
    public static void writeQualifierType(XMLStreamWriter w, CIMQualifierType<?> qualifierType) throws XMLStreamException {
        final CIMDataType type = qualifierType.getDataType();
        w.writeStartElement("QUALIFIER.DECLARATION");
        w.writeAttribute("NAME", qualifierType.getName());
        w.writeAttribute("TYPE", typeName(type));
        w.writeAttribute("ISARRAY", Boolean.toString(type.isArray()));
        if (type.isArray() && type.getSize() > 0) {
            w.writeAttribute("ARRAYSIZE", Integer.toString(type.getSize()));
        }
        writeFlavor(w, qualifierType.getFlavor());
        w.writeStartElement("SCOPE");
        for (int i = 0; i < SCOPE_NAMES.length; i++) {
            if ((qualifierType.getScope() & SCOPE_BITS[i]) != 0) {
                w.writeAttribute(SCOPE_NAMES[i], "true");
            }
        }
        w.writeEndElement();
        writeAnyValue(w, type, qualifierType.getValue());
        w.writeEndElement();
    }

    /**
     * PROPERTY / PROPERTY.ARRAY / PROPERTY.REFERENCE by the property's type, with a class
     * property's qualifiers and the value when not null.
     */
    private static void writeProperty(XMLStreamWriter w, CIMProperty<?> property) throws XMLStreamException {
        final CIMDataType type = property.getDataType();
        final Object value = property.getValue();
        final boolean reference = type.getType() == CIMDataType.REFERENCE;
        w.writeStartElement(reference ? "PROPERTY.REFERENCE" : type.isArray() ? "PROPERTY.ARRAY" : "PROPERTY");
        w.writeAttribute("NAME", property.getName());
        if (reference) {
            if (type.getReferenceClassName() != null) {
                w.writeAttribute("REFERENCECLASS", type.getReferenceClassName());
            }
        } else {
            w.writeAttribute("TYPE", typeName(type));
            if (type.isArray() && type.getSize() > 0) {
                w.writeAttribute("ARRAYSIZE", Integer.toString(type.getSize()));
            }
        }
        if (property.getOriginClass() != null) {
            w.writeAttribute("CLASSORIGIN", property.getOriginClass());
        }
        if (property.isPropagated()) {
            w.writeAttribute("PROPAGATED", "true");
        }
        if (type.getType() == CIMDataType.OBJECT) {
            w.writeAttribute("EmbeddedObject", "object");
        }
        if (property instanceof CIMClassProperty) {
            writeQualifiers(w, ((CIMClassProperty<?>) property).getQualifiers());
        }
        if (reference && value != null) {
            writeValueReference(w, (CIMObjectPath) value);
        } else {
            writeAnyValue(w, type, value);
        }
        w.writeEndElement();
    }

    /** METHOD NAME TYPE with its qualifiers and parameters. */
    private static void writeMethod(XMLStreamWriter w, CIMMethod<?> method) throws XMLStreamException {
        w.writeStartElement("METHOD");
        w.writeAttribute("NAME", method.getName());
        if (method.getDataType() != null) {
            w.writeAttribute("TYPE", typeName(method.getDataType()));
        }
        if (method.getOriginClass() != null) {
            w.writeAttribute("CLASSORIGIN", method.getOriginClass());
        }
        if (method.isPropagated()) {
            w.writeAttribute("PROPAGATED", "true");
        }
        writeQualifiers(w, method.getQualifiers());
        for (CIMParameter<?> parameter : method.getParameters()) {
            final CIMDataType type = parameter.getDataType();
            final boolean reference = type.getType() == CIMDataType.REFERENCE;
            w.writeStartElement(reference ? (type.isArray() ? "PARAMETER.REFARRAY" : "PARAMETER.REFERENCE")
                    : (type.isArray() ? "PARAMETER.ARRAY" : "PARAMETER"));
            w.writeAttribute("NAME", parameter.getName());
            if (!reference) {
                w.writeAttribute("TYPE", typeName(type));
            } else if (type.getReferenceClassName() != null) {
                w.writeAttribute("REFERENCECLASS", type.getReferenceClassName());
            }
            if (type.isArray() && type.getSize() > 0) {
                w.writeAttribute("ARRAYSIZE", Integer.toString(type.getSize()));
            }
            writeQualifiers(w, parameter.getQualifiers());
            w.writeEndElement();
        }
        w.writeEndElement();
    }

    /** A QUALIFIER NAME TYPE [flavor attributes] with its VALUE or VALUE.ARRAY for each qualifier. */
    private static void writeQualifiers(XMLStreamWriter w, CIMQualifier<?>[] qualifiers) throws XMLStreamException {
        for (CIMQualifier<?> qualifier : qualifiers) {
            w.writeStartElement("QUALIFIER");
            w.writeAttribute("NAME", qualifier.getName());
            w.writeAttribute("TYPE", typeName(qualifier.getDataType()));
            writeFlavor(w, qualifier.getFlavor());
            writeAnyValue(w, qualifier.getDataType(), qualifier.getValue());
            w.writeEndElement();
        }
    }

    /** The flavor attributes that differ from the defaults. */
    private static void writeFlavor(XMLStreamWriter w, int flavor) throws XMLStreamException {
        if ((flavor & CIMFlavor.DISABLEOVERRIDE) != 0) {
            w.writeAttribute("OVERRIDABLE", "false");
        }
        if ((flavor & CIMFlavor.RESTRICTED) != 0) {
            w.writeAttribute("TOSUBCLASS", "false");
        }
        if ((flavor & CIMFlavor.TRANSLATE) != 0) {
            w.writeAttribute("TRANSLATABLE", "true");
        }
    }

    /** VALUE.ARRAY for an array type, VALUE otherwise; nothing for a null value. */
    private static void writeAnyValue(XMLStreamWriter w, CIMDataType type, Object value) throws XMLStreamException {
        if (value == null) {
            return;
        }
        if (type.isArray()) {
            writeValueArray(w, (Object[]) value);
        } else {
            writeValue(w, value);
        }
    }

    /** The TYPE attribute: the CIM-XML type name without "[]". */
    private static String typeName(CIMDataType type) {
        final String name = type.toString();
        return name.endsWith("[]") ? name.substring(0, name.length() - 2) : name;
    }

    /** The KEYVALUE VALUETYPE of a type code. */
    private static String keyValueType(int type) {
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
            return ((Boolean) value) ? "TRUE" : "FALSE";
        }
        if (value instanceof CIMDateTime) {
            return ((CIMDateTime) value).getDateTimeString();
        }
        return value.toString();
    }

    private static boolean isSet(String text) {
        return text != null && !text.isEmpty();
    }
}
