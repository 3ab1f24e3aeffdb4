/*
 * Checks the CIM-XML request documents that CIMXMLRequestStreamWriter produces. The writer writes
 * into an in-memory buffer, and the tests parse those bytes back into a DOM and query it with
 * XPath. After each writer operation a test calls written(), which parses the buffer and empties
 * it, so one test can check several operations in turn. The helpers x, node and each evaluate
 * XPath as a string, a single node and a space-joined list. Most assertions concat several values
 * so that one comparison covers them all.
 */
package com.ws.wbem.client.adapter.cimxml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import javax.cim.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Requests written by CIMXMLRequestStreamWriter (through CIMXMLElementsWriter), read back with XPath. */
class CIMXMLRequestStreamWriterTest {

    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    private final CIMXMLRequestStreamWriter mWriter = new CIMXMLRequestStreamWriter("2.3", "2.4", "1.1", mOut);

    /**
     * There is one key for each KEYVALUE kind: string, numeric (uint16) and boolean. The value a<b
     * holds a markup character, so the writer must escape it for the document to parse.
     */
    private static final CIMProperty<?>[] KEYS = {
            new CIMProperty<>("Name", CIMDataType.STRING_T, "a<b", true, false, null),
            new CIMProperty<>("Id", CIMDataType.UINT16_T, new UnsignedInteger16(7), true, false, null),
            new CIMProperty<>("On", CIMDataType.BOOLEAN_T, Boolean.TRUE, true, false, null) };
    private static final CIMObjectPath PATH = new CIMObjectPath(null, null, null, "root/cimv2", "CIM_X", KEYS);

