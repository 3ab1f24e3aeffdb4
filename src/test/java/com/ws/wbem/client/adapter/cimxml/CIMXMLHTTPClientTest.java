/*
 * Drives CIMXMLHTTPClient through each kind of operation against a CIMServer that every test
 * starts on a free port. start builds the server and then a client initialized at its namespace,
 * and stop closes both. Helpers build paths, keyed classes and instances in root/test, drain
 * iterators and check WBEMException codes. associations() fills the server with a small
 * association model that the association, query and pull tests share. Each test starts its own
 * server, so it creates every class and qualifier type it needs itself.
 */
package com.ws.wbem.client.adapter.cimxml;

import static javax.cim.CIMDataType.*;
import static javax.wbem.WBEMException.*;
import static org.junit.jupiter.api.Assertions.*;

import cimom.CIMServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMClassProperty;
import javax.cim.CIMDataType;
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
import javax.cim.CIMScope;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.cim.UnsignedInteger64;
import javax.cim.UnsignedInteger8;
import javax.security.auth.Subject;
import javax.wbem.WBEMException;
import javax.wbem.client.EnumerateResponse;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The client as a caller uses it, against a fresh stand-in CIM server (stubs/cimom) per test. */
class CIMXMLHTTPClientTest {

    /**
     * The namespace in every path built by path().
     */
    private static final String NAMESPACE = "root/test";
    /**
     * The Key qualifier that keyed() puts on each Id property; its DISABLEOVERRIDE flavor is part
     * of what the server must send back for the equality checks to pass.
     */
    private static final CIMQualifier<Boolean> KEY = new CIMQualifier<>("Key", BOOLEAN_T, true, CIMFlavor.DISABLEOVERRIDE);
    /**
     * An embedded instance whose path has only a class name; its string holds <, & and >, which
     * the XML encoding must escape and restore for the round trips in c3 and c8 to compare equal.
     */
    private static final CIMInstance EMBEDDED = new CIMInstance(new CIMObjectPath(null, null, null, null, "Test_Embedded", null),
            new CIMProperty<?>[] { new CIMProperty<>("Text", STRING_T, "<a & b>") });
    /**
     * Used both as a uint32 value and as the MaxObjectCount of pulled enumerations, so each page
     * holds at most one instance.
     */
    private static final UnsignedInteger32 ONE = new UnsignedInteger32(1);

