package com.ws.wbem.client.adapter.cimxml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.cim.*;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.EnumerateResponse;

import org.junit.jupiter.api.Test;

/** Response documents parsed by CIMXMLResponseStreamParser (through CIMXMLElementsParser). */
class CIMXMLResponseStreamParserTest {

    private static final CIMObjectPath PATH = new CIMObjectPath("https", "srv", "5989", "root/cimv2", "CIM_A", null);
    private static final String EMBEDDED = "&lt;INSTANCE CLASSNAME=\"CIM_E\"&gt;&lt;PROPERTY NAME=\"T\" TYPE=\"datetime\"&gt;"
            + "&lt;VALUE&gt;00000001020304.000005:000&lt;/VALUE&gt;&lt;/PROPERTY&gt;&lt;/INSTANCE&gt;";
    private static final CIMInstance EMBEDDED_INSTANCE = new CIMInstance(new CIMObjectPath(null, null, null, null, "CIM_E", null),
            new CIMProperty<?>[] { new CIMProperty<>("T", CIMDataType.DATETIME_T, new CIMDateTimeInterval("00000001020304.000005:000")) });

    private final CIMXMLResponseStreamParser mParser = new CIMXMLResponseStreamParser();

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

    private static CIMProperty<?> key(String name, CIMDataType type, Object value) {
        return new CIMProperty<>(name, type, value, true, false, null);
    }

    @Test
    void classNamesTakeTheRequestPathAndTheHeadersAreKept() throws Exception {
        final Object names = mParser.parseSimpleResponse(doc("<IMETHODRESPONSE NAME=\"EnumerateClassNames\"><IRETURNVALUE>"
                + "<CLASSNAME NAME=\"CIM_B\"/></IRETURNVALUE></IMETHODRESPONSE>"), PATH);
        assertEquals(List.of(new CIMObjectPath("https", "srv", "5989", "root/cimv2", "CIM_B", null)), list(names));
        assertEquals("2.6 2.4 1007 1.1", mParser.getCIMVersion() + " " + mParser.getDTDVersion() + " "
                + mParser.getMessageID() + " " + mParser.getProtocolVersion());
    }

    @Test
    void pulledInstancePathsComeWithContextAndEnd() throws Exception {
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
        assertEquals(List.of(new CIMObjectPath("https", "other", "5990", "root/test", "CIM_B", keys)), paths);
        assertArrayEquals(keys, ((CIMObjectPath) paths.get(0)).getKeys());
        assertEquals("ctx-9 true", response.getContext() + " " + response.isEnd());
    }

    @Test
    void classWithEveryPropertyAndParameterForm() throws Exception {
        final CIMClass cimClass = (CIMClass) mParser.parseSimpleResponse(doc("""
                <IMETHODRESPONSE NAME="GetClass"><IRETURNVALUE><CLASS NAME="CIM_A" SUPERCLASS="CIM_Base">
                <QUALIFIER NAME="Description" TYPE="string" OVERRIDABLE="false" TOSUBCLASS="false" TRANSLATABLE="true">
                <VALUE>A</VALUE></QUALIFIER>
                <PROPERTY NAME="Id" TYPE="uint32"><QUALIFIER NAME="Key" TYPE="boolean"><VALUE>true</VALUE></QUALIFIER></PROPERTY>
                <PROPERTY.ARRAY NAME="Sizes" TYPE="sint8" ARRAYSIZE="3" CLASSORIGIN="CIM_Base" PROPAGATED="true">
                <QUALIFIER NAME="ValueMap" TYPE="string"><VALUE.ARRAY><VALUE>a</VALUE><VALUE.NULL/></VALUE.ARRAY></QUALIFIER>
                <VALUE.ARRAY><VALUE>-1</VALUE><VALUE.NULL/><VALUE>7</VALUE></VALUE.ARRAY></PROPERTY.ARRAY>
                <PROPERTY.REFERENCE NAME="Peer" REFERENCECLASS="CIM_B"><VALUE.REFERENCE><LOCALCLASSPATH><LOCALNAMESPACEPATH>
                <NAMESPACE NAME="root"/></LOCALNAMESPACEPATH><CLASSNAME NAME="CIM_B"/></LOCALCLASSPATH></VALUE.REFERENCE>
                </PROPERTY.REFERENCE><PROPERTY NAME="Emb" TYPE="string" EmbeddedObject="object"><VALUE>%s</VALUE></PROPERTY>
                <METHOD NAME="Run" TYPE="uint32" CLASSORIGIN="CIM_A"><PARAMETER NAME="Mode" TYPE="char16">
                <QUALIFIER NAME="In" TYPE="boolean"><VALUE>TRUE</VALUE></QUALIFIER></PARAMETER>
                <PARAMETER.ARRAY NAME="Ids" TYPE="uint64" ARRAYSIZE="2"/><PARAMETER.REFERENCE NAME="Target" REFERENCECLASS="CIM_B"/>
                <PARAMETER.REFARRAY NAME="All" REFERENCECLASS="CIM_B"/>
                </METHOD></CLASS></IRETURNVALUE></IMETHODRESPONSE>""".formatted(EMBEDDED)), PATH);
        final CIMQualifier<?>[] none = {};
        final CIMClass expected = new CIMClass(PATH, "CIM_Base", new CIMQualifier<?>[] {
                new CIMQualifier<>("Description", CIMDataType.STRING_T, "A", CIMFlavor.DISABLEOVERRIDE | CIMFlavor.RESTRICTED
                        | CIMFlavor.TRANSLATE) },
                new CIMClassProperty<?>[] {
                        new CIMClassProperty<>("Id", CIMDataType.UINT32_T, null, new CIMQualifier<?>[] {
                                new CIMQualifier<>("Key", CIMDataType.BOOLEAN_T, true, 0) }, true, false, null),
                        new CIMClassProperty<>("Sizes", new CIMDataType(CIMDataType.SINT8, 3), new Byte[] { -1, null, 7 },
                                new CIMQualifier<?>[] { new CIMQualifier<>("ValueMap", CIMDataType.STRING_ARRAY_T,
                                        new String[] { "a", null }, 0) }, false, true, "CIM_Base"),
                        new CIMClassProperty<>("Peer", new CIMDataType("CIM_B"),
                                new CIMObjectPath(null, null, null, "root", "CIM_B", null), none, false, false, null),
                        new CIMClassProperty<>("Emb", CIMDataType.OBJECT_T, EMBEDDED_INSTANCE, none, false, false, null) },
                new CIMMethod<?>[] { new CIMMethod<>("Run", CIMDataType.UINT32_T, none, new CIMParameter<?>[] {
                                new CIMParameter<>("Mode", CIMDataType.CHAR16_T, new CIMQualifier<?>[] {
                                        new CIMQualifier<>("In", CIMDataType.BOOLEAN_T, true, 0) }),
                                new CIMParameter<>("Ids", new CIMDataType(CIMDataType.UINT64, 2), none),
                                new CIMParameter<>("Target", new CIMDataType("CIM_B"), none),
                                new CIMParameter<>("All", new CIMDataType("CIM_B", 0), none) }, false, "CIM_A") });
        assertEquals(expected, cimClass);
        assertEquals(PATH, cimClass.getObjectPath());
        assertInstanceOf(Byte[].class, cimClass.getProperty("Sizes").getValue());
    }

