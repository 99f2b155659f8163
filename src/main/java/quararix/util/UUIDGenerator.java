/*
 * Stores a trace flag and a trace id for the whole JVM and logs each change; setTrace is
 * synchronized so that both values change together.
 */
package quararix.util;

import org.apache.log4j.Logger;

public class UUIDGenerator {

    private static final Logger logger = Logger.getLogger(UUIDGenerator.class);
    private static boolean trace;
    private static long traceID;

    public static synchronized void setTrace(boolean trace, long traceID) {
        UUIDGenerator.trace = trace;
        UUIDGenerator.traceID = traceID;
        logger.info("Trace " + (trace ? "on, trace id " + traceID : "off"));
    }
}