    private static Document parse(InputSource source) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
    }

    /** The document written so far, which is then dropped. */
    private Document written() throws Exception {
        final Document doc = parse(new InputSource(new ByteArrayInputStream(mOut.toByteArray())));
        // The buffer is emptied so the next operation starts a new document. Otherwise a second
        // CIM root would follow the first, and the next parse would fail.
        mOut.reset();
        return doc;
    }

    /**
     * A selection that matches nothing gives the empty string, and a node set gives the text of
     * its first node only.
     */
    private static String x(Object node, String expression) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(expression, node);
    }

    private static Object node(Object node, String expression) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(expression, node, XPathConstants.NODE);
    }

    /** item evaluated on each node that nodes selects, space separated. */
    private static String each(Object node, String nodes, String item) throws Exception {
        // Example: with the METHODCALL as the node, the nodes
        // LOCALINSTANCEPATH/LOCALNAMESPACEPATH/NAMESPACE and the item @NAME give root cimv2.
        final NodeList list = (NodeList) XPathFactory.newInstance().newXPath().evaluate(nodes, node, XPathConstants.NODESET);
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getLength(); i++) {
            text.append(i == 0 ? "" : " ").append(x(list.item(i), item));
        }
        return text.toString();
    }

    @Test
    void invokeMethodWritesTargetAndEachArgumentForm() throws Exception {
        final CIMInstance embedded = new CIMInstance(new CIMObjectPath(null, null, null, null, "CIM_E", null),
                new CIMProperty<?>[] { new CIMProperty<>("S", CIMDataType.STRING_T, "x&y") });
        // The four argument forms are a reference with a host path, a uint32 array with a null
        // element, an embedded object and a string whose value is null.
        mWriter.invokeMethod(PATH, "Go", new CIMArgument<?>[] {
                new CIMArgument<>("R", new CIMDataType("CIM_R"),
                        new CIMObjectPath("http", "host", "5988", "root/x", "CIM_R", new CIMProperty<?>[0])),
                new CIMArgument<>("A", CIMDataType.UINT32_ARRAY_T, new UnsignedInteger32[] { new UnsignedInteger32(1), null }),
                new CIMArgument<>("E", CIMDataType.OBJECT_T, embedded),
                new CIMArgument<>("N", CIMDataType.STRING_T, null) }, null);
        final Document doc = written();
        assertEquals("2.3 2.4 1.1", x(doc, "concat(/CIM/@CIMVERSION,' ',/CIM/@DTDVERSION,' ',/CIM/MESSAGE/@PROTOCOLVERSION)"));
        final Object call = node(doc, "/CIM/MESSAGE/SIMPLEREQ/METHODCALL[@NAME='Go']");
        assertEquals("root cimv2", each(call, "LOCALINSTANCEPATH/LOCALNAMESPACEPATH/NAMESPACE", "@NAME"));
        assertEquals("CIM_X 3", x(call, "concat(LOCALINSTANCEPATH/INSTANCENAME/@CLASSNAME,' ',count(.//KEYBINDING))"));
        // Only three PARAMVALUEs are expected, because N (null value) is left out. The array is
        // typed uint32 and the embedded object is typed string.
        assertEquals("R:reference A:uint32 E:string", each(call, "PARAMVALUE", "concat(@NAME,':',@PARAMTYPE)"));
        final Object ref = node(call, "PARAMVALUE[@NAME='R']/VALUE.REFERENCE/INSTANCEPATH");
        assertEquals("host:5988 x CIM_R", x(ref, "concat(NAMESPACEPATH/HOST,' ',.//NAMESPACE[2]/@NAME,' ',INSTANCENAME/@CLASSNAME)"));
        // The first VALUE of the array is 1, and the null element is expected as exactly one
        // VALUE.NULL.
        assertEquals("1 1", x(call, "concat(PARAMVALUE[@NAME='A']/VALUE.ARRAY/VALUE,' ',count(PARAMVALUE/VALUE.ARRAY/VALUE.NULL))"));
        assertEquals("object", x(call, "PARAMVALUE[@NAME='E']/@EmbeddedObject"));
        // The VALUE text of E is itself an XML document holding the embedded INSTANCE, so it is
        // parsed a second time. The ampersand in x&y must survive both parses.
        final Document inner = parse(new InputSource(new StringReader(x(call, "PARAMVALUE[@NAME='E']/VALUE"))));
        assertEquals("CIM_E string x&y", x(inner, "concat(/INSTANCE/@CLASSNAME,' ',/INSTANCE/PROPERTY[@NAME='S']/@TYPE,' ',"
                + "/INSTANCE/PROPERTY/VALUE)"));

        // Null keys make this a class path, which is expected as a LOCALCLASSPATH with a CLASSNAME
        // element.
        mWriter.invokeMethod(new CIMObjectPath(null, null, null, "root", "CIM_X", null), "Static", null, null);
        assertEquals("root CIM_X", x(written(), "concat(//METHODCALL/LOCALCLASSPATH//NAMESPACE/@NAME,' ',"
                + "//METHODCALL/LOCALCLASSPATH/CLASSNAME/@NAME)"));
    }

    @Test
    void classPropertyKeepsArraySizeOriginAndPropagated() throws Exception {
        // This is a fixed-size sint64 array of size 2 holding one value, marked propagated with
        // origin class CIM_Base.
        mWriter.createClass(new CIMClass(new CIMObjectPath(null, null, null, "root/cimv2", "CIM_X", null), "CIM_Base", null,
                new CIMClassProperty<?>[] { new CIMClassProperty<>("L", new CIMDataType(CIMDataType.SINT64, 2), new Long[] { 5L }, null,
                        false, true, "CIM_Base") }, null));
        assertEquals("2 CIM_Base true", x(written(), "concat(//CLASS/PROPERTY.ARRAY[@NAME='L']/@ARRAYSIZE,' ',"
                + "//CLASS/PROPERTY.ARRAY/@CLASSORIGIN,' ',//CLASS/PROPERTY.ARRAY/@PROPAGATED)"));
    }

    @Test
    void modifyInstanceWritesNamedInstanceWithKeyBindings() throws Exception {
        mWriter.modifyInstance(new CIMInstance(PATH, KEYS), null);
        final Document doc = written();
        final Object named = node(doc,
                "//IMETHODCALL[@NAME='ModifyInstance']/IPARAMVALUE[@NAME='ModifiedInstance']/VALUE.NAMEDINSTANCE");
        assertEquals("Name:string:string:a<b Id:numeric:uint16:7 On:boolean:boolean:TRUE", each(named,
                "INSTANCENAME[@CLASSNAME='CIM_X']/KEYBINDING", "concat(@NAME,':',KEYVALUE/@VALUETYPE,':',KEYVALUE/@TYPE,':',KEYVALUE)"));
        assertEquals("3 boolean TRUE", x(named, "concat(count(INSTANCE[@CLASSNAME='CIM_X']/PROPERTY),' ',"
                + "INSTANCE/PROPERTY[@NAME='On']/@TYPE,' ',INSTANCE/PROPERTY[@NAME='On']/VALUE)"));
        assertEquals("0", x(doc, "count(//IPARAMVALUE[@NAME='PropertyList'])"));
    }

    @Test
    void classFlagsAppearOnlyWhenNotImplied() throws Exception {
        final CIMObjectPath cls = new CIMObjectPath(null, null, null, "root", "CIM_X", null);
        // Each IPARAMVALUE is shown as NAME=text. ClassName shows an empty text because its
        // CLASSNAME element carries the name in an attribute.
        final String params = "concat(@NAME,'=',.)";
        mWriter.getClass(cls, true, true);
        assertEquals("ClassName=", each(written(), "//IPARAMVALUE", params));
        mWriter.getClass(cls, false, false);
        assertEquals("ClassName= LocalOnly=false IncludeQualifiers=false", each(written(), "//IPARAMVALUE", params));
        mWriter.enumerateClasses(cls, true, true, true);
        // With all flags true, only DeepInheritance appears. So it is written when true, while
        // LocalOnly and IncludeQualifiers are written only when false.
        assertEquals("ClassName= DeepInheritance=true", each(written(), "//IPARAMVALUE", params));
        mWriter.enumerateClasses(new CIMObjectPath(null, null, null, "root", null, null), false, false, false);
        assertEquals("LocalOnly=false IncludeQualifiers=false", each(written(), "//IPARAMVALUE", params));
    }
}