    /**
     * Both are replaced for each test by start and released by stop.
     */
    private CIMServer mServer;
    private CIMXMLHTTPClient mClient;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the server choose a free port, and path() reads that port through getPort,
        // so the server must exist before the client is initialized; the secured server in c1
        // passes user:secret here instead of null.
        mServer = new CIMServer(0, null);
        mClient = new CIMXMLHTTPClient();
        // Initialized at the namespace path, with no subject and no locales.
        mClient.initialize(path(null, null), null, null);
    }

    @AfterEach
    void stop() {
        // The client is closed before its server stops.
        mClient.close();
        mServer.stop();
    }

    /** A path on the server: its namespace (no name), a class (no keys) or an instance. */
    private CIMObjectPath path(String aName, CIMProperty<?>[] aKeys) {
        return new CIMObjectPath("http", "localhost", String.valueOf(mServer.getPort()), NAMESPACE, aName, aKeys);
    }

    /** A class with the string key Id (QUALIFIER Key) and further properties. */
    private CIMClass keyed(String aName, CIMQualifier<?>[] aQualifiers, CIMClassProperty<?>... aMore) {
        // Id is a string with no default that carries KEY, is marked as key, is not propagated and
        // has no class origin.
        CIMClassProperty<?> id = new CIMClassProperty<>("Id", STRING_T, null, new CIMQualifier<?>[] { KEY }, true, false, null);
        // Id always comes first, then aMore in the given order; the class has no superclass and no
        // methods.
        return new CIMClass(path(aName, null), null, aQualifiers,
                Stream.concat(Stream.of(id), Stream.of(aMore)).toArray(CIMClassProperty<?>[]::new), null);
    }

    /** An instance whose key Id is aId, with further properties. */
    private CIMInstance instance(String aClass, String aId, CIMProperty<?>... aMore) {
        // The same Id property is both the only key of the path and the first property, so the
        // instance's path and its key value agree.
        CIMProperty<?> id = new CIMProperty<>("Id", STRING_T, aId, true, false, null);
        return new CIMInstance(path(aClass, new CIMProperty<?>[] { id }),
                Stream.concat(Stream.of(id), Stream.of(aMore)).toArray(CIMProperty<?>[]::new));
    }

    /**
     * Drains the iterator into a list and keeps the server's order, which the tests compare
     * against.
     */
    private static List<Object> list(Iterator<?> aIterator) {
        List<Object> items = new ArrayList<>();
        aIterator.forEachRemaining(items::add);
        return items;
    }

    /**
     * Maps instances to their Id values; any element that is not a CIMInstance throws
     * ClassCastException.
     */
    private static List<Object> ids(List<Object> aInstances) {
        return aInstances.stream().map(aInstance -> ((CIMInstance) aInstance).getPropertyValue("Id")).toList();
    }

    /** The call fails with that CIM status code and, unless aMessage is null, that message. */
    private static void fails(int aCode, String aMessage, Executable aCall) {
        // assertThrows also fails the test when the call returns normally; getID is the CIM status
        // code, and the message is shown if the codes differ.
        WBEMException e = assertThrows(WBEMException.class, aCall);
        assertEquals(aCode, e.getID(), e.getMessage());
        if (null != aMessage) {
            assertEquals(aMessage, e.getMessage());
        }
    }

    /**
     * Checks that the class and each of its properties carry no qualifiers; method qualifiers are
     * not checked.
     */
    private static void assertNoQualifiers(Object aClass) {
        CIMClass cls = assertInstanceOf(CIMClass.class, aClass);
        assertEquals(0, cls.getQualifiers().length, cls.getName());
        Arrays.stream(cls.getProperties()).forEach(aProperty -> assertEquals(0, aProperty.getQualifiers().length, aProperty.getName()));
    }

    /**
     * The principal is user with password aPassword; c1 uses secret for the accepted login and
     * wrong for the refused one.
     */
    private static Subject subject(String aPassword) {
        Subject subject = new Subject();
        subject.getPrincipals().add(new UserPrincipal("user"));
        subject.getPrivateCredentials().add(new PasswordCredential(aPassword));
        return subject;
    }

    /**
     * Built anew on each call; tests compare it with what the server returns, so its TRANSLATE
     * Description qualifier must come back unchanged.
     */
    private CIMClass rightClass() {
        return keyed("Test_Right", new CIMQualifier<?>[] { new CIMQualifier<>("Description", STRING_T, "an end", CIMFlavor.TRANSLATE) });
    }

    /**
     * An association with two references, Left to Test_Left and Right to Test_Right; only Right is
     * keyed, so a link's path holds just the Right end.
     */
    private CIMClass linkClass() {
        return new CIMClass(path("Test_Link", null), null,
                new CIMQualifier<?>[] { new CIMQualifier<>("Association", BOOLEAN_T, true, CIMFlavor.DISABLEOVERRIDE) },
                new CIMClassProperty<?>[] { new CIMClassProperty<>("Left", new CIMDataType("Test_Left"), null, null, false, false, null),
                        new CIMClassProperty<>("Right", new CIMDataType("Test_Right"), null, new CIMQualifier<?>[] { KEY }, true, false, null) },
                null);
    }

    /** Test_Left l1, Test_Right r1 r2 r3, Test_Link k1 (l1 to r1) and k2 (l1 to r2), its key the Right end. */
    private CIMInstance[] associations() throws WBEMException {
        // The three classes are created before any instance, with Test_Link after the two classes
        // its references name.
        mClient.createClass(keyed("Test_Left", null));
        mClient.createClass(rightClass());
        mClient.createClass(linkClass());
        // Slots 4 and 5 are filled below with the links once their ends exist.
        CIMInstance[] all = { instance("Test_Left", "l1"), instance("Test_Right", "r1"), instance("Test_Right", "r2"),
                instance("Test_Right", "r3"), null, null };
        // createInstance must return exactly the path built here, so the key survives the round
        // trip.
        for (int i = 0; i < 4; i++) {
            assertEquals(all[i].getObjectPath(), mClient.createInstance(all[i]));
        }
        for (int i = 4; i < 6; i++) {
            // Link i points at all[i - 3]: i = 4 gives r1 (all[1]) and i = 5 gives r2 (all[2]); r3
            // gets no link.
            CIMProperty<?> right = new CIMProperty<>("Right", new CIMDataType("Test_Right"), all[i - 3].getObjectPath(), true, false, null);
            // The path's only key is Right, while the instance also carries Left, which points at
            // l1.
            all[i] = new CIMInstance(path("Test_Link", new CIMProperty<?>[] { right }),
                    new CIMProperty<?>[] { new CIMProperty<>("Left", new CIMDataType("Test_Left"), all[0].getObjectPath()), right });
            assertEquals(all[i].getObjectPath(), mClient.createInstance(all[i]));
        }
        return all;
    }

    /** The instances of an Open* response and of the pulls that follow it until the end. */
    private List<Object> pullAll(EnumerateResponse<CIMInstance> aOpen, boolean aWithPath) throws WBEMException {
        // The open call's own page counts too, before any pull.
        List<Object> all = list(aOpen.getResponses());
        // The update clause runs after the body, so each pulled page is added once it arrives, and
        // the loop ends when a page reports isEnd; an open page that is already the end adds no
        // pull at all.
        for (EnumerateResponse<CIMInstance> page = aOpen; !page.isEnd(); all.addAll(list(page.getResponses()))) {
            // aWithPath picks the pull that matches the open call; c7 passes true after
            // enumerateInstances and references, and false after associators and
            // execQueryInstances.
            page = aWithPath ? mClient.getInstancesWithPath(path(null, null), page.getContext(), ONE)
                    : mClient.getInstances(path(null, null), page.getContext(), ONE);
        }
        return all;
    }

    @Test
    void c1InitializeAuthenticatesLocalizesAndReinitializes() throws Exception {
        // This server demands the user:secret login; it is stopped in finally.
        CIMServer secured = new CIMServer(0, "user:secret");
        CIMObjectPath at = new CIMObjectPath("http", "localhost", String.valueOf(secured.getPort()), NAMESPACE, null, null);
        // Two locales, to check that the Accept-Language header lists both in order.
        Locale[] locales = { Locale.GERMANY, Locale.FRENCH };
        CIMXMLHTTPClient client = new CIMXMLHTTPClient();
        CIMXMLHTTPClient fresh = new CIMXMLHTTPClient();
        CIMXMLHTTPClient wrong = new CIMXMLHTTPClient();
        try {
            client.initialize(at, subject("secret"), locales);
            // No qualifier types exist, so an empty result shows that the request got through and
            // was accepted.
            assertFalse(client.enumerateQualifierTypes(at).hasNext());
            // Basic authentication carries the Base64 of user:secret encoded as UTF-8.
            assertEquals(List.of("Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8))),
                    secured.getLastRequestHeaders().get("Authorization"));
            // Locale.GERMANY becomes de-DE, and Locale.FRENCH, which has no country, becomes fr.
            assertEquals(List.of("de-DE, fr"), secured.getLastRequestHeaders().get("Accept-Language"));

            // A second initialize on a live client fails with CIM_ERR_FAILED and the bundle's
            // message; close frees the client for a new initialize, this time without locales.
            fails(CIM_ERR_FAILED, ResourceBundle.getBundle(CIMXMLHTTPClient.class.getName()).getString("ALREADY_INITIALIZED"),
                    () -> client.initialize(at, subject("secret"), locales));
            client.close();
            client.initialize(at, subject("secret"), null);
            assertFalse(client.enumerateQualifierTypes(at).hasNext());

            // A path without scheme is refused and leaves the client free to initialize.
            assertThrows(IllegalArgumentException.class,
                    () -> fresh.initialize(new CIMObjectPath(null, "localhost", at.getPort(), NAMESPACE, null, null), subject("secret"), null));
            fresh.initialize(at, subject("secret"), null);
            assertFalse(fresh.enumerateQualifierTypes(at).hasNext());

            // initialize accepts a wrong password; the refusal shows only on the first request, as
            // a WBEMException whose message contains the HTTP status 401.
            wrong.initialize(at, subject("wrong"), null);
            WBEMException denied = assertThrows(WBEMException.class, () -> wrong.enumerateQualifierTypes(at));
            assertTrue(denied.getMessage().contains("401"), denied.getMessage());
        } finally {
            // Every client is closed and the server stopped, whatever point the test reached.
            client.close();
            fresh.close();
            wrong.close();
            secured.stop();
        }
    }

    @Test
    void c2ClassesRoundTrip() throws Exception {
        // Declares Key, with PROPERTY and REFERENCE scope, before any class here uses it.
        mClient.createQualifierType(new CIMQualifierType<>(path("Key", null), BOOLEAN_T, false,
                CIMScope.PROPERTY | CIMScope.REFERENCE, CIMFlavor.DISABLEOVERRIDE));
        CIMDataType baseRef = new CIMDataType("Test_Base");
        // Run covers each parameter form: a qualified string, a uint16 array of size 3, a
        // reference and a reference array.
        CIMMethod<?> run = new CIMMethod<>("Run", UINT32_T,
                new CIMQualifier<?>[] { new CIMQualifier<>("Description", STRING_T, "runs", 0) },
                new CIMParameter<?>[] {
                        new CIMParameter<>("Text", STRING_T, new CIMQualifier<?>[] { new CIMQualifier<>("In", BOOLEAN_T, true, 0) }),
                        new CIMParameter<>("Sizes", new CIMDataType(UINT16, 3), null),
                        new CIMParameter<>("Peer", baseRef, null),
                        new CIMParameter<>("Peers", new CIMDataType("Test_Base", 0), null) },
                false, null);
        // keyed only supplies Id first and the other features; its parts are copied into base
        // because keyed adds no methods.
        CIMClass fields = keyed("Test_Base",
                new CIMQualifier<?>[] { new CIMQualifier<>("Tags", STRING_ARRAY_T, new String[] { "x", "y" }, CIMFlavor.RESTRICTED) },
                new CIMClassProperty<>("Counts", UINT32_ARRAY_T, new UnsignedInteger32[] { ONE, new UnsignedInteger32(2) }, null, false, false, null),
                new CIMClassProperty<>("Peer", baseRef, new CIMObjectPath(null, null, null, NAMESPACE, "Test_Base", null), null, false, false, null));
        CIMClass base = new CIMClass(fields.getObjectPath(), null, fields.getQualifiers(), fields.getProperties(), new CIMMethod<?>[] { run });
        CIMObjectPath basePath = base.getObjectPath();
        mClient.createClass(base);
        // With LocalOnly and qualifiers both requested, the class comes back equal to what was
        // sent, method included.
        assertEquals(base, mClient.getClass(basePath, true, true));
        // A third argument of false strips the qualifiers from the class and from each property.
        assertNoQualifiers(mClient.getClass(basePath, true, false));

        // A subclass: LocalOnly keeps its own features, else the inherited ones come marked; DeepInheritance.
        CIMClass sub = new CIMClass(path("Test_Sub", null), "Test_Base", null,
                new CIMClassProperty<?>[] { new CIMClassProperty<>("Extra", STRING_T, "e", null, false, false, null) }, null);
        CIMClass subSub = new CIMClass(path("Test_SubSub", null), "Test_Sub", null, null, null);
        mClient.createClass(sub);
        mClient.createClass(subSub);
        assertEquals(sub, mClient.getClass(sub.getObjectPath(), true, true));
        // With LocalOnly false, the inherited Id, Counts and Peer join Extra, four properties in
        // all, and the inherited ones come marked as propagated with Test_Base as their class
        // origin.
        CIMClass full = mClient.getClass(sub.getObjectPath(), false, true);
        assertEquals(new CIMClassProperty<>("Id", STRING_T, null, new CIMQualifier<?>[] { KEY }, true, true, "Test_Base"),
                full.getProperty("Id"));
        assertEquals(4, full.getProperties().length);
        // A second argument of false lists only the direct subclass; true adds Test_SubSub as
        // well.
        assertEquals(List.of(sub), list(mClient.enumerateClasses(basePath, false, true, true)));
        assertEquals(List.of(sub, subSub), list(mClient.enumerateClasses(basePath, true, true, true)));

        // The replacement keeps Id, drops Counts, Peer and the method, and adds Note; reading it
        // back equal shows that modifyClass replaced the whole definition.
        CIMClass modified = new CIMClass(basePath, null, null, new CIMClassProperty<?>[] { fields.getProperties()[0],
                new CIMClassProperty<>("Note", STRING_T, "n", null, false, false, null) }, null);
        mClient.modifyClass(modified);
        assertEquals(modified, mClient.getClass(basePath, true, true));
        // The deletion succeeds while Test_Sub and Test_SubSub still derive from the class.
        mClient.deleteClass(basePath);
        fails(CIM_ERR_NOT_FOUND, null, () -> mClient.getClass(basePath, true, true));
    }

    @Test
    void c3InstancesRoundTripEveryType() throws Exception {
        // One property per CIM type, at the edges of its range where it has one: unsigned values
        // at their maximum and signed values at their minimum, plus an absolute and an interval
        // datetime, a string array with a null element, a reference and an embedded instance.
        CIMProperty<?>[] values = {
                new CIMProperty<>("U8", UINT8_T, new UnsignedInteger8((short) 255)),
                new CIMProperty<>("U16", UINT16_T, new UnsignedInteger16(65535)),
                new CIMProperty<>("U32", UINT32_T, new UnsignedInteger32(4294967295L)),
                new CIMProperty<>("U64", UINT64_T, new UnsignedInteger64(UnsignedInteger64.MAX_VALUE)),
                new CIMProperty<>("S8", SINT8_T, Byte.MIN_VALUE),
                new CIMProperty<>("S16", SINT16_T, Short.MIN_VALUE),
                new CIMProperty<>("S32", SINT32_T, Integer.MIN_VALUE),
                new CIMProperty<>("S64", SINT64_T, Long.MIN_VALUE),
                new CIMProperty<>("R32", REAL32_T, 1.5f),
                new CIMProperty<>("R64", REAL64_T, -2.25e-10),
                new CIMProperty<>("B", BOOLEAN_T, true),
                new CIMProperty<>("C", CHAR16_T, 'z'),
                new CIMProperty<>("DA", DATETIME_T, new CIMDateTimeAbsolute("20240229123456.123456+060")),
                new CIMProperty<>("DI", DATETIME_T, new CIMDateTimeInterval("00000001020304.000005:000")),
                new CIMProperty<>("S", STRING_T, "text <&>"),
                new CIMProperty<>("SA", STRING_ARRAY_T, new String[] { "a", null, "c" }),
                new CIMProperty<>("UA", UINT16_ARRAY_T, new UnsignedInteger16[] { new UnsignedInteger16(1), new UnsignedInteger16(2) }),
                new CIMProperty<>("Ref", new CIMDataType("Test_All"), instance("Test_All", "other").getObjectPath()),
                new CIMProperty<>("Emb", OBJECT_T, EMBEDDED) };
        // The class properties mirror the values by name and type with no defaults, so every value
        // has to travel in the instance itself.
        mClient.createClass(keyed("Test_All", null, Arrays.stream(values)
                .map(aValue -> new CIMClassProperty<>(aValue.getName(), aValue.getDataType(), null, null, false, false, null))
                .toArray(CIMClassProperty<?>[]::new)));
        // A subclass with no features of its own, which enumerateInstances must include.
        mClient.createClass(new CIMClass(path("Test_AllSub", null), "Test_All", null, null, null));

        CIMInstance sent = instance("Test_All", "a1", values);
        CIMObjectPath a1 = sent.getObjectPath();
        assertEquals(a1, mClient.createInstance(sent));
        // A null property list returns every property, and the equality covers every value and its
        // type.
        assertEquals(sent, mClient.getInstance(a1, null));
        // Asked for S and then U32, the properties come back as U32 and then S, in the instance's
        // own order.
        assertEquals(List.of("U32", "S"), Arrays.stream(mClient.getInstance(a1, new String[] { "S", "U32" }).getProperties())
                .map(CIMProperty::getName).toList());

        // values[2] is U32, so this instance carries only Id and U32.
        CIMInstance sub = instance("Test_AllSub", "b2", values[2]);
        assertEquals(sub.getObjectPath(), mClient.createInstance(sub));
        // Enumerating Test_All includes the Test_AllSub instance, after a1.
        assertEquals(List.of(sent, sub), list(mClient.enumerateInstances(path("Test_All", null), null)));

        // The property list {U32} limits the change to U32; the S value sent is ignored, as the
        // next lines check.
        mClient.modifyInstance(instance("Test_All", "a1", new CIMProperty<>("U32", UINT32_T, ONE),
                new CIMProperty<>("S", STRING_T, "not taken")), new String[] { "U32" });
        CIMInstance modified = mClient.getInstance(a1, null);
        assertEquals(ONE, modified.getPropertyValue("U32"));
        assertEquals("text <&>", modified.getPropertyValue("S"));

        mClient.deleteInstance(a1);
        // After the deletion, the same path gives CIM_ERR_NOT_FOUND.
        fails(CIM_ERR_NOT_FOUND, null, () -> mClient.getInstance(a1, null));
    }

    @Test
    void c4QualifierTypesRoundTrip() throws Exception {
        CIMObjectPath tagsPath = path("Tags", null);
        // An array type, a default value, two scopes and two flavors, the scopes and flavors each
        // combined by bitwise or; all of them must survive the round trip.
        CIMQualifierType<String[]> tags = new CIMQualifierType<>(tagsPath, STRING_ARRAY_T, new String[] { "a", "b" },
                CIMScope.CLASS | CIMScope.PROPERTY, CIMFlavor.DISABLEOVERRIDE | CIMFlavor.TRANSLATE);
        mClient.createQualifierType(tags);
        assertEquals(tags, mClient.getQualifierType(tagsPath));

        // Every part changes: a string array of size 2, another default, five other scopes and the
        // RESTRICTED flavor.
        CIMQualifierType<String[]> changed = new CIMQualifierType<>(tagsPath, new CIMDataType(STRING, 2), new String[] { "c", "d" },
                CIMScope.ASSOCIATION | CIMScope.INDICATION | CIMScope.REFERENCE | CIMScope.METHOD | CIMScope.PARAMETER, CIMFlavor.RESTRICTED);
        mClient.modifyQualifierType(changed);
        assertEquals(changed, mClient.getQualifierType(tagsPath));
        // Tags is the only qualifier type this test declares, so the enumeration holds exactly it.
        assertEquals(List.of(changed), list(mClient.enumerateQualifierTypes(path(null, null))));

        mClient.deleteQualifierType(tagsPath);
        fails(CIM_ERR_NOT_FOUND, null, () -> mClient.getQualifierType(tagsPath));
    }

    @Test
    void c5AssociationsFilterAndHonourIncludeQualifiers() throws Exception {
        CIMInstance[] a = associations();
        CIMObjectPath l1 = a[0].getObjectPath();
        // From l1 through Test_Link, with l1 in the Left role and results of class Test_Right in
        // the Right role, the answer is r1 and r2, not the unlinked r3.
        assertEquals(List.of(a[1], a[2]), list(mClient.associatorInstances(l1, "Test_Link", "Test_Right", "Left", "Right", null)));
        // l1 only appears in the Left role, so asking with Role Right finds nothing.
        assertEquals(List.of(), list(mClient.associatorInstances(l1, null, null, "Right", null, null)));
        // Both links name l1 as Left, so both come back.
        assertEquals(List.of(a[4], a[5]), list(mClient.referenceInstances(l1, "Test_Link", "Left", null)));
        // Only k2 refers to r2, through its Right reference.
        assertEquals(List.of(a[5]), list(mClient.referenceInstances(a[2].getObjectPath(), null, "Right", null)));
        // Test_Left is not an association class, so no references match.
        assertEquals(List.of(), list(mClient.referenceInstances(l1, "Test_Left", null, null)));

        CIMObjectPath left = path("Test_Left", null);
        // A class path yields class results; with qualifiers included, the result equals
        // rightClass(), Description and all.
        assertEquals(List.of(rightClass()), list(mClient.associatorClasses(left, "Test_Link", "Test_Right", "Left", "Right", true)));
        assertEquals(List.of(linkClass()), list(mClient.referenceClasses(left, "Test_Link", "Left", true)));
        // An instance path asks for classes too; without qualifiers the classes carry none.
        assertEquals(List.of(rightClass()), list(mClient.associatorClasses(l1, null, null, null, null, true)));
        List<Object> bare = list(mClient.associatorClasses(l1, null, null, null, null, false));
        bare.addAll(list(mClient.referenceClasses(left, null, null, false)));
        // One associator class and one reference class: Test_Right and Test_Link.
        assertEquals(2, bare.size());
        bare.forEach(CIMXMLHTTPClientTest::assertNoQualifiers);
    }

    @Test
    void c6QuerySelectsTheMatchingInstance() throws Exception {
        CIMInstance[] a = associations();
        // The WHERE clause keeps only r2 of the three Test_Right instances.
        assertEquals(List.of(a[2]), list(mClient.execQuery(path(null, null), "SELECT * FROM Test_Right WHERE Id = 'r2'", "WQL")));
    }

    @Test
    void c7PulledEnumerationsDeliverEverything() throws Exception {
        CIMInstance[] a = associations();
        CIMObjectPath l1 = a[0].getObjectPath();
        // Each call opens with MaxObjectCount ONE, and pullAll fetches the rest page by page, in
        // creation order.
        assertEquals(List.of(a[1], a[2], a[3]),
                pullAll(mClient.enumerateInstances(path("Test_Right", null), null, null, null, null, false, ONE), true));
        assertEquals(List.of(a[4], a[5]), pullAll(mClient.references(l1, "Test_Link", "Left", null, null, null, null, false, ONE), true));
        // These are pulled without paths, so only the Id values are compared.
        assertEquals(List.of("r1", "r2"), ids(pullAll(mClient.associators(l1, "Test_Link", "Test_Right", "Left", "Right", null,
                null, null, null, false, ONE), false)));
        // Query results are also pulled without paths; all three Test_Right instances match.
        assertEquals(List.of("r1", "r2", "r3"), ids(pullAll(mClient.execQueryInstances(path(null, null), "SELECT * FROM Test_Right", "WQL",
                false, null, false, ONE, null), false)));

        // MaxObjectCount limits a page; closeEnumeration ends its context early.
        EnumerateResponse<CIMInstance> closed = mClient.enumerateInstances(path("Test_Right", null), null, null, null, null, false, ONE);
        // With three Test_Right instances and a page of one, the open page holds only r1 and is
        // not the end.
        assertEquals(List.of(a[1]), list(closed.getResponses()));
        assertFalse(closed.isEnd());
        mClient.closeEnumeration(path(null, null), closed.getContext());
        fails(CIM_ERR_INVALID_ENUMERATION_CONTEXT, null,
                () -> mClient.getInstancesWithPath(path(null, null), closed.getContext(), ONE));
    }

    @Test
    void c8InvokeMethodEchoesTypedArguments() throws Exception {
        CIMObjectPath target = path("Test_M", null);
        // Test_M declares Echo as returning uint32 with no parameters; the call below still passes
        // four arguments.
        mClient.createClass(new CIMClass(target, null, null, null,
                new CIMMethod<?>[] { new CIMMethod<>("Echo", UINT32_T, null, null, false, null) }));
        // One argument each of a scalar, an array, a reference and an embedded instance.
        CIMArgument<?>[] in = {
                new CIMArgument<>("Count", UINT32_T, new UnsignedInteger32(42)),
                new CIMArgument<>("Names", STRING_ARRAY_T, new String[] { "a", "b" }),
                new CIMArgument<>("Peer", new CIMDataType("Test_M"), instance("Test_M", "m1").getObjectPath()),
                new CIMArgument<>("Item", OBJECT_T, EMBEDDED) };
        // The client fills out in place, so it needs one slot per expected output argument.
        CIMArgument<?>[] out = new CIMArgument<?>[in.length];
        // Echo returns the number of arguments it received, four here, and out must then hold each
        // one unchanged and in the same order.
        assertEquals(new UnsignedInteger32(in.length), mClient.invokeMethod(target, "Echo", in, out));
        assertArrayEquals(in, out);
    }

    @Test
    void c9ErrorsCarryTheServerCodeOrTheBundleMessage() throws Exception {
        // The server's ERROR, from an intrinsic and from an extrinsic call.
        fails(CIM_ERR_NOT_FOUND, "instance not found", () -> mClient.getInstance(instance("Test_None", "x").getObjectPath(), null));
        mClient.createClass(keyed("Test_E", null));
        // An extrinsic call to an undeclared method carries the server's code and text as well.
        fails(CIM_ERR_METHOD_NOT_FOUND, "class Test_E has no method Nope",
                () -> mClient.invokeMethod(path("Test_E", null), "Nope", null, null));

        // A null path or name, refused before any request.
        ResourceBundle bundle = ResourceBundle.getBundle(CIMXMLHTTPClient.class.getName());
        // A null path is refused with CIM_ERR_INVALID_PARAMETER and the ERROR_CCN_NULL message.
        fails(CIM_ERR_INVALID_PARAMETER, bundle.getString("ERROR_CCN_NULL"), () -> mClient.getClass(null, true, true));
        // A namespace path has no qualifier type name, so getQualifierType refuses it with
        // ERROR_CTN_NULL.
        fails(CIM_ERR_INVALID_PARAMETER, bundle.getString("ERROR_CTN_NULL"), () -> mClient.getQualifierType(path(null, null)));
    }
}
