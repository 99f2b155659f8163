/*
 * Builds a class loader over the .jar files directly inside the configured folder, with this
 * class's own loader as parent, and closes it again. setFolder must come before init. init does
 * nothing for a null or empty folder, and it logs a warning and stops when the folder cannot be
 * listed. stop releases the loader, so a later init can build a fresh one.
 */
package quararix;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.log4j.Logger;

/**
 * Loads the jars of the folder that the config's dynamiclibrary element names into a class loader.
 */
public class DynamicLoadLibManager {

    private static final Logger logger = Logger.getLogger(DynamicLoadLibManager.class);
    private String folder;
    private URLClassLoader classLoader;

    public void init() {
        if (folder == null || folder.length() == 0)
            return;
        // listFiles returns null when the path is not a directory or cannot be read, and the next
        // check catches that case.
        File[] jars = new File(folder).listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".jar");
            }
        });
        if (jars == null) {
            logger.warn("Dynamic library folder not found: " + folder);
            return;
        }
        URL[] urls = new URL[jars.length];
        try {
            for (int i = 0; i < jars.length; i++)
                urls[i] = jars[i].toURI().toURL();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            return;
        }
        classLoader = new URLClassLoader(urls, getClass().getClassLoader());
        logger.info("Loaded " + jars.length + " dynamic libraries from " + folder);
    }

    public void stop() {
        if (classLoader == null)
            return;
        try {
            classLoader.close();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
        classLoader = null;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
