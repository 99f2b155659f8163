/*
 * Acts as the servlet context and HTTP session listener that starts and stops the framework. On
 * context start it stores the context, parses the XML config file, sets up log4j and a
 * java.util.logging bridge, starts the dynamic library manager and points the cache builder at an
 * ehcache file. License text is read lazily from a product-named XML file and parsed with regular
 * expressions, with each result cached in a field. On context end it runs shutdown hooks and
 * closes pools and caches. On session expiry it sends a stub request through the first request
 * listener so the user service records the logout. contextInitialized must run before config,
 * since both config and getConfigFileURL read the stored context.
 */
package quararix.framework;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.security.Principal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import quararix.DynamicLoadLibManager;
import quararix.Log4jHandler;
import quararix.QuararixException;
import quararix.b;
import quararix.cache.CacheBuilderFactory;
import quararix.cache.EhCacheBuilderImpl;
import quararix.config.EhCacheConfig;
import quararix.connectionpool.ConnectionPool;
import quararix.framework.rmi.RMIModule;
import quararix.util.CommonUtil;
import quararix.util.ConfigHelper;
import quararix.util.PropertiesUtil;
import quararix.util.ServerUtil;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;

/**
 * State is reached through the eager singleton: contextInitialized calls config on getInstance()
 * and contextDestroyed stops the library manager held by getInstance(), so a container-created
 * listener object still works on the shared instance.
 */
public class FrameworkConfiguration implements ServletContextListener, HttpSessionListener, IFrameworkConfiguration{

    private static final Logger logger = Logger.getLogger(FrameworkConfiguration.class);
    private static FrameworkConfiguration instance = new FrameworkConfiguration();

    /**
     * Static and null until contextInitialized stores it; config, getConfigFileURL, getConfigFile
     * and getLicenseContent all dereference it.
     */
    private static ServletContext servletContext;
    /**
     * Properties-format log4j text; config loads it with Properties.load, so it must be non-null
     * when config reaches the logging step.
     */
    private String logConfig;
    private boolean skipLog4jHandler;
    private Document document;
    /**
     * Cleared at the start of config and set again only at its end, so an early return from a bad
     * or missing config file leaves it false.
     */
    private boolean configDone;
    private String licenseFile;
    /**
     * isExistsValidLicense treats a null or empty map as having no valid license.
     */
    private Map<Integer,Integer> licenseMap;
    private Map<String,Integer> licenseKeyMap;
    private String licenseExpiration;
    private String licenseSubscription;
    private String licenseVersion;
    /**
     * Raw license file text, read once; the expiration, subscription and version getters each
     * parse their attribute from it.
     */
    private String licenseContent;
    private EhCacheConfig ehcache;

