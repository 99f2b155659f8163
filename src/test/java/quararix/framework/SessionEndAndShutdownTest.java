/*
 * Checks the two teardown paths of FrameworkConfiguration. Ending a session deletes the session's
 * download files, closes its kept connections and logs the logout with its reason. Destroying the
 * context runs the registered shutdown hooks, closes the pooled connections, shuts down the
 * ehcache manager and clears Framework.running.
 */
package quararix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.io.File;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.Collections;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Status;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quararix.cache.CacheBuilderFactory;
import quararix.cache.EhCacheBuilderImpl;
import quararix.config.EhCacheConfig;
import quararix.connectionpool.ConnectionPool;

public class SessionEndAndShutdownTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FrameworkConfiguration fc = FrameworkConfiguration.getInstance();

    @Test
    public void sessionEndDeletesItsFilesClosesItsConnectionsAndLogsTheLogout() throws Exception {
        StringWriter log = Mocks.log("quararix.framework.rmi.UserService");
        HttpSession session = Mocks.session("s1");
        File download = tmp.newFile();
        Connection connection = mock(Connection.class);
        // The FILE_DOWNLOAD_ and KEEP_CONNECTION_ prefixes of the attribute names are what mark
        // the values for cleanup.
        session.setAttribute("FILE_DOWNLOAD_report", download);
        session.setAttribute("KEEP_CONNECTION_db", connection);
        fc.sessionDestroyed(new HttpSessionEvent(session));
        assertFalse(download.exists());
        verify(connection).close();
        // A session without KILLED_BY is logged with " - Timeout" as its reason.
        assertEquals("INFO - Logout of session s1 - Timeout\n", log.toString());

        HttpSession killed = Mocks.session("s2");
        // The KILLED_BY value is appended as the reason in place of " - Timeout".
        killed.setAttribute("KILLED_BY", " - killed by admin");
        fc.sessionDestroyed(new HttpSessionEvent(killed));
        assertTrue(log.toString().endsWith("INFO - Logout of session s2 - killed by admin\n"));
    }

    @Test
    public void shutdownRunsTheHooksClosesThePoolsAndTheCacheManager() throws Exception {
        // The flag is held in an array so the anonymous hook can set it.
        final boolean[] ran = { false };
        Framework.getInstance().getShutdownHooks().put("test", new IShutdownHook() {
            public void shutdown() {
                ran[0] = true;
            }
        });
        Connection pooled = mock(Connection.class);
        ConnectionPool.getInstance().getPools().put("test", new java.util.ArrayList<Connection>(Collections.singleton(pooled)));
        File ehcache = tmp.newFile("ehcache.xml");
        // Writes a real ehcache file and points the builder at it, so the cache manager created
        // next is the one that shutdown must stop.
        new EhCacheConfig().generateConfigFile(ehcache);
        EhCacheBuilderImpl.configXml = ehcache.toURI().toURL();
        CacheManager manager = CacheBuilderFactory.createCacheBuilder().getCacheManager();

        // Runs last because it shuts everything down and leaves Framework.running false for the
        // rest of the JVM.
        fc.contextDestroyed(new ServletContextEvent(Mocks.context(tmp.getRoot())));
        assertTrue(ran[0]);
        verify(pooled).close();
        assertEquals(Status.STATUS_SHUTDOWN, manager.getStatus());
        assertFalse(Framework.running);
    }
}
