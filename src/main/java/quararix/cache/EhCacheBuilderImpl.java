package quararix.cache;

import java.net.URL;

import net.sf.ehcache.CacheManager;

/**
 * Builds the framework's ehcache CacheManager from the config file that FrameworkConfiguration hands it.
 */
public class EhCacheBuilderImpl {

    public static URL configXml;
    private CacheManager cacheManager;

    public synchronized CacheManager getCacheManager() {
        if (cacheManager == null)
            cacheManager = CacheManager.newInstance(configXml);
        return cacheManager;
    }

    public synchronized void destroy() {
        if (cacheManager != null)
            cacheManager.shutdown();
        cacheManager = null;
    }
}
