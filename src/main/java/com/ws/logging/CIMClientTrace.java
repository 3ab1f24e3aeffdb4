package com.ws.logging;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMQualifierType;
import javax.cim.UnsignedInteger32;

/**
 * The client trace: one record per traced call, naming the operation and its arguments, written
 * by one java.util.logging Logger of its own (parent handlers unused) to the console and/or a
 * rotated file, as the last initTrace call set up. With neither, nothing is written.
 */
public class CIMClientTrace {

    private static final Logger LOGGER = Logger.getLogger(CIMClientTrace.class.getName());

    static {
        LOGGER.setUseParentHandlers(false);
        LOGGER.setLevel(Level.OFF);
    }

    /**
     * Replaces the trace setup: the console when consoleEnabled is "ON", the file dir/fileName
     * when fileEnabled is "ON" (any case), rotated at maxFileSize bytes over numFiles files. With
     * more than one file java.util.logging numbers them: fileName.0 is the current one.
     *
     * @throws IllegalArgumentException when the file cannot be opened
     */
    public static synchronized void initTrace(String maxFileSize, String numFiles, String dir, String fileName,
            String consoleEnabled, String fileEnabled) {
        for (Handler handler : LOGGER.getHandlers()) {
            LOGGER.removeHandler(handler);
            handler.close();
        }
        if ("ON".equalsIgnoreCase(consoleEnabled)) {
            LOGGER.addHandler(new ConsoleHandler());
        }
        if ("ON".equalsIgnoreCase(fileEnabled)) {
            String pattern = new File(dir, fileName).getPath();
            try {
                FileHandler file = new FileHandler(pattern, Integer.parseInt(maxFileSize), Integer.parseInt(numFiles), true);
                file.setFormatter(new SimpleFormatter());
                LOGGER.addHandler(file);
            } catch (IOException e) {
                throw new IllegalArgumentException("Cannot open the client trace file " + pattern, e);
            }
        }
        for (Handler handler : LOGGER.getHandlers()) {
            handler.setLevel(Level.ALL);
        }
        LOGGER.setLevel(0 == LOGGER.getHandlers().length ? Level.OFF : Level.INFO);
    }

    public void associatorClasses(CIMObjectPath path, String assocClass, String resultClass, String role,
            String resultRole, boolean includeQualifiers) {
        trace("associatorClasses", path, assocClass, resultClass, role, resultRole, includeQualifiers);
    }

    public void associatorInstances(CIMObjectPath path, String assocClass, String resultClass, String role,
            String resultRole, String[] propertyNames) {
        trace("associatorInstances", path, assocClass, resultClass, role, resultRole, propertyNames);
    }

    public void invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] inArguments,
            CIMArgument<?>[] outArguments) {
        trace("invokeMethod", path, methodName, inArguments, outArguments);
    }

    public void modifyClass(CIMClass cimClass) {
        trace("modifyClass", cimClass);
    }

    public void modifyInstance(CIMInstance instance, String[] propertyNames) {
        trace("modifyInstance", instance, propertyNames);
    }

    public void referenceClasses(CIMObjectPath path, String resultClass, String role, boolean includeQualifiers) {
        trace("referenceClasses", path, resultClass, role, includeQualifiers);
    }

    public void referenceInstances(CIMObjectPath path, String resultClass, String role, String[] propertyNames) {
        trace("referenceInstances", path, resultClass, role, propertyNames);
    }

    public void references(CIMObjectPath path, String resultClass, String role, String[] propertyNames,
            String filterQueryLanguage, String filterQuery, UnsignedInteger32 operationTimeout,
            boolean continueOnError, UnsignedInteger32 maxObjectCount) {
        trace("references", path, resultClass, role, propertyNames, filterQueryLanguage, filterQuery,
                operationTimeout, continueOnError, maxObjectCount);
    }

    public void createQualifierType(CIMQualifierType<?> qualifierType) {
        trace("createQualifierType", qualifierType);
    }

    /** Writes "operation [arg, arg, ...]", arrays spelled out; the text is built only when traced. */
    private static void trace(String operation, Object... args) {
        if (LOGGER.isLoggable(Level.INFO)) {
            LOGGER.logp(Level.INFO, CIMClientTrace.class.getName(), operation, operation + " " + Arrays.deepToString(args));
        }
    }
}
