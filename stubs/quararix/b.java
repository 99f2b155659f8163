package quararix;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * STAND-IN for the licence verifier. The real check needs the maker's key, which this build does not
 * have and may not make, so this one always refuses: it never fills FrameworkConfiguration's licence
 * maps, and isExistsValidLicense() stays false.
 */
public class b {

    private static final Logger logger = Logger.getLogger(b.class);

    public void a(String key, String licenseFolder, int configFileType, ServletContext context) {
        logger.warn("License refused: this build has no licence verifier (license folder " + licenseFolder + ")");
    }
}
