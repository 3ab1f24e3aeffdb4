/*
 * Feeds hand-written CIM-XML responses to CIMXMLResponseStreamParser and compares what it builds
 * with expected javax.cim objects. doc wraps each response fragment in a fixed CIM, MESSAGE and
 * SIMPLERSP envelope, and list drains the iterator that a parse returns. Every parse gets PATH as
 * the request path. The expected results keep PATH's scheme, while a host or namespace given in
 * the reply replaces PATH's. The envelope attributes stay readable through the parser's getters
 * after a parse.
 */
package com.ws.wbem.client.adapter.cimxml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.cim.*;
import javax.wbem.CloseableIterator;
import javax.wbem.client.EnumerateResponse;
import javax.xml.stream.XMLStreamException;

import org.junit.jupiter.api.Test;

/** Response documents parsed by CIMXMLResponseStreamParser (through CIMXMLElementsParser). */
class CIMXMLResponseStreamParserTest {

    private static final CIMObjectPath PATH = new CIMObjectPath("https", "srv", "5989", "root/cimv2", "CIM_A", null);

    private final CIMXMLResponseStreamParser mParser = new CIMXMLResponseStreamParser();

    /**
     * The envelope values 2.6, 2.4, 1007 and 1.1 are exactly what the header test expects from the
     * getters.
     */
    private static InputStream doc(String response) {
        return new ByteArrayInputStream(("<CIM CIMVERSION=\"2.6\" DTDVERSION=\"2.4\">"
                + "<MESSAGE ID=\"1007\" PROTOCOLVERSION=\"1.1\"><SIMPLERSP>" + response + "</SIMPLERSP></MESSAGE></CIM>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static List<Object> list(Object iterator) {
        final List<Object> list = new ArrayList<>();
        ((CloseableIterator<?>) iterator).forEachRemaining(list::add);
        return list;
    }

    /**
     * Keys are built the way the parser is expected to build them: marked as key, not propagated,
     * with no origin class.
     */
    private static CIMProperty<?> key(String name, CIMDataType type, Object value) {
        return new CIMProperty<>(name, type, value, true, false, null);
    }

    @Test
    void classNamesTakeTheRequestPathAndTheHeadersAreKept() throws Exception {
        // Only a CLASSNAME comes back, so the expected path is PATH with CIM_B as its class and no
        // keys.
        final Object names = mParser.parseSimpleResponse(doc("<IMETHODRESPONSE NAME=\"EnumerateClassNames\"><IRETURNVALUE>"
                + "<CLASSNAME NAME=\"CIM_B\"/></IRETURNVALUE></IMETHODRESPONSE>"), PATH);
        assertEquals(List.of(new CIMObjectPath("https", "srv", "5989", "root/cimv2", "CIM_B", null)), list(names));
        assertEquals("2.6 2.4 1007 1.1", mParser.getCIMVersion() + " " + mParser.getDTDVersion() + " "
                + mParser.getMessageID() + " " + mParser.getProtocolVersion());
    }

    @Test
    void pulledInstancePathsComeWithContextAndEnd() throws Exception {
        // The line breaks of the text block leave whitespace between elements, which the expected
        // result shows the parser must skip.
        final EnumerateResponse<?> response = (EnumerateResponse<?>) mParser.parseSimpleResponse(doc("""
                <IMETHODRESPONSE NAME="PullInstancePaths"><IRETURNVALUE><INSTANCEPATH><NAMESPACEPATH><HOST>other:5990</HOST>
                <LOCALNAMESPACEPATH><NAMESPACE NAME="root"/><NAMESPACE NAME="test"/></LOCALNAMESPACEPATH></NAMESPACEPATH>
                <INSTANCENAME CLASSNAME="CIM_B"><KEYBINDING NAME="Id"><KEYVALUE VALUETYPE="numeric" TYPE="uint16">4</KEYVALUE>
                </KEYBINDING><KEYBINDING NAME="Ref"><VALUE.REFERENCE><CLASSNAME NAME="CIM_C"/></VALUE.REFERENCE></KEYBINDING>
                </INSTANCENAME></INSTANCEPATH></IRETURNVALUE>
                <PARAMVALUE NAME="EnumerationContext" PARAMTYPE="string"><VALUE>ctx-9</VALUE></PARAMVALUE>
                <PARAMVALUE NAME="EndOfSequence" PARAMTYPE="boolean"><VALUE>TRUE</VALUE></PARAMVALUE></IMETHODRESPONSE>"""), PATH);
        final CIMObjectPath ref = new CIMObjectPath(null, null, null, null, "CIM_C", null);
        final CIMProperty<?>[] keys = { key("Id", CIMDataType.UINT16_T, new UnsignedInteger16(4)), key("Ref", new CIMDataType("CIM_C"), ref) };
        final List<Object> paths = list(response.getResponses());
        // HOST other:5990 is expected to be split into host and port. The scheme https is kept
        // from PATH, and the namespace root/test comes from the reply.
        assertEquals(List.of(new CIMObjectPath("https", "other", "5990", "root/test", "CIM_B", keys)), paths);
        assertArrayEquals(keys, ((CIMObjectPath) paths.get(0)).getKeys());
        // EnumerationContext is expected as the string ctx-9, and EndOfSequence TRUE as the
        // boolean true.
        assertEquals("ctx-9 true", response.getContext() + " " + response.isEnd());
    }

    @Test
    void malformedInstanceReplyIsAnErrorNotNull() {
        // The document stops inside the INSTANCE, so the parse is expected to throw rather than
        // give null or a partial instance.
        assertThrows(XMLStreamException.class, () -> mParser.parseSimpleResponse(doc("<IMETHODRESPONSE NAME=\"GetInstance\">"
                + "<IRETURNVALUE><INSTANCE CLASSNAME=\"CIM_A\"><PROPERTY NAME=\"X\" TYPE=\"string\"><VALUE>v</VALUE>"), PATH));
    }

    @Test
    void methodResponseGivesAnEmptyOutArgumentAndAReferenceWithoutPort() throws Exception {
        final ArrayList<CIMArgument<?>> out = new ArrayList<>();
        mParser.parseInvokeMethodResponse(doc("""
                <METHODRESPONSE NAME="Run"><PARAMVALUE NAME="Target" PARAMTYPE="reference"><VALUE.REFERENCE><INSTANCEPATH>
                <NAMESPACEPATH><HOST>h</HOST><LOCALNAMESPACEPATH><NAMESPACE NAME="root"/></LOCALNAMESPACEPATH></NAMESPACEPATH>
                <INSTANCENAME CLASSNAME="CIM_B"/></INSTANCEPATH></VALUE.REFERENCE></PARAMVALUE>
                <PARAMVALUE NAME="None" PARAMTYPE="real64"/></METHODRESPONSE>"""), PATH, out);
        // Host h without a port gives a null port, not PATH's 5989. The PARAMVALUE with no VALUE
        // gives a real64 argument with a null value.
        assertEquals(List.of(new CIMArgument<>("Target", new CIMDataType("CIM_B"),
                        new CIMObjectPath("https", "h", null, "root", "CIM_B", new CIMProperty<?>[0])),
                new CIMArgument<>("None", CIMDataType.REAL64_T, null)), out);
    }
}