    public static FrameworkConfiguration getInstance()
    {
        return instance;
        
    }

    
    /**
     * Can run more than once; the saved earlier state decides whether the license step runs. On a
     * config file that is missing, unreadable or fails to parse, it logs or throws before logging
     * and libraries are touched.
     */
    public void config()
    {
        boolean wasConfigDone = this.configDone;
        this.configDone=false;
        // A result below 1 means no usable config file, with 0 meaning a bad path; 1 means a file
        // on disk, and any other positive value means a resource read through the servlet context.
        int cf = ConfigHelper.getInstance().checkConfigFile();
        if (cf < 1) {
            String err = "config file not initial";
            if (cf == 0)
                err = "config file path invalid";
            
            logger.warn(err);
            return;
        }
        String fileName = ConfigHelper.getInstance().getConfigFileName();
        logger.info("Config file: "+fileName);
        try{
            InputStream in = null;
            if (cf == 1) {
                File file = new File(fileName);
                String fp = null;
                try {
                    // The canonical path is used only in the log line; if resolving it fails, the
                    // absolute path is logged instead.
                    fp = file.getCanonicalPath();
                }catch(IOException e) {
                    fp = file.getAbsolutePath();
                }
                logger.info("Config file path: "+fp);
                in = new FileInputStream(file);
            }else {
                in = servletContext.getResourceAsStream(fileName);
            }
            // getResourceAsStream returns null for a missing resource, which is turned into the
            // missing-file error here.
            if(in == null)
            {
                throw new QuararixException(FrameworkErrorCode.CONFIG_FILE_MISSING);
            }
            try{
                // A parse failure is logged and config returns, so configDone stays false; the
                // stream is still closed by the finally block.
                document = XmlUtility.parse(in);
            }catch(Exception x){
                logger.warn(x.getMessage(),x);
                return;
            }finally{
                in.close();
            }
        }catch(IOException e){
            throw new QuararixException(FrameworkErrorCode.CONFIG_FILE_ERROR, e);
        }
        Element root = document.getDocumentElement();
        Element eFramework = XmlUtility.getChildElementByTagName(root, "framework");
        // The framework element is handed to loadObject before getLogConfig is read below.
        XmlUtility.loadObject(eFramework, this);
        Properties p = new Properties();
        try{
            // getBytes uses the platform default charset, and Properties.load then reads those
            // bytes as ISO-8859-1.
            p.load(new ByteArrayInputStream(getLogConfig().getBytes()));
            // The S appender is added to the properties before PropertyConfigurator applies them.
            applySessionAppender(p);
            PropertyConfigurator.configure(p);
            //If trace is not configured, set trace logging level to Info
            if (getLogConfig().indexOf("log4j.logger.quararix.trace")<0){
                Logger l = Logger.getLogger("quararix.trace");
                l.setLevel(Level.INFO);
            }
            if (getLogConfig().indexOf("com.tonbeller")<0){
                Logger l = Logger.getLogger("com.tonbeller");
                l.setLevel(Level.WARN);
            }
            // The root java.util.logging logger gets at most one Log4jHandler; only a handler of
            // exactly that class counts, so a subclass would not stop another being added.
            if(!skipLog4jHandler)
            {
                java.util.logging.Logger rootLogger = LogManager.getLogManager().getLogger("");
                boolean hasLog4jHandler = false;
                Handler[] hs = rootLogger.getHandlers();
                if(hs != null)
                    for(Handler h : hs)
                    {
                        if(h == null)
                            continue;
                        if(h.getClass() == Log4jHandler.class)
                        {
                            hasLog4jHandler = true;
                            break;
                        }
                    }
                if(!hasLog4jHandler)
                    rootLogger.addHandler(new Log4jHandler());
            }
        }catch(IOException e){}
        Element e = XmlUtility.getChildElementByTagName(root, "dynamiclibrary");
        // A new manager replaces the field on every config call, and is initialized after the
        // XmlUtility.loadObject call fills it from the dynamiclibrary element.
        dynamicLoadLibManager = new DynamicLoadLibManager();
        XmlUtility.loadObject(e, dynamicLoadLibManager);
        
        dynamicLoadLibManager.init();
        // With system property quararix.serverName set to "A" the name is "ehcacheA.xml"; when
        // unset it is "ehcache.xml", the only name getConfigFileURL builds specially, and other
        // names resolve under /WEB-INF/.
        String configFileName = "ehcache"+System.getProperty("quararix.serverName", "")+".xml";
        EhCacheBuilderImpl.configXml = getConfigFileURL(configFileName);
        // Runs only when no earlier config call finished; the directory is licenseFile for a
        // config on disk and "/WEB-INF" for a context resource.
        if (!wasConfigDone) {
            String licenseFl;
            if (cf == 1)
                licenseFl = getLicenseFile();
            else
                licenseFl = "/WEB-INF";
            b lms = new b();
            lms.a("", licenseFl, cf, servletContext);
        }
        // Set only after logging, libraries, cache setup and the first-run license step have all
        // finished.
        configDone = true;
    }

    /**
     * Appends appender S to the root logger when it is missing. For example "INFO, stdout" becomes
     * "INFO, stdout, S", and S is defined as a SessionAppender with a pattern layout. Nothing
     * changes when log4j.rootLogger is absent or S is already one of its comma-separated names.
     */
    private void applySessionAppender(Properties p) {
        String key = "log4j.rootLogger";
        if (!p.containsKey(key))
            return;
        
        String val = p.getProperty(key);
        String[] s = val.split(",");
        for (int i=0; i<s.length; i++) {
            if ("S".equals(s[i].trim()))
                return; //S appender already set by user
        }

        p.put(key, val+", S");
        p.put("log4j.appender.S", "quararix.logs.SessionAppender");
        p.put("log4j.appender.S.layout", "org.apache.log4j.PatternLayout");
        p.put("log4j.appender.S.layout.ConversionPattern", "%d{MM-dd HH:mm:ss} %5p %M(%c:%L) - %m%n");
    }

