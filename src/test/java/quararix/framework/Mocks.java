/*
 * Mockito doubles of container objects for the framework tests. A servlet context resolves
 * resources against a real folder, a session keeps its attributes in a map, and a helper captures
 * what a log4j logger writes.
 */
package quararix.framework;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

/**
 * Test doubles of the container's objects: a web app context served from a folder, a session holding attributes.
 */
public class Mocks {

    public static ServletContext context(final File webapp) throws Exception {
        ServletContext context = mock(ServletContext.class);
        // An empty path is the root context, so config keys take the ROOT prefix.
        when(context.getContextPath()).thenReturn("");
        // A resource path is resolved under the folder, and null is returned when the file is
        // missing, so the framework's existence checks see real files.
        when(context.getResource(anyString())).thenAnswer(i -> {
            File f = new File(webapp, (String) i.getArgument(0));
            return f.exists() ? f.toURI().toURL() : null;
        });
        when(context.getResourceAsStream(anyString())).thenAnswer(i -> {
            File f = new File(webapp, (String) i.getArgument(0));
            return f.exists() ? new FileInputStream(f) : null;
        });
        return context;
    }

    public static HttpSession session(String id) {
        // getAttribute, getAttributeNames and setAttribute all share this map, so values set by
        // the code under test can be read back.
        final Map<String, Object> attributes = new HashMap<String, Object>();
        HttpSession session = mock(HttpSession.class);
        when(session.getId()).thenReturn(id);
        when(session.getAttribute(anyString())).thenAnswer(i -> attributes.get(i.getArgument(0)));
        // Enumerates a copy of the keys, so attributes may change while a caller walks them.
        when(session.getAttributeNames()).thenAnswer(i -> Collections.enumeration(new ArrayList<String>(attributes.keySet())));
        doAnswer(i -> attributes.put(i.getArgument(0), i.getArgument(1))).when(session).setAttribute(anyString(), any());
        return session;
    }

    /** What the logger writes from now on. */
    public static StringWriter log(String loggerName) {
        StringWriter log = new StringWriter();
        // SimpleLayout writes "LEVEL - message" plus a line separator. Appenders add up on the
        // named logger, so every earlier capture keeps receiving output as well.
        Logger.getLogger(loggerName).addAppender(new WriterAppender(new SimpleLayout(), log));
        return log;
    }
}
