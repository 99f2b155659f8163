/*
 * Holds process-wide framework state: a static running flag and one shared instance whose
 * concurrent map keeps named shutdown hooks, which context shutdown runs.
 */
package quararix.framework;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Framework {

    /** The framework is running until contextDestroyed clears this. */
    public static boolean running = true;
    private static Framework instance = new Framework();
    private Map<String, IShutdownHook> shutdownHooks = new ConcurrentHashMap<String, IShutdownHook>();

    public static Framework getInstance() {
        return instance;
    }

    public Map<String, IShutdownHook> getShutdownHooks() {
        return shutdownHooks;
    }
}