    /**
     * Runs shutdown hooks first, then closes connection pools and the cache builder, interrupts
     * matching pool threads and stops the library manager. Only SQLException is caught; it is
     * logged and Framework.running still becomes false.
     */
    public void contextDestroyed(ServletContextEvent event) {

        try {
            Collection<IShutdownHook> hooks = Framework.getInstance()
                    .getShutdownHooks().values();
            for (IShutdownHook sh : hooks) {
                sh.shutdown();
            }
            ConnectionPool.getInstance().closeAllPool();
            CacheBuilderFactory.createCacheBuilder().destroy();
            
            // The last stack element is the bottom of the thread's stack, so a thread named
            // InternalObjectPool is interrupted only when it was started from a class whose name
            // starts with quararix.usc.
            Iterator<Entry<Thread, StackTraceElement[]>> iter = Thread.getAllStackTraces().entrySet().iterator();
            while(iter.hasNext()){
                Entry<Thread, StackTraceElement[]> entry = iter.next();
                if("InternalObjectPool".equals(entry.getKey().getName())){
                    StackTraceElement[] elements = entry.getValue();
                    if(elements.length > 0){
                        if(elements[elements.length-1].getClassName().startsWith("quararix.usc")){
                            entry.getKey().interrupt();
                        }
                    }
                }
            }
            if(getInstance().dynamicLoadLibManager != null){
                getInstance().dynamicLoadLibManager.stop();
            }
        }catch (SQLException e1) {
            logger.error(e1.getMessage(), e1);
        }
        Framework.running = false;
    }

    public void contextInitialized(ServletContextEvent event) {

        // The context must be stored and passed to ConfigHelper before config, which asks
        // ConfigHelper about the config file and may read it as a context resource.
        servletContext = event.getServletContext();
        ConfigHelper.setContext(servletContext);
        getInstance().config();
    }

    public Document getDocument() {

        return document;
    }

    /**
     * Only "ehcache.xml" is built specially: an ehcacheFileDir entry in the properties file wins,
     * then a readable /WEB-INF/ehcache.xml, and otherwise a temporary file is generated. Any other
     * name maps to the /WEB-INF/ resource URL, which may be null. An IOException is logged and
     * gives null.
     */
    public URL getConfigFileURL(String fileName) {

        try{
            if(fileName.equals("ehcache.xml")){
                if (ehcache !=null && (!StringUtil.isNullOrEmpty(ehcache.getRmiAddress()))) {
                    InetAddress addr = InetAddress.getByName(ehcache.getRmiAddress());
                    try {
                        // Binding a server socket on any free port, with a backlog of 100, at the
                        // configured address checks that the address belongs to this host before
                        // it is set as the RMI host name; failures are only logged.
                        new ServerSocket(0,100,addr).close();
                        System.setProperty("java.rmi.server.hostname", ehcache.getRmiAddress());
                    } catch (SecurityException e) {
                        logger.error("Unable to set property java.rmi.server.hostname:"+ ehcache.getRmiAddress(), e);
                    }catch(IOException e){
                        logger.error("RMI Address wrong:"+ ehcache.getRmiAddress(), e);

                    }
                }
                String keyName = CommonUtil.getInstance().getConfigKeyName(servletContext,"ehcacheFileDir");
                String configPropFileName = ConfigHelper.getInstance().getConfigPropFileName();
                PropertiesUtil propUtil = new PropertiesUtil(configPropFileName);
                // The key name comes from CommonUtil for this context, and its value is looked up
                // in the properties file named by ConfigHelper.
                String configFileDir = propUtil.getValue(keyName);
                if (configFileDir!= null && !"".equals(configFileDir)) {
                    return new File(configFileDir+"/ehcache.xml").toURI().toURL();
                } else{
                    URL configFileURL =servletContext.getResource("/WEB-INF/ehcache.xml");
                    if (configFileURL != null) {
                        // getResource can return a URL for a resource that cannot be opened, so
                        // the stream is opened and closed to confirm it before the URL is
                        // returned.
                        InputStream is = servletContext.getResourceAsStream("/WEB-INF/ehcache.xml");
                        if(is != null) {
                            is.close();
                            return  configFileURL;
                        }
                    }
                    String configFileName = ConfigHelper.getInstance().getConfigFileName();
                    File parentDir=null;
                    File ehcacheFile = null;
                    // A config file served from /WEB-INF/ has no disk directory, so the generated
                    // file goes to the system temp directory; otherwise it sits beside the config
                    // file as tmp_ehcache.xml. Either way it is removed when the JVM exits.
                    if (configFileName.startsWith("/WEB-INF/")) {
                        ehcacheFile = File.createTempFile("tmp_ehcache", ".xml");
                        ehcacheFile.deleteOnExit();
                    }else {
                        parentDir = new File(configFileName).getParentFile();
                        ehcacheFile = new File(parentDir,"tmp_ehcache.xml");
                        ehcacheFile.deleteOnExit();
                    }
                    // Without an ehcache section the file is generated from a default
                    // EhCacheConfig.
                    if (ehcache != null) {
                        ehcache.generateConfigFile(ehcacheFile);
                    }else {
                        EhCacheConfig ehCacheConfig = new EhCacheConfig();
                        ehCacheConfig.generateConfigFile(ehcacheFile);
                    }
                    return ehcacheFile.toURI().toURL();
                }
            }
            return servletContext.getResource("/WEB-INF/" + fileName);
        } catch(IOException e){
            logger.error("getConfigFileURL error.", e);
        }
        return null;
    }

