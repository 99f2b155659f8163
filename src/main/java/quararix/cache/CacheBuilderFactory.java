/*
 * Hands out one shared EhCacheBuilderImpl, created when the class loads.
 */
package quararix.cache;

public class CacheBuilderFactory {

    private static EhCacheBuilderImpl cacheBuilder = new EhCacheBuilderImpl();

    public static EhCacheBuilderImpl createCacheBuilder() {
        return cacheBuilder;
    }
}
