/*
 * A log4j appender that adds each formatted event to a StringBuffer in the session of the request
 * running on the current thread. It finds that session through the first request listener, so
 * events logged outside a dispatched call are dropped.
 */
package quararix.logs;

import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import quararix.framework.IRequestListener;
import quararix.framework.rmi.RMIModule;
import quararix.framework.rmi.RequestListener;

/**
 * Keeps the formatted log lines of a request in its session, under the attribute SessionLog.
 */
public class SessionAppender extends AppenderSkeleton {

    private static final Logger logger = Logger.getLogger(SessionAppender.class);
    public static final String SESSION_LOG = "SessionLog";

    public void activateOptions() {
        logger.info("Session log appender " + getName() + " ready");
    }

    protected void append(LoggingEvent event) {
        List<IRequestListener> listeners = RMIModule.getInstance().getRequestListeners();
        // An empty listener list or no current session means there is no request context, so the
        // event is skipped.
        HttpSession session = listeners.isEmpty() ? null : ((RequestListener) listeners.get(0)).getSession();
        if (session == null)
            return;
        try {
            // Locking the session keeps two threads of one session from both creating the buffer.
            synchronized (session) {
                StringBuffer log = (StringBuffer) session.getAttribute(SESSION_LOG);
                if (log == null) {
                    log = new StringBuffer();
                    session.setAttribute(SESSION_LOG, log);
                }
                log.append(layout.format(event));
            }
        } catch (IllegalStateException e) {
            // the session has been invalidated
        }
    }

    /**
     * A layout must be configured, because append formats each event with it.
     */
    public boolean requiresLayout() {
        return true;
    }

    public void close() {
    }
}
