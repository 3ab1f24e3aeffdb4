/*
 * Connects a CIM-XML client to the server URI and namespace given as arguments, declares a Key
 * qualifier type, creates a class keyed by Name with a uint32 SizeGB property, creates two
 * instances of it, then enumerates and prints them before closing the client. Afterwards it
 * registers an indication listener on the given port and keeps it until input arrives on standard
 * input. The three arguments are required in order: server URI, namespace, listener port.
 */
import com.ws.wbem.client.adapter.cimxml.CIMXMLHTTPClient;
import com.ws.wbem.client.adapter.cimxml.CIMXMLListener;

import java.net.URI;

import javax.cim.CIMClass;
import javax.cim.CIMClassProperty;
import javax.cim.CIMDataType;
import javax.cim.CIMFlavor;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.CIMQualifier;
import javax.cim.CIMQualifierType;
import javax.cim.CIMScope;
import javax.cim.UnsignedInteger32;
import javax.wbem.CloseableIterator;

/**
 * The library at work: a client stores a class and two instances on a CIM server and lists them,
 * then a listener prints the indications posted to it until Enter is pressed.
 *
 *   java -cp target/classes example/CIMXMLExample.java http://localhost:5988 root/cimv2 5990
 */
public class CIMXMLExample {

    public static void main(String[] args) throws Exception {
        final URI server = URI.create(args[0]);
        final String namespace = args[1];
        final int listenerPort = Integer.parseInt(args[2]);

        final CIMXMLHTTPClient client = new CIMXMLHTTPClient();
        // Only the URI's scheme, host and port and the namespace argument locate the server; the
        // path has no object name and no keys.
        client.initialize(new CIMObjectPath(server.getScheme(), server.getHost(), String.valueOf(server.getPort()), namespace, null, null), null, null);

        // The Key qualifier type is declared first, as the class below puts a Key qualifier on its
        // Name property; its default is FALSE, its scope PROPERTY, and it cannot be overridden.
        client.createQualifierType(new CIMQualifierType<Boolean>(new CIMObjectPath(null, null, null, namespace, "Key", null),
                CIMDataType.BOOLEAN_T, Boolean.FALSE, CIMScope.PROPERTY, CIMFlavor.DISABLEOVERRIDE));

        final CIMObjectPath classPath = new CIMObjectPath(null, null, null, namespace, "Example_Disk", null);
        // Key TRUE on Name matches the key flag true given to the Name class property.
        final CIMQualifier<?>[] key = { new CIMQualifier<Boolean>("Key", CIMDataType.BOOLEAN_T, Boolean.TRUE, CIMFlavor.DISABLEOVERRIDE) };
        client.createClass(new CIMClass(classPath, null, null, new CIMClassProperty<?>[] {
                new CIMClassProperty<String>("Name", CIMDataType.STRING_T, null, key, true, false, null),
                new CIMClassProperty<UnsignedInteger32>("SizeGB", CIMDataType.UINT32_T, null, null, false, false, null) }, null));

        // Each row is a Name and a size as text; "512" becomes UnsignedInteger32 512.
        for (String[] disk : new String[][] { { "sda", "512" }, { "sdb", "2048" } }) {
            final CIMProperty<?> name = new CIMProperty<String>("Name", CIMDataType.STRING_T, disk[0], true, false, null);
            // The same Name property is both the path's only key and the first property of the
            // instance, which also holds SizeGB.
            client.createInstance(new CIMInstance(new CIMObjectPath(null, null, null, namespace, "Example_Disk", new CIMProperty<?>[] { name }),
                    new CIMProperty<?>[] { name, new CIMProperty<UnsignedInteger32>("SizeGB", CIMDataType.UINT32_T, new UnsignedInteger32(disk[1])) }));
        }

        final CloseableIterator<CIMInstance> instances = client.enumerateInstances(classPath, null);
        while (instances.hasNext()) {
            final CIMInstance instance = instances.next();
            System.out.println(instance.getObjectPath() + "  SizeGB=" + instance.getPropertyValue("SizeGB"));
        }
        // The client is closed before the listener starts; the listener below does not use it.
        client.close();

        final CIMXMLListener listener = new CIMXMLListener();
        // The callback prints each indication with the URL it arrived at; the returned int is what
        // is printed and later passed to removeListener.
        final int port = listener.addListener((url, indication) -> System.out.println("indication at " + url + ": " + indication),
                listenerPort, "http");
        System.out.println("Listening for indications on port " + port + "; press Enter to stop.");
        // Blocks until at least one byte of input, such as Enter, is read.
        System.in.read();
        listener.removeListener(port);
    }
}
