/*
 * CIMServer: a stand-in for a CIM server (a CIMOM), used by the tests and the example because no
 * real CIM server can be installed here. It is not a product and implements only what they need.
 *
 * It answers CIM-XML operations (DSP0200 / DSP0201) posted to http://127.0.0.1:<port>/cimom from an
 * in-memory repository that keeps, per namespace, the qualifier declarations, classes and instances
 * as the DOM elements they were sent. Plain JDK only; it does not use the project's classes.
 *
 *     java stubs/cimom/CIMServer.java [port (5988)] [user:password]
 */
package cimom;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** A small in-memory CIM-XML server over HTTP, for tests and examples. */
public class CIMServer
{
    // DSP0200 status codes used here
    private static final int FAILED = 1;
    private static final int INVALID_PARAMETER = 4;
    private static final int INVALID_CLASS = 5;
    private static final int NOT_FOUND = 6;
    private static final int NOT_SUPPORTED = 7;
    private static final int INVALID_SUPERCLASS = 10;
    private static final int ALREADY_EXISTS = 11;
    private static final int QUERY_LANGUAGE_NOT_SUPPORTED = 14;
    private static final int INVALID_QUERY = 15;
    private static final int METHOD_NOT_FOUND = 17;
    private static final int INVALID_ENUMERATION_CONTEXT = 21;
    private static final int FILTERED_ENUMERATION_NOT_SUPPORTED = 25;

    /** The WQL subset: SELECT * FROM class [WHERE property = 'string' | number | TRUE | FALSE]. */
    private static final Pattern QUERY = Pattern.compile(
            "\\s*SELECT\\s+\\*\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(\\w+)\\s*=\\s*('[^']*'|[-+]?\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?|TRUE|FALSE))?\\s*",
            Pattern.CASE_INSENSITIVE);

    /** The contents of one namespace; keys are lower-cased names. */
    private static final class Namespace
    {
        private final Map<String, Element> mQualifiers = new LinkedHashMap<>();
        private final Map<String, Element> mClasses = new LinkedHashMap<>();
        /** VALUE.NAMEDINSTANCE elements: the INSTANCENAME built at creation and the INSTANCE as sent */
        private final List<Element> mInstances = new ArrayList<>();
    }

    /** A CIM error, answered as an ERROR element. */
    private static final class Failure extends Exception
    {
        private static final long serialVersionUID = 1L;
        private final int mCode;

        private Failure(int aCode, String aDescription)
        {
            super(aDescription);
            mCode = aCode;
        }
    }

    /** One operation call: its parameters, its namespace and the document the answer is built in. */
    private static final class Request
    {
        private final Document mDoc;
        private final Namespace mNamespace;
        private final String mNamespaceName;
        private final String mHost;
        private final Map<String, Element> mParams = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        private Request(Document aDoc, Element aCall, Namespace aNamespace, String aNamespaceName, String aHost)
        {
            mDoc = aDoc;
            mNamespace = aNamespace;
            mNamespaceName = aNamespaceName;
            mHost = aHost;
            for (Element param : children(aCall, "IPARAMVALUE"))
            {
                mParams.put(name(param), param);
            }
        }

        /** The VALUE text of a parameter, null when absent. */
        private String value(String aName)
        {
            Element value = child(mParams.get(aName), "VALUE");
            return null == value ? null : value.getTextContent();
        }

        private boolean flag(String aName, boolean aDefault)
        {
            String value = value(aName);
            return null == value ? aDefault : "true".equalsIgnoreCase(value.trim());
        }

        /** The NAME of a parameter's CLASSNAME (ClassName, AssocClass, ResultClass), null when absent. */
        private String className(String aName)
        {
            Element name = child(mParams.get(aName), "CLASSNAME");
            return null == name ? null : name(name);
        }

        /** The element of a mandatory parameter. */
        private Element object(String aName, String aTag) throws Failure
        {
            return need(child(mParams.get(aName), aTag), INVALID_PARAMETER, "parameter " + aName + " needs a " + aTag);
        }

        /** The PropertyList names, null when absent (all properties). */
        private List<String> propertyList()
        {
            Element array = child(mParams.get("PropertyList"), "VALUE.ARRAY");
            return null == array ? null : children(array, "VALUE").stream().map(aValue -> aValue.getTextContent().trim()).toList();
        }

        private int maxObjectCount()
        {
            String value = value("MaxObjectCount");
            return null == value || value.isBlank() ? 0 : Integer.parseInt(value.trim());
        }

        private Element element(String aTag)
        {
            return mDoc.createElement(aTag);
        }

        private Element copy(Element aElement)
        {
            return (Element) mDoc.importNode(aElement, true);
        }
    }

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    /** "user:password", or null when no authentication is asked */
    private final String mCredentials;
    private final DocumentBuilder mBuilder;
    private final Transformer mTransformer;
    /** The owner document of every element kept in the repository */
    private final Document mStore;
    /** Namespaces by lower-cased name; also the lock of all request handling */
    private final Map<String, Namespace> mRepository = new HashMap<>();
    /** The results still to deliver, as VALUE.INSTANCEWITHPATH elements, per enumeration context */
    private final Map<String, List<Element>> mContexts = new HashMap<>();
    private int mContextCount;
    private volatile Map<String, List<String>> mLastRequestHeaders = Collections.emptyMap();

