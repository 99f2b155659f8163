/*
 * Loads one properties file at construction and answers lookups from it. A missing or unreadable
 * file leaves the set empty, so every getValue returns null.
 */
package quararix.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertiesUtil {

    private static final Logger logger = Logger.getLogger(PropertiesUtil.class);
    private Properties properties = new Properties();

    public PropertiesUtil(String fileName) {
        try {
            InputStream in = new FileInputStream(fileName);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // ConfigHelper reads the resulting null value as having no configFile key.
            logger.debug("No properties file " + fileName);
        }
    }

    public String getValue(String key) {
        return properties.getProperty(key);
    }
}
