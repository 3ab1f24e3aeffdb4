package com.ws.wbem.client.adapter.cimxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.cim.CIMObjectPath;
import javax.wbem.WBEMException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client with no server to reach and its trace on: associatorClasses traces the call before it connects. */
class CIMXMLHTTPClientTraceTest {

    private static final CIMObjectPath SOURCE = new CIMObjectPath(null, null, null, "root/cimv2", "CIM_Source", null);

    /** Runs associatorClasses against a port where nothing listens, with the given trace switches. */
    private static WBEMException callWithoutServer(Path dir, String fileEnabled, String consoleEnabled) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        CIMXMLHTTPClient client = new CIMXMLHTTPClient();
        client.setProperty("javax.wbem.client.log.dir", dir.toString());
        client.setProperty("javax.wbem.client.log.filename", "trace.log");
        client.setProperty("javax.wbem.client.log.file.enabled", fileEnabled);
        client.setProperty("javax.wbem.client.log.console.enabled", consoleEnabled);
        client.initialize(new CIMObjectPath("http", "localhost", String.valueOf(port), "root/cimv2", null, null), null, null);
        try {
            return assertThrows(WBEMException.class,
                    () -> client.associatorClasses(SOURCE, "CIM_Assoc", "CIM_Result", "LeftRole", "RightRole", true));
        } finally {
            client.close();
        }
    }

    @Test
    void fileTraceHoldsTheCallAndNoServerIsFailed(@TempDir Path dir) throws Exception {
        WBEMException e = callWithoutServer(dir, "on", "OFF");
        assertEquals(WBEMException.CIM_ERR_FAILED, e.getID());

        // More than one file (3 by default): java.util.logging numbers them, .0 is the current one.
        String trace = Files.readString(dir.resolve("trace.log.0"));
        assertTrue(trace.contains("associatorClasses [root/cimv2:CIM_Source, CIM_Assoc, CIM_Result, LeftRole, RightRole, true]"), trace);

        // Switching both off again closes the file: later calls add nothing.
        callWithoutServer(dir, "OFF", "OFF");
        assertEquals(trace, Files.readString(dir.resolve("trace.log.0")));
    }
}
