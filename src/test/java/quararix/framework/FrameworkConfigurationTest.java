/*
 * Drives FrameworkConfiguration's startup through mocked web apps on temporary folders. Each test
 * first points the properties-file system property into its own folder and clears the singleton's
 * cached fields. The tests then check several things: which config file is chosen, the log4j and
 * java.util.logging setup, where the ehcache file comes from, how the licence facts are read, and
 * the error raised when the licence is missing.
 */
package quararix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URL;

import javax.servlet.ServletContextEvent;

import net.sf.ehcache.CacheManager;

import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quararix.QuararixException;
import quararix.cache.EhCacheBuilderImpl;
import quararix.logs.SessionAppender;
import quararix.util.ConfigHelper;

public class FrameworkConfigurationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File web;
    /**
     * The same singleton serves every test, which is why setUp must clear its cached fields.
     */
    private FrameworkConfiguration fc = FrameworkConfiguration.getInstance();

    @Before
    public void setUp() throws Exception {
        web = tmp.newFolder("web");
        new File(web, "WEB-INF").mkdir();
        // Keeps the test away from the user's real properties file in the home directory.
        System.setProperty("quararix.configPropFile", new File(tmp.getRoot(), "quararix.properties").getPath());
        forget();
    }

    /** The singleton keeps the licence facts and ehcache settings it read; each test reads its own. */
    private void forget() throws Exception {
        // These fields cache what was read once; left set, one test's licence or ehcache values
        // would leak into the next.
        for (String name : new String[] { "licenseContent", "licenseExpiration", "licenseSubscription", "licenseVersion", "ehcache" }) {
            Field f = FrameworkConfiguration.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(fc, null);
        }
    }

    private void write(File file, String text) throws IOException {
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        w.write(text);
        w.close();
    }

    /** Starts the web app with a config file on disk whose framework element holds the given settings. */
    private File start(String framework) throws Exception {
        File config = new File(tmp.getRoot(), "config.xml");
        // The log config adds console appender C, and licenseFile names the temporary root, which
        // is where the licence tests write Quararix-License.xml.
        write(config, "<config><framework><logConfig>log4j.rootLogger=INFO, C\n"
                + "log4j.appender.C=org.apache.log4j.ConsoleAppender\nlog4j.appender.C.layout=org.apache.log4j.SimpleLayout\n"
                + "</logConfig><licenseFile>" + tmp.getRoot() + "</licenseFile>" + framework + "</framework></config>");
        // The key is ROOT.configFile because the mocked context path is empty. Backslashes become
        // slashes so that properties-file escaping keeps a Windows path intact.
        write(new File(tmp.getRoot(), "quararix.properties"), "ROOT.configFile=" + config.getPath().replace('\\', '/') + "\n");
        fc.contextInitialized(new ServletContextEvent(Mocks.context(web)));
        return config;
    }

    @Test
    public void configReadsTheConfigFileThatThePropertiesFileNames() throws Exception {
        start("<skipLog4jHandler>false</skipLog4jHandler>");
        assertTrue(fc.isConfigDone());
        assertTrue(fc.getLogConfig().contains("log4j.rootLogger=INFO, C"));
        // Startup adds a SessionAppender named S to the root logger beside the configured
        // appenders.
        assertTrue(Logger.getRootLogger().getAppender("S") instanceof SessionAppender);
        java.io.StringWriter log = Mocks.log("jul.test");
        java.util.logging.Logger.getLogger("jul.test").warning("from java.util.logging");
        // The JUL warning comes out as WARN through the handler that routes into log4j, and the
        // carriage returns are stripped so the check also holds on Windows.
        assertEquals("WARN - from java.util.logging\n", log.toString().replace("\r", ""));
        // With no ehcache setting and no WEB-INF copy, the file is generated as tmp_ehcache.xml
        // next to the config file.
        assertEquals(new File(tmp.getRoot(), "tmp_ehcache.xml").toURI().toURL(), EhCacheBuilderImpl.configXml);
        assertFalse(fc.isExistsValidLicense());
    }

    @Test
    public void configStopsWhenNoValidConfigFileIsNamed() throws Exception {
        fc.contextInitialized(new ServletContextEvent(Mocks.context(web)));
        // The properties file does not exist and WEB-INF has no config.xml, so no file is named
        // and the result is -1.
        assertEquals(-1, ConfigHelper.getInstance().checkConfigFile());
        assertFalse(fc.isConfigDone());

        write(new File(tmp.getRoot(), "quararix.properties"), "ROOT.configFile=" + new File(tmp.getRoot(), "none.xml").getPath() + "\n");
        fc.contextInitialized(new ServletContextEvent(Mocks.context(web)));
        // The named file does not exist and does not start with /WEB-INF/, so the result is 0.
        assertEquals(0, ConfigHelper.getInstance().checkConfigFile());
        assertFalse(fc.isConfigDone());
    }

    @Test
    public void ehcacheFileComesFromTheDirSettingThenWebInfThenIsGenerated() throws Exception {
        // rmiPort 0 lets the generated RMI peer listener take any free port.
        start("<ehcache><rmiAddress>127.0.0.1</rmiAddress><rmiPort>0</rmiPort></ehcache>");
        URL generated = fc.getConfigFileURL("ehcache.xml");
        assertEquals(new File(tmp.getRoot(), "tmp_ehcache.xml").toURI().toURL(), generated);
        CacheManager manager = CacheManager.newInstance(generated);
        try {
            // The generated file must set up an RMI peer listener that the cache manager can
            // start.
            assertTrue(manager.getCachePeerListener("RMI") != null);
            manager.addCache("replicated");
        } finally {
            manager.shutdown();
        }

        File webInfEhcache = new File(web, "WEB-INF/ehcache.xml");
        write(webInfEhcache, "<ehcache/>");
        // Once WEB-INF/ehcache.xml exists, it takes the place of the generated file.
        assertEquals(webInfEhcache.toURI().toURL(), fc.getConfigFileURL("ehcache.xml"));

        write(new File(tmp.getRoot(), "quararix.properties"), "ROOT.ehcacheFileDir=/opt/cache\n");
        // An ehcacheFileDir setting in the properties file outranks both, giving
        // /opt/cache/ehcache.xml.
        assertEquals(new File("/opt/cache/ehcache.xml").toURI().toURL(), fc.getConfigFileURL("ehcache.xml"));
    }

    @Test
    public void licenseFactsAreReadFromTheLicenseFile() throws Exception {
        start("");
        // The licence file is written only after start, so these getters must read it when first
        // asked.
        write(new File(tmp.getRoot(), "Quararix-License.xml"),
                "<license expiration=\"2027-12-31\" subscription=\"Standard\" licenseversion=\"v7\"/>");
        assertEquals("2027-12-31", fc.getLicenseExpiration());
        assertEquals("Standard", fc.getLicenseSubscription());
        assertEquals("v7", fc.getLicenseVersion());
        assertTrue(fc.licenseVersionMatch());
        // Even with readable facts and a matching version, the licence is not accepted as valid.
        assertFalse("the licence is refused", fc.isExistsValidLicense());

        for (String version : new String[] { "6", "seven" }) {
            // Clears the cached licence so that each rewritten file is read again.
            forget();
            write(new File(tmp.getRoot(), "Quararix-License.xml"), "<license licenseversion=\"" + version + "\"/>");
            // Neither "6" nor "seven" matches, while "v7" above did.
            assertFalse(version, fc.licenseVersionMatch());
        }
    }

    @Test
    public void missingLicenseThrowsWithItsCodesMessage() throws Exception {
        // With no properties file present, the context falls back to /WEB-INF/config.xml in
        // src/main/webapp, a web-app resource, so the check below gives 2.
        fc.contextInitialized(new ServletContextEvent(Mocks.context(new File("src/main/webapp"))));
        assertEquals(2, ConfigHelper.getInstance().checkConfigFile());
        assertTrue(fc.isConfigDone());
        try {
            fc.getLicenseContent();
            fail();
        } catch (QuararixException e) {
            assertEquals("The license file is missing", e.getMessage());
        }
        // After the failed read, no licence map is filled.
        assertNull(fc.getLicenseMap());
    }
}