    @Test
    void methodResponseGivesTypedOutArgumentsAndReturnValue() throws Exception {
        final ArrayList<CIMArgument<?>> out = new ArrayList<>();
        final Object returned = mParser.parseInvokeMethodResponse(doc("""
                <METHODRESPONSE NAME="Run"><RETURNVALUE PARAMTYPE="uint32"><VALUE>2</VALUE></RETURNVALUE>
                <PARAMVALUE NAME="Count" PARAMTYPE="sint16"><VALUE>-3</VALUE></PARAMVALUE>
                <PARAMVALUE NAME="Target" PARAMTYPE="reference"><VALUE.REFERENCE><INSTANCEPATH><NAMESPACEPATH><HOST>h</HOST>
                <LOCALNAMESPACEPATH><NAMESPACE NAME="root"/></LOCALNAMESPACEPATH></NAMESPACEPATH><INSTANCENAME CLASSNAME="CIM_B"/>
                </INSTANCEPATH></VALUE.REFERENCE></PARAMVALUE>
                <PARAMVALUE NAME="Obj" PARAMTYPE="string" EmbeddedObject="instance"><VALUE>%s</VALUE></PARAMVALUE>
                <PARAMVALUE NAME="Names" PARAMTYPE="string"><VALUE.ARRAY><VALUE>a</VALUE><VALUE>b</VALUE></VALUE.ARRAY></PARAMVALUE>
                <PARAMVALUE NAME="None" PARAMTYPE="real64"/></METHODRESPONSE>""".formatted(EMBEDDED)), PATH, out);
        assertEquals(new UnsignedInteger32(2), returned);
        assertEquals(List.of(new CIMArgument<>("Count", CIMDataType.SINT16_T, (short) -3),
                new CIMArgument<>("Target", new CIMDataType("CIM_B"),
                        new CIMObjectPath("https", "h", null, "root", "CIM_B", new CIMProperty<?>[0])),
                new CIMArgument<>("Obj", CIMDataType.OBJECT_T, EMBEDDED_INSTANCE),
                new CIMArgument<>("Names", CIMDataType.STRING_ARRAY_T, new String[] { "a", "b" }),
                new CIMArgument<>("None", CIMDataType.REAL64_T, null)), out);
    }

    @Test
    void errorBecomesWBEMExceptionWithCodeAndDescription() {
        final WBEMException e = assertThrows(WBEMException.class, () -> mParser.parseSimpleResponse(doc(
                "<IMETHODRESPONSE NAME=\"GetClass\"><ERROR CODE=\"6\" DESCRIPTION=\"no class CIM_A\"/></IMETHODRESPONSE>"), PATH));
        assertEquals("6 no class CIM_A", e.getID() + " " + e.getMessage());
    }
}
