/*
 * Forwards java.util.logging records to log4j: publish drops records below the handler's level and
 * logs each remaining one through the log4j logger of the same name (the root logger when
 * unnamed), with its formatted message, mapped level and throwable; flush and close do nothing.
 */
package quararix;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The java.util.logging handler that hands each record on to log4j under the record's logger name.
 */
public class Log4jHandler extends Handler {

    private SimpleFormatter formatter = new SimpleFormatter();

    public void publish(LogRecord record) {
        if (!isLoggable(record))
            return;
        Logger logger = record.getLoggerName() == null ? Logger.getRootLogger() : Logger.getLogger(record.getLoggerName());
        logger.log(toLevel(record.getLevel().intValue()), formatter.formatMessage(record), record.getThrown());
    }

    /**
     * The first threshold reached wins, so CONFIG (700) is at least FINE (500) and maps to DEBUG.
     */
    private static Level toLevel(int level) {
        if (level >= java.util.logging.Level.SEVERE.intValue())
            return Level.ERROR;
        if (level >= java.util.logging.Level.WARNING.intValue())
            return Level.WARN;
        if (level >= java.util.logging.Level.INFO.intValue())
            return Level.INFO;
        if (level >= java.util.logging.Level.FINE.intValue())
            return Level.DEBUG;
        return Level.TRACE;
    }

    public void flush() {
    }

    public void close() {
    }
}