    /**
     * Binds 127.0.0.1:aPort and starts serving.
     *
     * @param aPort        the port, 0 for any free one
     * @param aCredentials "user:password" required as HTTP Basic authentication, or null for none
     */
    public CIMServer(int aPort, String aCredentials) throws IOException
    {
        mCredentials = aCredentials;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setExpandEntityReferences(false);
            mBuilder = factory.newDocumentBuilder();
            mBuilder.setErrorHandler(new DefaultHandler()); // fatal errors throw, nothing is printed
            mTransformer = TransformerFactory.newInstance().newTransformer();
        }
        catch (ParserConfigurationException | TransformerException e)
        {
            throw new IOException(e);
        }
        mTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        mTransformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        mStore = mBuilder.newDocument();
        mExecutor = Executors.newCachedThreadPool(aTask ->
        {
            Thread thread = new Thread(aTask, "cimom");
            thread.setDaemon(true);
            return thread;
        });
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), aPort), 0);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/cimom", this::handle);
        mServer.start();
    }

    public int getPort()
    {
        return mServer.getAddress().getPort();
    }

    public void stop()
    {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The headers of the last request received (names compare case-insensitively); empty before any. */
    public Map<String, List<String>> getLastRequestHeaders()
    {
        return mLastRequestHeaders;
    }

    public static void main(String[] aArgs) throws IOException
    {
        int port = aArgs.length > 0 ? Integer.parseInt(aArgs[0]) : 5988;
        String credentials = aArgs.length > 1 ? aArgs[1] : null;
        CIMServer server = new CIMServer(port, credentials);
        System.out.println("CIM server stand-in listening on http://127.0.0.1:" + server.getPort() + "/cimom"
                + (null == credentials ? "" : " (Basic authentication)"));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange aExchange) throws IOException
    {
        try
        {
            Headers request = aExchange.getRequestHeaders();
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            request.forEach((aName, aValues) -> headers.put(aName, List.copyOf(aValues)));
            mLastRequestHeaders = Collections.unmodifiableMap(headers);

            if (!"/cimom".equals(aExchange.getRequestURI().getPath()) || !"POST".equals(aExchange.getRequestMethod()))
            {
                aExchange.getResponseHeaders().set("Allow", "POST");
                aExchange.sendResponseHeaders("/cimom".equals(aExchange.getRequestURI().getPath()) ? 405 : 404, -1);
            }
            else if (!authorized(request.getFirst("Authorization")))
            {
                aExchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cimom\"");
                aExchange.sendResponseHeaders(401, -1);
            }
            else
            {
                String host = request.getFirst("Host");
                byte[] body = aExchange.getRequestBody().readAllBytes();
                byte[] answer = "MethodCall".equals(request.getFirst("CIMOperation"))
                        ? answer(body, null == host ? "127.0.0.1:" + getPort() : host) : null;
                if (null == answer)
                {
                    aExchange.getResponseHeaders().set("CIMError", "request-not-valid");
                    aExchange.sendResponseHeaders(400, -1);
                }
                else
                {
                    aExchange.getResponseHeaders().set("Content-Type", "application/xml; charset=\"utf-8\"");
                    aExchange.getResponseHeaders().set("CIMOperation", "MethodResponse");
                    aExchange.sendResponseHeaders(200, answer.length);
                    aExchange.getResponseBody().write(answer);
                }
            }
        }
        finally
        {
            aExchange.close();
        }
    }

    private boolean authorized(String aAuthorization)
    {
        if (null == mCredentials)
        {
            return true;
        }
        if (null == aAuthorization || !aAuthorization.regionMatches(true, 0, "Basic ", 0, 6))
        {
            return false;
        }
        try
        {
            byte[] decoded = Base64.getDecoder().decode(aAuthorization.substring(6).trim());
            return mCredentials.equals(new String(decoded, StandardCharsets.UTF_8));
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    /** The response document for a request body, or null when it is not a CIM-XML operation request. */
    private byte[] answer(byte[] aBody, String aHost)
    {
        synchronized (mRepository)
        {
            Document request;
            try
            {
                request = mBuilder.parse(new ByteArrayInputStream(aBody));
            }
            catch (SAXException | IOException e)
            {
                return null;
            }
            Element cim = request.getDocumentElement();
            tidy(cim);
            Element message = child(cim, "MESSAGE");
            Element call = child(child(message, "SIMPLEREQ"), null);
            boolean intrinsic = null != call && "IMETHODCALL".equals(call.getTagName());
            if (!"CIM".equals(cim.getTagName()) || null == call || !intrinsic && !"METHODCALL".equals(call.getTagName()))
            {
                return null;
            }

            Document out = mBuilder.newDocument();
            Element root = (Element) out.appendChild(out.createElement("CIM"));
            root.setAttribute("CIMVERSION", "2.0");
            root.setAttribute("DTDVERSION", "2.0");
            Element reply = append(root, "MESSAGE");
            reply.setAttribute("ID", message.getAttribute("ID"));
            reply.setAttribute("PROTOCOLVERSION", "1.0");
            reply = append(append(reply, "SIMPLERSP"), intrinsic ? "IMETHODRESPONSE" : "METHODRESPONSE");
            reply.setAttribute("NAME", name(call));
            try
            {
                Element path = intrinsic ? call : child(call, "LOCALINSTANCEPATH");
                path = null != path ? path : child(call, "LOCALCLASSPATH");
                String namespace = String.join("/",
                        children(child(path, "LOCALNAMESPACEPATH"), "NAMESPACE").stream().map(CIMServer::name).toList());
                Request req = new Request(out, call, mRepository.computeIfAbsent(lower(namespace), aKey -> new Namespace()),
                        namespace, aHost);
                for (Element element : intrinsic ? intrinsic(req, name(call)) : extrinsic(req, call))
                {
                    reply.appendChild(element);
                }
            }
            catch (Failure | RuntimeException e)
            {
                Element error = append(reply, "ERROR");
                error.setAttribute("CODE", String.valueOf(e instanceof Failure ? ((Failure) e).mCode : FAILED));
                error.setAttribute("DESCRIPTION", e instanceof Failure ? e.getMessage() : String.valueOf(e));
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bytes.writeBytes("<?xml version=\"1.0\" encoding=\"utf-8\"?>".getBytes(StandardCharsets.UTF_8));
            try
            {
                mTransformer.transform(new DOMSource(out), new StreamResult(bytes));
            }
            catch (TransformerException e)
            {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }
    }

    // ---------------------------------------------------------------- operations

    /** The content of the IMETHODRESPONSE: IRETURNVALUE and PARAMVALUEs, nothing for operations without result. */
    private List<Element> intrinsic(Request aReq, String aOperation) throws Failure
    {
        Namespace ns = aReq.mNamespace;
        return switch (aOperation)
        {
            case "SetQualifier" -> {
                Element declaration = store(aReq.object("QualifierDeclaration", "QUALIFIER.DECLARATION"));
                ns.mQualifiers.put(lower(name(declaration)), declaration);
                yield List.of();
            }
            case "GetQualifier" -> result(aReq, List.of(aReq.copy(
                    need(ns.mQualifiers.get(lower(aReq.value("QualifierName"))), NOT_FOUND, "qualifier " + aReq.value("QualifierName")))));
            case "EnumerateQualifiers" -> result(aReq, ns.mQualifiers.values().stream().map(aReq::copy).toList());
            case "DeleteQualifier" -> {
                need(ns.mQualifiers.remove(lower(aReq.value("QualifierName"))), NOT_FOUND, "qualifier " + aReq.value("QualifierName"));
                yield List.of();
            }
            case "CreateClass" -> createClass(aReq, aReq.object("NewClass", "CLASS"), false);
            case "ModifyClass" -> createClass(aReq, aReq.object("ModifiedClass", "CLASS"), true);
            case "GetClass" -> result(aReq, List.of(shape(aReq,
                    need(findClass(ns, aReq.className("ClassName")), NOT_FOUND, "class " + aReq.className("ClassName")), true)));
            case "EnumerateClasses" -> enumerateClasses(aReq);
            case "DeleteClass" -> deleteClass(aReq);
            case "CreateInstance" -> createInstance(aReq);
            case "GetInstance" -> result(aReq, List.of(shape(aReq,
                    child(need(findInstance(ns, aReq.object("InstanceName", "INSTANCENAME")), NOT_FOUND, "instance"), "INSTANCE"), false)));
            case "EnumerateInstances" -> {
                List<Element> named = new ArrayList<>();
                for (Element instance : instancesOf(ns, existingClass(aReq, "ClassName")))
                {
                    Element copy = aReq.element("VALUE.NAMEDINSTANCE");
                    copy.appendChild(aReq.copy(child(instance, "INSTANCENAME")));
                    copy.appendChild(shape(aReq, child(instance, "INSTANCE"), false));
                    named.add(copy);
                }
                yield result(aReq, named);
            }
            case "ModifyInstance" -> modifyInstance(aReq);
            case "DeleteInstance" -> {
                ns.mInstances.remove(need(findInstance(ns, aReq.object("InstanceName", "INSTANCENAME")), NOT_FOUND, "instance"));
                yield List.of();
            }
            case "Associators", "References" -> {
                Element param = aReq.mParams.get("ObjectName");
                Element object = null != child(param, "INSTANCENAME") ? child(param, "INSTANCENAME") : child(param, "CLASSNAME");
                need(object, INVALID_PARAMETER, "ObjectName needs a CLASSNAME or INSTANCENAME");
                yield result(aReq, withPaths(aReq, related(aReq, object, "References".equals(aOperation)), "VALUE.OBJECTWITHPATH"));
            }
            case "ExecQuery" -> result(aReq,
                    withPaths(aReq, query(aReq, aReq.value("QueryLanguage"), aReq.value("Query")), "VALUE.OBJECTWITHPATH"));
            case "OpenEnumerateInstances" -> open(unfiltered(aReq), instancesOf(ns, existingClass(aReq, "ClassName")), true);
            case "OpenAssociatorInstances", "OpenReferenceInstances" -> open(unfiltered(aReq),
                    related(aReq, aReq.object("InstanceName", "INSTANCENAME"), "OpenReferenceInstances".equals(aOperation)), true);
            case "OpenQueryInstances" -> open(aReq,
                    query(aReq, aReq.value("FilterQueryLanguage"), aReq.value("FilterQuery")), false);
            case "PullInstancesWithPath", "PullInstances" -> {
                String context = aReq.value("EnumerationContext");
                List<Element> rest = need(null == context ? null : mContexts.get(context),
                        INVALID_ENUMERATION_CONTEXT, "no enumeration context " + context);
                yield page(aReq, rest, context, "PullInstancesWithPath".equals(aOperation));
            }
            case "CloseEnumeration" -> {
                String context = aReq.value("EnumerationContext");
                need(null == context ? null : mContexts.remove(context), INVALID_ENUMERATION_CONTEXT, "no enumeration context " + context);
                yield List.of();
            }
            // Intrinsic operations missing from this switch, such as EnumerateInstanceNames,
            // EnumerateClassNames, AssociatorNames, ReferenceNames, GetProperty and SetProperty,
            // fail here with NOT_SUPPORTED. A real CIM server answers them, since the CIM-XML
            // protocol defines them.
            default -> throw new Failure(NOT_SUPPORTED, "operation not supported: " + aOperation);
        };
    }

    /** CreateClass / ModifyClass: stores the class plus the superclass's features it does not declare. */
    private List<Element> createClass(Request aReq, Element aClass, boolean aModify) throws Failure
    {
        Namespace ns = aReq.mNamespace;
        if ((null != findClass(ns, name(aClass))) != aModify)
        {
            throw new Failure(aModify ? NOT_FOUND : ALREADY_EXISTS, "class " + name(aClass) + (aModify ? " not found" : " exists"));
        }
        Element stored = store(aClass);
        String superName = stored.getAttribute("SUPERCLASS");
        if (!superName.isEmpty())
        {
            Element superClass = need(findClass(ns, superName), INVALID_SUPERCLASS, "no superclass " + superName);
            List<Element> head = new ArrayList<>();
            List<Element> properties = new ArrayList<>();
            List<Element> methods = new ArrayList<>();
            for (Element feature : children(superClass, null))
            {
                if (isProperty(feature) && null == property(stored, name(feature))
                        || isMethod(feature) && children(stored, "METHOD").stream().noneMatch(aOwn -> same(name(aOwn), name(feature))))
                {
                    Element inherited = (Element) feature.cloneNode(true);
                    inherited.setAttribute("PROPAGATED", "true");
                    if (inherited.getAttribute("CLASSORIGIN").isEmpty())
                    {
                        inherited.setAttribute("CLASSORIGIN", name(superClass));
                    }
                    (isMethod(feature) ? methods : properties).add(inherited);
                }
            }
            for (Element own : children(stored, null))
            {
                stored.removeChild(own);
                (isProperty(own) ? properties : isMethod(own) ? methods : head).add(own);
            }
            for (List<Element> part : List.of(head, properties, methods))
            {
                part.forEach(stored::appendChild);
            }
        }
        ns.mClasses.put(lower(name(stored)), stored);
        return List.of();
    }

    private List<Element> enumerateClasses(Request aReq) throws Failure
    {
        Namespace ns = aReq.mNamespace;
        String base = null == aReq.className("ClassName") ? null : existingClass(aReq, "ClassName");
        boolean deep = aReq.flag("DeepInheritance", false);
        List<Element> classes = new ArrayList<>();
        for (Element cls : ns.mClasses.values())
        {
            String superName = cls.getAttribute("SUPERCLASS");
            boolean match = deep
                    ? null == base || !same(name(cls), base) && isA(ns, name(cls), base)
                    : null == base ? superName.isEmpty() : same(superName, base);
            if (match)
            {
                classes.add(shape(aReq, cls, true));
            }
        }
        return result(aReq, classes);
    }

    /** DeleteClass: the class, its subclasses and all their instances. */
    private List<Element> deleteClass(Request aReq) throws Failure
    {
        Namespace ns = aReq.mNamespace;
        String base = name(need(findClass(ns, aReq.className("ClassName")), NOT_FOUND, "class " + aReq.className("ClassName")));
        List<String> doomed = ns.mClasses.values().stream().filter(aClass -> isA(ns, name(aClass), base))
                .map(aClass -> lower(name(aClass))).toList();
        ns.mInstances.removeIf(aInstance -> doomed.contains(lower(classOf(aInstance))));
        ns.mClasses.keySet().removeAll(doomed);
        return List.of();
    }

    /** CreateInstance: the INSTANCENAME is built from the class's Key properties. */
    private List<Element> createInstance(Request aReq) throws Failure
    {
        Namespace ns = aReq.mNamespace;
        Element instance = store(aReq.object("NewInstance", "INSTANCE"));
        Element cls = need(findClass(ns, instance.getAttribute("CLASSNAME")), INVALID_CLASS, "class " + instance.getAttribute("CLASSNAME"));
        Element name = mStore.createElement("INSTANCENAME");
        name.setAttribute("CLASSNAME", name(cls));
        for (Element key : children(cls, null).stream().filter(CIMServer::isKey).toList())
        {
            Element property = property(instance, name(key));
            Element value = null == property ? null
                    : child(property, "PROPERTY.REFERENCE".equals(property.getTagName()) ? "VALUE.REFERENCE" : "VALUE");
            need(value, INVALID_PARAMETER, "no value for key property " + name(key));
            Element binding = append(name, "KEYBINDING");
            binding.setAttribute("NAME", name(key));
            if ("VALUE".equals(value.getTagName()))
            {
                String type = property.getAttribute("TYPE").isEmpty() ? key.getAttribute("TYPE") : property.getAttribute("TYPE");
                type = type.isEmpty() ? "string" : type;
                Element keyValue = append(binding, "KEYVALUE");
                keyValue.setAttribute("VALUETYPE", "boolean".equals(type) ? "boolean"
                        : List.of("string", "char16", "datetime").contains(type) ? "string" : "numeric");
                keyValue.setAttribute("TYPE", type);
                keyValue.setTextContent(value.getTextContent());
            }
            else
            {
                binding.appendChild(value.cloneNode(true));
            }
        }
        if (null != findInstance(ns, name))
        {
            throw new Failure(ALREADY_EXISTS, "instance exists");
        }
        Element named = mStore.createElement("VALUE.NAMEDINSTANCE");
        named.appendChild(name);
        named.appendChild(instance);
        ns.mInstances.add(named);
        return result(aReq, List.of(aReq.copy(name)));
    }

    /** ModifyInstance: the listed properties (all when PropertyList is absent) take the sent values. */
    private List<Element> modifyInstance(Request aReq) throws Failure
    {
        Element modified = aReq.object("ModifiedInstance", "VALUE.NAMEDINSTANCE");
        Element named = need(findInstance(aReq.mNamespace, child(modified, "INSTANCENAME")), NOT_FOUND, "instance");
        Element update = store(need(child(modified, "INSTANCE"), INVALID_PARAMETER, "ModifiedInstance has no INSTANCE"));
        Element stored = child(named, "INSTANCE");
        List<String> names = aReq.propertyList();
        if (null == names)
        {
            named.replaceChild(update, stored);
            return List.of();
        }
        for (String property : names)
        {
            Element oldValue = property(stored, property);
            Element newValue = property(update, property);
            if (null != newValue)
            {
                stored.insertBefore(newValue, oldValue); // appended when there was none
            }
            if (null != oldValue)
            {
                stored.removeChild(oldValue);
            }
        }
        return List.of();
    }

    /**
     * Associators (aReferences false) or References (true) of a CLASSNAME (giving classes) or an
     * INSTANCENAME (giving stored VALUE.NAMEDINSTANCEs), filtered by AssocClass, ResultClass, Role
     * and ResultRole. Class level follows REFERENCECLASS, instance level the VALUE.REFERENCEs.
     */
    private List<Element> related(Request aReq, Element aObject, boolean aReferences)
    {
        Namespace ns = aReq.mNamespace;
        boolean classes = "CLASSNAME".equals(aObject.getTagName());
        String assocFilter = aReferences ? aReq.className("ResultClass") : aReq.className("AssocClass");
        String resultClass = aReferences ? null : aReq.className("ResultClass");
        String role = aReq.value("Role");
        String resultRole = aReq.value("ResultRole");
        List<Element> found = new ArrayList<>();
        for (Element association : classes ? ns.mClasses.values() : ns.mInstances)
        {
            if (null != assocFilter && !isA(ns, classOf(association), assocFilter))
            {
                continue;
            }
            List<Element> ends = children(classes ? association : child(association, "INSTANCE"), "PROPERTY.REFERENCE");
            for (Element end : ends)
            {
                boolean pointsAt = classes ? isA(ns, name(aObject), end.getAttribute("REFERENCECLASS"))
                        : sameName(target(child(end, "VALUE.REFERENCE")), aObject);
                if (!pointsAt || null != role && !same(name(end), role))
                {
                    continue;
                }
                if (aReferences)
                {
                    add(found, association);
                }
                for (Element other : aReferences ? List.<Element>of() : ends)
                {
                    if (other == end || null != resultRole && !same(name(other), resultRole))
                    {
                        continue;
                    }
                    Element result = classes ? findClass(ns, other.getAttribute("REFERENCECLASS"))
                            : findInstance(ns, target(child(other, "VALUE.REFERENCE")));
                    if (null != result && (null == resultClass || isA(ns, classOf(result), resultClass)))
                    {
                        add(found, result);
                    }
                }
            }
        }
        return found;
    }

    /** ExecQuery / OpenQueryInstances: the stored VALUE.NAMEDINSTANCEs selected by the WQL subset. */
    private List<Element> query(Request aReq, String aLanguage, String aQuery) throws Failure
    {
        if (null == aLanguage || !"WQL".equalsIgnoreCase(aLanguage.trim()))
        {
            throw new Failure(QUERY_LANGUAGE_NOT_SUPPORTED, "query language not supported: " + aLanguage);
        }
        Matcher matcher = QUERY.matcher(null == aQuery ? "" : aQuery);
        if (!matcher.matches())
        {
            // Only SELECT * FROM one class, with at most one equality test, is accepted. WQL as
            // real CIM servers take it also allows property lists, AND, OR and other comparison
            // operators.
            throw new Failure(INVALID_QUERY, "not SELECT * FROM <class> [WHERE <property> = <literal>]: " + aQuery);
        }
        need(findClass(aReq.mNamespace, matcher.group(1)), INVALID_CLASS, "class " + matcher.group(1));
        List<Element> found = new ArrayList<>();
        for (Element named : instancesOf(aReq.mNamespace, matcher.group(1)))
        {
            if (null == matcher.group(2) || matches(property(child(named, "INSTANCE"), matcher.group(2)), matcher.group(3)))
            {
                found.add(named);
            }
        }
        return found;
    }

    /** Whether a property's VALUE equals a WQL literal; booleans and numbers compare by value. */
    private static boolean matches(Element aProperty, String aLiteral)
    {
        Element value = child(aProperty, "VALUE");
        if (null == value)
        {
            return false;
        }
        String text = value.getTextContent();
        if (aLiteral.startsWith("'"))
        {
            return text.equals(aLiteral.substring(1, aLiteral.length() - 1));
        }
        if ("TRUE".equalsIgnoreCase(aLiteral) || "FALSE".equalsIgnoreCase(aLiteral))
        {
            return aLiteral.equalsIgnoreCase(text.trim());
        }
        try
        {
            return 0 == new BigDecimal(text.trim()).compareTo(new BigDecimal(aLiteral));
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /** The request of an Open* that is not a query: this server does not filter, so a FilterQuery is refused. */
    private static Request unfiltered(Request aReq) throws Failure
    {
        if (aReq.mParams.containsKey("FilterQuery"))
        {
            throw new Failure(FILTERED_ENUMERATION_NOT_SUPPORTED, "filtered enumeration not supported");
        }
        return aReq;
    }

    /** Open*: the first MaxObjectCount results; the rest waits under a new enumeration context. */
    private List<Element> open(Request aReq, List<Element> aFound, boolean aWithPath)
    {
        return page(aReq, withPaths(aReq, aFound, "VALUE.INSTANCEWITHPATH"), null, aWithPath);
    }

    /**
     * Answers the next MaxObjectCount of aRest (VALUE.INSTANCEWITHPATH, or only their INSTANCE), then
     * the EnumerationContext and EndOfSequence PARAMVALUEs. The context lives while results remain.
     */
    private List<Element> page(Request aReq, List<Element> aRest, String aContext, boolean aWithPath)
    {
        int max = aReq.maxObjectCount();
        List<Element> answered = new ArrayList<>();
        while (!aRest.isEmpty() && answered.size() < max)
        {
            Element next = aReq.copy(aRest.remove(0));
            answered.add(aWithPath ? next : child(next, "INSTANCE"));
        }
        String context = "";
        if (!aRest.isEmpty())
        {
            context = null != aContext ? aContext : "cimom-context-" + ++mContextCount;
            mContexts.put(context, aRest);
        }
        else if (null != aContext)
        {
            mContexts.remove(aContext);
        }
        List<Element> content = new ArrayList<>(result(aReq, answered));
        content.add(paramValue(aReq, "EnumerationContext", "string", context));
        content.add(paramValue(aReq, "EndOfSequence", "boolean", aRest.isEmpty() ? "TRUE" : "FALSE"));
        return content;
    }

    /** An extrinsic METHODCALL: the input PARAMVALUEs come back as output ones, their count as return value. */
    private List<Element> extrinsic(Request aReq, Element aCall) throws Failure
    {
        Namespace ns = aReq.mNamespace;
        Element instanceName = child(child(aCall, "LOCALINSTANCEPATH"), "INSTANCENAME");
        Element className = child(child(aCall, "LOCALCLASSPATH"), "CLASSNAME");
        String target = null != instanceName ? instanceName.getAttribute("CLASSNAME") : null != className ? name(className) : null;
        Element cls = need(findClass(ns, target), INVALID_CLASS, "class " + target);
        if (null != instanceName)
        {
            need(findInstance(ns, instanceName), NOT_FOUND, "instance");
        }
        if (children(cls, "METHOD").stream().noneMatch(aMethod -> same(name(aMethod), name(aCall))))
        {
            throw new Failure(METHOD_NOT_FOUND, "class " + name(cls) + " has no method " + name(aCall));
        }
        // No method runs here: the input PARAMVALUEs are sent back as outputs, and their count is
        // the uint32 return value. A real CIM server invokes the class's method and returns that
        // method's own return value and outputs.
        List<Element> params = children(aCall, "PARAMVALUE");
        Element returnValue = aReq.element("RETURNVALUE");
        returnValue.setAttribute("PARAMTYPE", "uint32");
        append(returnValue, "VALUE").setTextContent(String.valueOf(params.size()));
        List<Element> content = new ArrayList<>(List.of(returnValue));
        params.forEach(aParam -> content.add(aReq.copy(aParam)));
        return content;
    }

    // ---------------------------------------------------------------- answers

    private static List<Element> result(Request aReq, List<Element> aContent)
    {
        Element result = aReq.element("IRETURNVALUE");
        aContent.forEach(result::appendChild);
        return List.of(result);
    }

    private static Element paramValue(Request aReq, String aName, String aType, String aValue)
    {
        Element param = aReq.element("PARAMVALUE");
        param.setAttribute("NAME", aName);
        param.setAttribute("PARAMTYPE", aType);
        append(param, "VALUE").setTextContent(aValue);
        return param;
    }

    /**
     * A copy of a stored CLASS or INSTANCE as answered. Class operations (GetClass,
     * EnumerateClasses) apply LocalOnly (default true) and IncludeQualifiers (default true); for the
     * others IncludeQualifiers defaults to false. PropertyList filters an INSTANCE's properties.
     */
    private static Element shape(Request aReq, Element aObject, boolean aClassOperation)
    {
        Element copy = aReq.copy(aObject);
        List<String> names = "INSTANCE".equals(copy.getTagName()) ? aReq.propertyList() : null;
        boolean localOnly = aClassOperation && aReq.flag("LocalOnly", true);
        for (Element feature : children(copy, null))
        {
            boolean propagated = "true".equalsIgnoreCase(feature.getAttribute("PROPAGATED")) && (isProperty(feature) || isMethod(feature));
            boolean unlisted = null != names && isProperty(feature) && names.stream().noneMatch(aName -> same(aName, name(feature)));
            if (localOnly && propagated || unlisted)
            {
                copy.removeChild(feature);
            }
        }
        if (!aReq.flag("IncludeQualifiers", aClassOperation))
        {
            NodeList qualifiers = copy.getElementsByTagName("QUALIFIER");
            for (int i = qualifiers.getLength() - 1; i >= 0; i--)
            {
                qualifiers.item(i).getParentNode().removeChild(qualifiers.item(i));
            }
        }
        return copy;
    }

    /** Stored classes or VALUE.NAMEDINSTANCEs as aTag (VALUE.OBJECTWITHPATH or VALUE.INSTANCEWITHPATH). */
    private static List<Element> withPaths(Request aReq, List<Element> aFound, String aTag)
    {
        List<Element> answered = new ArrayList<>();
        for (Element found : aFound)
        {
            boolean isClass = "CLASS".equals(found.getTagName());
            Element wrapper = aReq.element(aTag);
            Element path = append(wrapper, isClass ? "CLASSPATH" : "INSTANCEPATH");
            Element namespacePath = append(path, "NAMESPACEPATH");
            append(namespacePath, "HOST").setTextContent(aReq.mHost);
            Element local = append(namespacePath, "LOCALNAMESPACEPATH");
            for (String part : aReq.mNamespaceName.split("/"))
            {
                if (!part.isEmpty())
                {
                    append(local, "NAMESPACE").setAttribute("NAME", part);
                }
            }
            if (isClass)
            {
                append(path, "CLASSNAME").setAttribute("NAME", name(found));
            }
            else
            {
                path.appendChild(aReq.copy(child(found, "INSTANCENAME")));
            }
            wrapper.appendChild(shape(aReq, isClass ? found : child(found, "INSTANCE"), false));
            answered.add(wrapper);
        }
        return answered;
    }

    // ---------------------------------------------------------------- repository

    /** A copy of a request element, owned by the repository document. */
    private Element store(Element aElement)
    {
        return (Element) mStore.importNode(aElement, true);
    }

    private static Element findClass(Namespace aNamespace, String aName)
    {
        return null == aName ? null : aNamespace.mClasses.get(lower(aName));
    }

    /** The name of the class a CLASSNAME parameter names, which must exist (else INVALID_CLASS). */
    private static String existingClass(Request aReq, String aParam) throws Failure
    {
        String name = aReq.className(aParam);
        return name(need(findClass(aReq.mNamespace, name), INVALID_CLASS, "class " + name));
    }

    /** Whether aClass is aAncestor or one of its subclasses. */
    private static boolean isA(Namespace aNamespace, String aClass, String aAncestor)
    {
        String current = aClass;
        for (int step = 0; null != current && !current.isEmpty() && step <= aNamespace.mClasses.size(); step++)
        {
            if (current.equalsIgnoreCase(aAncestor))
            {
                return true;
            }
            Element cls = findClass(aNamespace, current);
            current = null == cls ? null : cls.getAttribute("SUPERCLASS");
        }
        return false;
    }

    /** The stored VALUE.NAMEDINSTANCEs of a class and its subclasses. */
    private static List<Element> instancesOf(Namespace aNamespace, String aClass)
    {
        return aNamespace.mInstances.stream().filter(aNamed -> isA(aNamespace, classOf(aNamed), aClass)).toList();
    }

    private static Element findInstance(Namespace aNamespace, Element aName)
    {
        return aNamespace.mInstances.stream().filter(aNamed -> sameName(child(aNamed, "INSTANCENAME"), aName)).findFirst().orElse(null);
    }

    /** Instance names match when class name and every key binding (name, value text) match. */
    private static boolean sameName(Element aLeft, Element aRight)
    {
        if (null == aLeft || null == aRight || !same(aLeft.getAttribute("CLASSNAME"), aRight.getAttribute("CLASSNAME")))
        {
            return false;
        }
        List<Element> left = children(aLeft, "KEYBINDING");
        List<Element> right = children(aRight, "KEYBINDING");
        if (left.size() != right.size())
        {
            return false;
        }
        for (Element binding : left)
        {
            Element match = right.stream().filter(aOther -> same(name(aOther), name(binding))).findFirst().orElse(null);
            Element value = child(binding, null);
            Element other = child(match, null);
            if (null == value || null == other || !value.getTagName().equals(other.getTagName()))
            {
                return false;
            }
            boolean equal = "VALUE.REFERENCE".equals(value.getTagName()) ? sameName(target(value), target(other))
                    : "boolean".equals(value.getAttribute("VALUETYPE")) ? value.getTextContent().trim().equalsIgnoreCase(other.getTextContent().trim())
                    : value.getTextContent().equals(other.getTextContent());
            if (!equal)
            {
                return false;
            }
        }
        return true;
    }

    /** The INSTANCENAME a VALUE.REFERENCE names (directly, or in a LOCALINSTANCEPATH / INSTANCEPATH). */
    private static Element target(Element aReference)
    {
        Element name = child(aReference, "INSTANCENAME");
        for (String path : List.of("LOCALINSTANCEPATH", "INSTANCEPATH"))
        {
            name = null != name ? name : child(child(aReference, path), "INSTANCENAME");
        }
        return name;
    }

    /** A PROPERTY / PROPERTY.REFERENCE carrying QUALIFIER Key with VALUE TRUE. */
    private static boolean isKey(Element aFeature)
    {
        return List.of("PROPERTY", "PROPERTY.REFERENCE").contains(aFeature.getTagName())
                && children(aFeature, "QUALIFIER").stream().anyMatch(aQualifier -> same(name(aQualifier), "Key")
                        && null != child(aQualifier, "VALUE") && "true".equalsIgnoreCase(child(aQualifier, "VALUE").getTextContent().trim()));
    }

    /** The class name of a CLASS, INSTANCE or stored VALUE.NAMEDINSTANCE. */
    private static String classOf(Element aObject)
    {
        return switch (aObject.getTagName())
        {
            case "CLASS" -> name(aObject);
            case "VALUE.NAMEDINSTANCE" -> child(aObject, "INSTANCE").getAttribute("CLASSNAME");
            default -> aObject.getAttribute("CLASSNAME");
        };
    }

    /** The property (PROPERTY, PROPERTY.ARRAY or PROPERTY.REFERENCE) of that name, or null. */
    private static Element property(Element aObject, String aName)
    {
        return children(aObject, null).stream().filter(aChild -> isProperty(aChild) && same(name(aChild), aName)).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- DOM helpers

    private static List<Element> children(Element aParent, String aTag)
    {
        List<Element> found = new ArrayList<>();
        for (Node node = null == aParent ? null : aParent.getFirstChild(); null != node; node = node.getNextSibling())
        {
            if (node instanceof Element && (null == aTag || aTag.equals(((Element) node).getTagName())))
            {
                found.add((Element) node);
            }
        }
        return found;
    }

    /** The first child element with that tag (any tag when null), or null. */
    private static Element child(Element aParent, String aTag)
    {
        List<Element> found = children(aParent, aTag);
        return found.isEmpty() ? null : found.get(0);
    }

    private static Element append(Element aParent, String aTag)
    {
        return (Element) aParent.appendChild(aParent.getOwnerDocument().createElement(aTag));
    }

    /** Removes layout whitespace: whitespace-only text beside child elements. */
    private static void tidy(Element aElement)
    {
        boolean mixed = null != child(aElement, null);
        for (Node node = aElement.getFirstChild(); null != node; )
        {
            Node next = node.getNextSibling();
            if (node instanceof Element)
            {
                tidy((Element) node);
            }
            else if (mixed && Node.TEXT_NODE == node.getNodeType() && node.getNodeValue().isBlank())
            {
                aElement.removeChild(node);
            }
            node = next;
        }
    }

    private static String name(Element aElement)
    {
        return aElement.getAttribute("NAME");
    }

    private static boolean isProperty(Element aElement)
    {
        return aElement.getTagName().startsWith("PROPERTY");
    }

    private static boolean isMethod(Element aElement)
    {
        return "METHOD".equals(aElement.getTagName());
    }

    private static boolean same(String aLeft, String aRight)
    {
        return null != aLeft && aLeft.equalsIgnoreCase(aRight);
    }

    private static String lower(String aName)
    {
        return null == aName ? "" : aName.toLowerCase(Locale.ROOT);
    }

    private static void add(List<Element> aList, Element aElement)
    {
        if (!aList.contains(aElement))
        {
            aList.add(aElement);
        }
    }

    /** aValue, or a Failure with aCode when it is null. */
    private static <T> T need(T aValue, int aCode, String aWhat) throws Failure
    {
        if (null == aValue)
        {
            throw new Failure(aCode, aWhat + (NOT_FOUND == aCode || INVALID_CLASS == aCode ? " not found" : ""));
        }
        return aValue;
    }
}