    public String getLogConfig() {

        return logConfig;
    }

    public void setLogConfig(String logConfig) {

        this.logConfig = logConfig;
    }
    

    /**
     * The name is resolved under /WEB-INF/; a missing resource gives null.
     */
    public InputStream getConfigFile(String fileName) {

        return servletContext.getResourceAsStream("/WEB-INF/" + fileName);
    }

    public ServletContext getContext(){
        return servletContext;
    }
    
    public boolean isConfigDone(){
        return configDone;
    }
    
    public String getLicenseFile(){
        return licenseFile;
    }

    public void setLicenseFile(String licenseFile){
        this.licenseFile = licenseFile;
    }
    
    /**
     * The attribute must follow whitespace and be double-quoted, so ` subscription="annual"` gives
     * annual. When the content or the attribute is missing, null is returned and the text is
     * searched again on the next call.
     */
    public String getLicenseSubscription(){
        if(licenseSubscription==null){
            String content = getLicenseContent();
            if(content!=null){
                Pattern pattern = Pattern.compile("\\s+subscription=\"([^\"]+)\"");
                Matcher matcher = pattern.matcher(content);
                if(matcher.find()){
                    licenseSubscription = matcher.group(1);
                    try{
                        logger.debug("License subscription: " + licenseSubscription);
                    }catch(Exception e){}
                }
            }
        }
        return licenseSubscription;
    }
    
    /**
     * Parsed the same way as the subscription, from a whitespace-prefixed, double-quoted
     * licenseversion attribute, and cached once found.
     */
    public String getLicenseVersion(){
    	 if(licenseVersion==null){
             String content = getLicenseContent();
             if(content!=null){
                 Pattern pattern = Pattern.compile("\\s+licenseversion=\"([^\"]+)\"");
                 Matcher matcher = pattern.matcher(content);
                 if(matcher.find()){
                	 licenseVersion = matcher.group(1);
                     try{
                         logger.debug("License  Version: " + licenseVersion);
                     }catch(Exception e){}
                 }
             }
         }
		return licenseVersion;
    	
    }
    
    /**
     *  判断license文件版本是否与当前程序匹配：版本号须大于等于7
     */
    public boolean licenseVersionMatch(){
    	 // Every V is removed after upper-casing, so " v7 " gives 7 and matches, "V6" does not,
    	 // "V1V0" gives 10 and matches, and "7.1" fails to parse and does not match. A null
    	 // version also gives false.
    	 boolean matched = false;
    	 String LicenseVersion = FrameworkConfiguration.getInstance().getLicenseVersion();
    	 if(LicenseVersion!=null){
    		 LicenseVersion = LicenseVersion.trim().toUpperCase();
    		 LicenseVersion = LicenseVersion.replaceAll("V", "");
    		 try{
    		  int version = Integer.parseInt(LicenseVersion);
    		  if(version>=7){
    			  matched = true;
    		  }else{
    			  matched = false;
    		  }
    		 }catch(NumberFormatException e){
    			 matched = false;
    		 }
    	 }
    	 return matched;
    }
    
