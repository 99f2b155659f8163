/*
 * Declares one shutdown method that takes no arguments and returns nothing.
 */
package quararix.framework;

public interface IShutdownHook {

    void shutdown();
}
