package quararix.util;

import java.io.File;
import java.net.MalformedURLException;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * Finds the framework config file: the properties file (system property quararix.configPropFile,
 * by default quararix.properties in the user's home) names it under this web app's configFile key;
 * without such a key it is the web app's own /WEB-INF/config.xml.
 */
public class ConfigHelper {

    private static final Logger logger = Logger.getLogger(ConfigHelper.class);
    private static final String DEFAULT_CONFIG_FILE = "/WEB-INF/config.xml";
    private static ConfigHelper instance = new ConfigHelper();
    private static ServletContext context;

    public static ConfigHelper getInstance() {
        return instance;
    }

    public static void setContext(ServletContext context) {
        ConfigHelper.context = context;
    }

    public String getConfigPropFileName() {
        return System.getProperty("quararix.configPropFile",
                System.getProperty("user.home") + File.separator + "quararix.properties");
    }

    public String getConfigFileName() {
        String keyName = CommonUtil.getInstance().getConfigKeyName(context, "configFile");
        String fileName = new PropertiesUtil(getConfigPropFileName()).getValue(keyName);
        if (StringUtil.isNullOrEmpty(fileName) && isWebAppResource(DEFAULT_CONFIG_FILE))
            fileName = DEFAULT_CONFIG_FILE;
        return fileName;
    }

    /**
     * @return -1 when no config file is named, 1 for a readable file, 2 for a /WEB-INF/ resource, 0 otherwise
     */
    public int checkConfigFile() {
        String fileName = getConfigFileName();
        if (StringUtil.isNullOrEmpty(fileName))
            return -1;
        File file = new File(fileName);
        if (file.isFile() && file.canRead())
            return 1;
        if (fileName.startsWith("/WEB-INF/") && isWebAppResource(fileName))
            return 2;
        return 0;
    }

    private boolean isWebAppResource(String path) {
        try {
            return context != null && context.getResource(path) != null;
        } catch (MalformedURLException e) {
            logger.warn(e.getMessage(), e);
            return false;
        }
    }
}