    /**
     * The map is checked first, so the license file is read for the version only when the map
     * holds entries.
     */
    public boolean isExistsValidLicense(){
    	boolean isExistsValidLicense = true;//默认是正式许可许可
    	
    	//1.判断license文件里是否有可信的许可
    	if((getLicenseMap() == null) || getLicenseMap().isEmpty()){
    		isExistsValidLicense = false;
    	}
    	//2.判断license文件版本是否与当前程序匹配
    	else if(!licenseVersionMatch()){
    		isExistsValidLicense = false;
    	}
    	return isExistsValidLicense;	
    }

    /**
     * Parsed from a whitespace-prefixed, double-quoted expiration attribute and cached once found;
     * a miss returns null and is retried on the next call.
     */
    public String getLicenseExpiration(){
        if(licenseExpiration==null){
            String content = getLicenseContent();
            if(content!=null){
                Pattern pattern = Pattern.compile("\\s+expiration=\"([^\"]+)\"");
                Matcher matcher = pattern.matcher(content);
                if(matcher.find()){
                    licenseExpiration = matcher.group(1);
                    try{
                        logger.debug("License expiration: " + licenseExpiration);
                    }catch(Exception e){}
                }
            }
        }
        return licenseExpiration;
    }
    
    /**
     * Builds the path from the license directory: backslashes become slashes and a trailing slash
     * is added, then the product name and "-License.xml" are appended, so "C:\lic" gives
     * "C:/lic/<product>-License.xml". With no usable config file or an empty directory it returns
     * null without caching. A missing or unreadable file throws QuararixException.
     */
    public String getLicenseContent(){
        if(licenseContent==null){
            InputStream in = null;
            int cf = ConfigHelper.getInstance().checkConfigFile();
            // The same config-file result as in config picks a disk path (1) or a context resource
            // ("/WEB-INF").
            if (cf>0) {
                String licenseFl;
                if (cf == 1)
                    licenseFl = getLicenseFile();
                else
                    licenseFl = "/WEB-INF";
                if(!StringUtil.isNullOrEmpty(licenseFl))
                {
                    licenseFl = licenseFl.trim().replaceAll("\\\\","/");
                    if(licenseFl.endsWith("/")==false)
                        licenseFl+="/";
                    String license = licenseFl + ServerUtil.getProductName() + "-Li";
                    license += "cense.xml";
                    try{
                        if (cf == 1) {
                            File file = new File(license);
                            String fp = null;
                            try {
                                fp = file.getCanonicalPath();
                            }catch(IOException e) {
                                fp = file.getAbsolutePath();
                            }
                            logger.debug("License file path: "+fp);
                            in = new FileInputStream(file);
                        }else {
                            in = servletContext.getResourceAsStream(license);
                        }
                        if(in==null){
                            throw new QuararixException(FrameworkErrorCode.LICENSE_FILE_MISSING);
                        }
                        // The stream is closed only after a successful read; on an IOException the
                        // exception is wrapped and thrown.
                        licenseContent = StringUtil.readFromStream(in, "UTF-8");
                        in.close();
                    }catch(IOException e){
                        throw new QuararixException(FrameworkErrorCode.LICENSE_FILE_ERROR, e);
                    }
                }
            }
        }
        return licenseContent;
    }

    public void sessionCreated(HttpSessionEvent se) {

        
    }

    /**
     * Marks the current thread while sessionDestroyed runs, so a nested session destruction on the
     * same thread returns at once.
     */
    private static ThreadLocal<String> destroying = new ThreadLocal<String>();

    /**
     * Created by each config call; contextDestroyed stops the one held by the singleton.
     */
    private DynamicLoadLibManager dynamicLoadLibManager;

    /**
     * Frees session resources and records the logout through the first request listener and the
     * UserService module. The thread context class loader, the guard and the listener's current
     * request and session are all restored in the finally block, whether or not the logout
     * succeeds.
     */
    public void sessionDestroyed(HttpSessionEvent se) {
        
        if(destroying.get() != null)
        {
            return;
        }
        ClassLoader classLoader = null;
        HttpServletRequest endingRequest = null;
        Object requestListener =  RMIModule.getInstance().getRequestListeners().get(0);
        HttpServletRequest request = null;
        HttpSession session = null;
        boolean changed = false;
        try {
            // The listener's current request and session are read by reflection so they can be put
            // back if this logout replaces them; any failure here is ignored and leaves them null.
            request = (HttpServletRequest)requestListener.getClass().getMethod("getRequest").invoke(requestListener);
            session = (HttpSession)requestListener.getClass().getMethod("getSession").invoke(requestListener);
            // changed is true only when the listener was holding a different session from the one
            // being destroyed.
            if(session != null && session != se.getSession()) changed = true;
        }catch(Exception e){
        }
        try
        {
            classLoader = Thread.currentThread().getContextClassLoader();
            // The previous loader is saved first and restored in finally, so the thread keeps its
            // own loader afterwards.
            Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
            destroying.set("Destroying");
            final HttpSession destroyedSession = se.getSession();
            if(RMIModule.getInstance().getRequestListeners().size()==0)
            {
                return;
            }
            Enumeration attributeNames = destroyedSession.getAttributeNames();
            String curKey;
            Object att;
            while(attributeNames.hasMoreElements())
            {
                curKey=(String)attributeNames.nextElement();
                // Files stored under FILE_DOWNLOAD_ keys are deleted, and JDBC connections under
                // KEEP_CONNECTION_ keys are closed, before the session goes away.
                if(curKey.startsWith("FILE_DOWNLOAD_"))
                {
                    att = destroyedSession.getAttribute(curKey);
                    if(att instanceof File)
                    {
                        ((File)att).delete();
                    }
                }
                if(curKey.startsWith("KEEP_CONNECTION_"))
                {
                    ((Connection)destroyedSession.getAttribute(curKey)).close();
                }
            }
            

            // A stub request whose only useful answer is the no-argument getSession, which returns
            // the destroyed session; every other method returns null, 0 or false, or does nothing.
            endingRequest = new HttpServletRequest(){
                public Object getAttribute(String arg0) {
                    return null;
                }

                public Enumeration getAttributeNames() {
                    return null;
                }

                public String getAuthType() {
                    return null;
                }

                public String getCharacterEncoding() {
                    return null;
                }

                public int getContentLength() {
                    return 0;
                }

                public String getContentType() {
                    return null;
                }

                public String getContextPath() {
                    return null;
                }

                public Cookie[] getCookies() {
                    return null;
                }

                public long getDateHeader(String arg0) {
                    return 0;
                }

                public String getHeader(String arg0) {
                    return null;
                }

                public Enumeration getHeaderNames() {
                    return null;
                }

                public Enumeration getHeaders(String arg0) {
                    return null;
                }

                public ServletInputStream getInputStream() throws IOException {
                    return null;
                }

                public int getIntHeader(String arg0) {
                    return 0;
                }

                public String getLocalAddr() {
                    return null;
                }

                public String getLocalName() {
                    return null;
                }

                public int getLocalPort() {
                    return 0;
                }

                public Locale getLocale() {
                    return null;
                }

                public Enumeration getLocales() {
                    return null;
                }

                public String getMethod() {
                    return null;
                }

                public String getParameter(String arg0) {
                    return null;
                }

                public Map getParameterMap() {
                    return null;
                }

                public Enumeration getParameterNames() {
                    return null;
                }

                public String[] getParameterValues(String arg0) {
                    return null;
                }

                public String getPathInfo() {
                    return null;
                }

                public String getPathTranslated() {
                    return null;
                }

                public String getProtocol() {
                    return null;
                }

                public String getQueryString() {
                    return null;
                }

                public BufferedReader getReader() throws IOException {
                    return null;
                }

                public String getRealPath(String arg0) {
                    return null;
                }

                public String getRemoteAddr() {
                    return null;
                }

                public String getRemoteHost() {
                    return null;
                }

                public int getRemotePort() {
                    return 0;
                }

                public String getRemoteUser() {
                    return null;
                }

                public RequestDispatcher getRequestDispatcher(String arg0) {
                    return null;
                }

                public String getRequestURI() {
                    return null;
                }

                public StringBuffer getRequestURL() {
                    return null;
                }

                public String getRequestedSessionId() {
                    return null;
                }

                public String getScheme() {
                    return null;
                }

                public String getServerName() {
                    return null;
                }

                public int getServerPort() {
                    return 0;
                }

                public String getServletPath() {
                    return null;
                }

                public HttpSession getSession() {
                    return destroyedSession;
                }

                // Only the no-argument form exposes the session; this form returns null.
                public HttpSession getSession(boolean arg0) {
                    return null;
                }

                public Principal getUserPrincipal() {
                    return null;
                }

                public boolean isRequestedSessionIdFromCookie() {
                    return false;
                }

                public boolean isRequestedSessionIdFromURL() {
                    return false;
                }

                public boolean isRequestedSessionIdFromUrl() {
                    return false;
                }

                public boolean isRequestedSessionIdValid() {
                    return false;
                }

                public boolean isSecure() {
                    return false;
                }

                public boolean isUserInRole(String arg0) {
                    return false;
                }

                public void removeAttribute(String arg0) {
                    
                }

                public void setAttribute(String arg0, Object arg1) {
                    
                }

                public void setCharacterEncoding(String arg0) throws UnsupportedEncodingException {
                    
                }
            };
            IRequestListener rl = RMIModule.getInstance().getRequestListeners().get(0);
            // Starting a request with the stub makes the destroyed session the current one for the
            // listener before the logout call.
            rl.doStartRequest(endingRequest);
            IModule userService = RMIModule.getInstance().getModules().get("UserService");
            // logoutMsg is found by reflection on the UserService module and passed the KILLED_BY
            // attribute, or " - " followed by the localized "Timeout" text when that attribute is
            // absent.
            Method m = userService.getClass().getMethod("logoutMsg", new Class[]{String.class});
            String logoutMsg = (String)destroyedSession.getAttribute("KILLED_BY");
            if(logoutMsg==null)
                logoutMsg = " - "+StringUtil.getLanguageValue("Timeout");
            m.invoke(userService,new Object[]{logoutMsg});
        }catch(Throwable e)
        {
            logger.error(e.getMessage(),e);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(classLoader);
            // The guard is cleared before the commit and end-of-request steps, so only the logout
            // work itself is guarded.
            destroying.set(null);
            
            // Commits whatever the logout did, even when an earlier step threw.
            RMIModule.getInstance().doCommit();
            if(endingRequest != null)
            {
                final HttpServletRequest endingRequest2 = endingRequest;
                // The end of the stub request runs on a new thread, so this listener call does not
                // wait for it; its exceptions are ignored.
                Thread t = new Thread("quararix_doEndRequest") {
                    public void run() {
                        try {
                            RMIModule.getInstance().getRequestListeners()
                                    .get(0).doEndRequest(endingRequest2);
                        } catch (Exception x) {
                        }
                    }
                };
                t.start();
            }
            // The saved request and session go back to the listener only when it had been on
            // another session, undoing the swap done by doStartRequest.
            if(changed && request!=null && session!=null)
            {
                try {
                    requestListener.getClass().getMethod("setRequest", new Class[] { HttpServletRequest.class })
                            .invoke(requestListener, new Object[] { request });
                    requestListener.getClass().getMethod("setSession", new Class[] { HttpSession.class }).invoke(
                            requestListener, new Object[] { session });
                } catch (Exception x) {
                }
            }
        }
    }
    
    public Map<Integer, Integer> getLicenseMap() {
        return licenseMap;
    }

    public void setLicenseMap(Map<Integer, Integer> licenseMap) {
        this.licenseMap = licenseMap;
    }

    public Map<String, Integer> getLicenseKeyMap() {
        return licenseKeyMap;
    }

    public void setLicenseKeyMap(Map<String, Integer> licenseKeyMap) {
        this.licenseKeyMap = licenseKeyMap;
    }

    public boolean isSkipLog4jHandler() {
        return skipLog4jHandler;
    }

    public void setSkipLog4jHandler(boolean skipLog4jHandler) {
        this.skipLog4jHandler = skipLog4jHandler;
    }

    public EhCacheConfig getEhcache() {
        return ehcache;
    }

    public void setEhcache(EhCacheConfig ehcache) {
        this.ehcache = ehcache;
    }
}
